package com.prinetro.fununialibrary

import android.content.Context
import java.io.File
import java.util.concurrent.CancellationException
import java.util.zip.ZipInputStream

// This file shows part 5 of 11 of the SharedDataVault object. This part holds the
// restore routine: it stages each selected archive entry as a restore step, applies
// the steps in order, and rolls back on failure.
// Used here, declared in other parts:
//   fun email(context: Context): String
//   private fun entryKind(name: String): String?
//   private fun copyEntry(zip: ZipInputStream, dest: File, halt: () -> Boolean): Long
//   private fun entryLabel(name: String): String
//   class RestoreUndo(context: Context)
object SharedDataVault {
    /** Progress callback: item and byte counts overall and for the current stage. */
    fun interface SavePulse {
        fun pulse(name: String, doneItems: Int, totalItems: Int, doneBytes: Long, totalBytes: Long, stage: String, stageDone: Long, stageTotal: Long)
    }

    /**
     * As a CancellationException, this is treated by coroutines as cancellation rather than as a
     * failure.
     */
    class SaveHalted : CancellationException()

    /** One restore step: the label for progress display, its size in bytes
     *  (for progress), and the action that applies it. */
    private class RestoreWork(
        val label: String,
        val size: Long,
        val run: suspend (RestoreUndo) -> Unit
    )

    /**
     * Restores the chosen data kinds ([selected]; empty means all) from the
     * archive at [plain].
     *
     *  1. read each archive entry one at a time; small JSON entries are read
     *     into memory, media and pdf entries are staged in a scratch folder;
     *     each matching entry becomes a [RestoreWork] step;
     *  2. snapshot the current data through [RestoreUndo];
     *  3. apply the steps; a failing or halted step rolls everything back.
     * The scratch folder is always deleted.
     * Returns true when it applied, false when no email is known, [plain] is
     * not a file, or no entry matched.
     */
    suspend fun restore(context: Context, plain: File, selected: Set<String>, pulse: SavePulse?, halt: () -> Boolean, forEmail: String = ""): Boolean {
        val saved = forEmail.ifBlank { email(context) }
        /**
         * A blank forEmail falls back to the stored email. Any value without '@' returns false
         * before the archive is opened.
         */
        if (!saved.contains("@")) return false
        if (!plain.isFile) return false
        val scratch = File(context.cacheDir, "vault-parts-${System.currentTimeMillis()}").also { it.mkdirs() }
        try {
            val work = mutableListOf<RestoreWork>()

            // Pass 1 — read entries one at a time; media entries go to the
            // scratch folder, JSON entries stay in memory
            var archiveBytes = 0L
            // At least 1, so an empty archive file still gives a nonzero progress total.
            val total = plain.length().coerceAtLeast(1L)
            plain.inputStream().buffered().use { input ->
                ZipInputStream(input).use { zip ->
                    while (true) {
                        val entry = zip.nextEntry ?: break
                        // A halt here comes before the snapshot and before any step runs, so
                        // nothing needs rolling back. Only the scratch folder is removed.
                        if (halt()) throw SaveHalted()
                        // Backslashes become '/' so entries written with backslash separators
                        // still match the prefixes below.
                        val name = entry.name.replace('\\', '/')
                        val kind = entryKind(name)
                        // An empty selection takes every entry, even one whose kind is null.
                        if (!entry.isDirectory && (selected.isEmpty() || (kind != null && kind in selected))) {
                            val label = entryLabel(name)
                            pulse?.pulse(label, 0, 0, archiveBytes, total, "read", archiveBytes, total)
                            val isMedia = name.contains("/files/") || (name.startsWith("pdf/") && name.endsWith(".pdf"))
                            if (isMedia) {
                                // The file is named by step count. An entry that yields no step
                                // leaves work.size unchanged, so the next media entry overwrites
                                // that unused file.
                                val dest = File(scratch, "p${work.size}")
                                // extract one at a time — never the whole archive
                                val copied = copyEntry(zip, dest, halt)
                                // At least 1, so a zero-byte entry still moves the apply progress
                                // forward.
                                val size = copied.coerceAtLeast(1L)
                                archiveBytes += copied
                                // Uncompressed bytes can exceed the archive length. For example,
                                // 12 MB read from a 10 MB file is capped at 10 MB for display.
                                pulse?.pulse(label, 0, 0, archiveBytes.coerceAtMost(total), total, "read", archiveBytes.coerceAtMost(total), total)
                                val step: (suspend (RestoreUndo) -> Unit)? = when {
                                    name.startsWith("pdf/") && name.endsWith(".pdf") -> restorePdfFile(context, name, dest)
                                    name.startsWith("audio/files/") -> restoreAudioFile(context, name, dest)
                                    name.startsWith("video/files/") -> restoreVideoFile(context, name, dest)
                                    name.startsWith("image/files/") -> restoreImageFile(context, name, dest)
                                    name.startsWith("link/files/") || name.startsWith("book/files/") -> restoreDocFile(context, name, dest)
                                    else -> null
                                }
                                if (step != null) work.add(RestoreWork(label, size, step))
                            } else {
                                // Reads only the rest of the current entry.
                                val bytes = zip.readBytes()
                                val size = bytes.size.toLong().coerceAtLeast(1L)
                                archiveBytes += bytes.size
                                pulse?.pulse(label, 0, 0, archiveBytes.coerceAtMost(total), total, "read", archiveBytes.coerceAtMost(total), total)
                                val step: (suspend (RestoreUndo) -> Unit)? = when (name) {
                                    "settings/settings.json" -> restoreSettings(context, bytes)
                                    "history/rows.json" -> restoreHistoryRows(context, bytes)
                                    "image/own_image.json", "image/rows.json" -> restoreImageRows(context, bytes)
                                    "audio/own_audio.json", "audio/rows.json" -> restoreAudio(context, bytes)
                                    "video/own_video.json", "video/rows.json" -> restoreVideo(context, bytes)
                                    "book/rows.json", "link/rows.json" -> restoreBookLinkRows(context, bytes)
                                    "ink/strokes.json" -> restoreInkStrokes(context, bytes)
                                    "ink/text.json" -> restoreInkText(context, bytes)
                                    "ink/rules.json" -> restoreInkRules(context, bytes)
                                    "ink/boxes.json" -> restoreInkBoxes(context, bytes)
                                    "ink/comments.json" -> restoreInkComments(context, bytes)
                                    else -> null
                                }
                                if (step != null) work.add(RestoreWork(label, size, step))
                            }
                        }
                        // Skips any unread data of entries that were not matched.
                        zip.closeEntry()
                    }
                }
            }
            if (work.isEmpty()) return false

            // Pass 2 — snapshot; any failure rolls everything back
            val undo = RestoreUndo(context)
            try {
                // Example: steps of 1, 300 and 0→1 bytes give a total of 302.
                val totalSize = work.sumOf { it.size }.coerceAtLeast(1L)
                pulse?.pulse("আগের ডাটা রাখা হচ্ছে", 0, work.size, 0, totalSize, "prep", 0, 1L)
                // The snapshot is taken before the first step, so rollback can restore the state
                // from before the restore.
                undo.snapshot(context)
                // Pass 3 — apply with byte-accurate step progress
                var doneBytes = 0L
                var doneItems = 0
                // work[0] is safe because an empty list already returned false.
                pulse?.pulse(work[0].label, 0, work.size, 0, totalSize, "copy", 0, totalSize)
                for (step in work) {
                    // Halt is checked only between steps. A running step finishes first.
                    if (halt()) throw SaveHalted()
                    pulse?.pulse(step.label, doneItems, work.size, doneBytes, totalSize, "copy", doneBytes, totalSize)
                    step.run(undo)
                    doneBytes += step.size
                    doneItems += 1
                    pulse?.pulse(step.label, doneItems, work.size, doneBytes, totalSize, "copy", doneBytes, totalSize)
                }
                // Commit happens only after every step has succeeded.
                undo.commit()
                return true
            } catch (e: SaveHalted) {
                // Rollback runs for both halt and failure, then the original exception is
                // rethrown.
                undo.rollback(context)
                throw e
            } catch (e: Exception) {
                undo.rollback(context)
                throw e
            }
        } finally {
            // Runs on every exit, so steps must consume their staged files before restore returns.
            scratch.deleteRecursively()
        }
    }

}
