package com.prinetro.fununialibrary

class SharedDataVault {

    fun interface SavePulse {
        fun pulse(
            name: String,
            doneItems: Int,
            totalItems: Int,
            doneBytes: Long,
            totalBytes: Long,
            stage: String,
            stageDone: Long,
            stageTotal: Long
        )
    }

    /** What kind of data an entry holds, or null for an unknown entry. */
    private fun entryKind(name: String): String? = when {
        // A pdf/ entry counts only if it ends in .pdf; any other pdf/ name matches no later branch
        // and gets null.
        name.startsWith("pdf/") && name.endsWith(".pdf") -> "pdf"
        name.startsWith("audio/") -> "audio"
        name.startsWith("video/") -> "video"
        name.startsWith("image/") -> "image"
        name.startsWith("link/") || name.startsWith("book/") -> "book"
        // Ink, history and settings match whole names only, so other files in those folders get
        // null.
        name == "ink/strokes.json" -> "ink"
        name == "ink/boxes.json" -> "box"
        name == "ink/text.json" -> "text"
        name == "ink/comments.json" -> "comment"
        name == "ink/rules.json" -> "rule"
        name == "history/rows.json" -> "history"
        name == "settings/settings.json" -> "settings"
        else -> null
    }

}
