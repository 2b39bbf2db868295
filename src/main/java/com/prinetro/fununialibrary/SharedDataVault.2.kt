package com.prinetro.fununialibrary

import android.content.Context
import java.io.ByteArrayOutputStream
import java.util.zip.ZipOutputStream

// বেছে নেওয়া অংশগুলো (PDF, মিডিয়া, কালি-ডেটা, সেটিংস) কপি-ধাপে সাজিয়ে জিপ করা হয়,
// তারপর জিপটা প্রাপকের জন্য তালাবন্ধ করা হয়।
object SharedDataVault {

    // কপি পর্বের একেকটা ধাপ: দেখানোর নাম + মোট বাইট + আসল লিখে দেওয়ার কাজ
    private class CopyPiece(
        val name: String, val bytes: Long,
        val write: (ZipOutputStream, (Long) -> Unit) -> Unit
    )

    // প্রগ্রেস পাঠানোর ঠিকানা
    interface SavePulse {
        fun pulse(name: String, doneItems: Int, totalItems: Int,
                  doneBytes: Long, totalBytes: Long,
                  stage: String, stageDone: Long, stageTotal: Long)
    }

    // বেছে নেওয়া অংশগুলো জিপ করে প্রাপকের ঠিকানায় তালাবন্ধ করে দেয়;
    // ঠিকানা ভুল হলে বা কিছুই না থাকলে null
    suspend fun export(context: Context, selected: Set<String>,
                       fromMs: Long, toMs: Long,
                       pulse: SavePulse? = null, halt: () -> Boolean = { false },
                       chosen: String): ByteArray? {
        // A blank choice falls back to the address from email(context); anything without "@"
        // returns null before any data is read.
        val mail = if (chosen.isBlank()) email(context) else chosen
        if (!mail.contains("@")) return null

        val pieces = mutableListOf<CopyPiece>()
        if ("pdf" in selected) pdfFiles(context, fromMs, toMs).forEach { (id, file) ->
            pieces.add(CopyPiece(file.name, file.length()) { zip, bad ->
                putFile(zip, "pdf/$id.pdf", file, halt, bad) })
        }
        if ("audio" in selected) {           // ① অডিও
            addMediaPieces(pieces, "audio", mediaRows(context, "page_audio.db", "own_audio", "page_audio", fromMs, toMs),
                mediaDir(context, "page_audio"), "অডিওর তালিকা", halt)
        }
        if ("video" in selected) {           // ② ভিডিও
            addMediaPieces(pieces, "video", mediaRows(context, "page_video.db", "own_video", "page_video", fromMs, toMs),
                mediaDir(context, "page_video"), "ভিডিওর তালিকা", halt)
        }
        if ("image" in selected) {           // ③ ছবি
            addMediaPieces(pieces, "image", mediaRows(context, "page_image.db", "own_image", "page_image", fromMs, toMs),
                mediaDir(context, "page_image"), "ইমেজের তালিকা", halt)
        }
        if ("book" in selected) {            // ④ বইয়ের নিজের লিংক
            addMediaPieces(pieces, "link", filterKind(linkRows(context), true),
                mediaDir(context, "page_link"), "বুক লিংক", halt)
        }
        if ("ink" in selected) addJsonPiece(pieces, "হাতে আঁকা", "ink/strokes.json", inkRows(context))
        if ("box" in selected) addJsonPiece(pieces, "বক্স", "ink/boxes.json", boxRows(context))
        if ("text" in selected) addJsonPiece(pieces, "টেক্সট", "ink/text.json", textRows(context))
        if ("comment" in selected) addJsonPiece(pieces, "কমেন্ট", "ink/comments.json", commentRows(context))
        if ("rule" in selected) addJsonPiece(pieces, "রুল", "ink/rules.json", ruleRows(context))
        if ("history" in selected) addJsonPiece(pieces, "\u09aa\u09a1\u09bc\u09be\u09b0 \u0987\u09a4\u09bf\u09b9\u09be\u09b8", "history/rows.json", historyRows(context, fromMs, toMs))
        // Settings go in only when settingsInRange holds, and an empty JSON object adds no piece.
        if ("settings" in selected && settingsInRange(context, fromMs, toMs)) {
            val s = settingsJson(context)
            if (s.length() > 0) addJsonPiece(pieces, "সেটিংস", "settings/settings.json",
                s.toString())
        }
        // Null here means nothing was selected, or the selected parts held no rows or files.
        if (pieces.isEmpty()) return null

        // মোট বাইট (কমপক্ষে ১) দিয়েই পুরো কপি পর্বের অগ্রগতি মাপা হয়
        val totalBytes = pieces.sumOf { it.bytes }.coerceAtLeast(1L)
        val totalItems = pieces.size
        var doneBytes = 0L
        var doneItems = 0
        exportStop(halt)
        // Fires before the zip opens, so the first piece's name shows at zero progress.
        pulse?.pulse(pieces[0].name, 0, totalItems, 0L, totalBytes, "copy", 0, totalBytes)

        val buffer = ByteArrayOutputStream()
        ZipOutputStream(buffer).use { zip ->
            pieces.forEach { piece ->
                exportStop(halt)
                pulse?.pulse(piece.name, doneItems, totalItems, doneBytes, totalBytes, "copy", doneBytes, totalBytes)
                // doneBytes moves on only after write returns, so base keeps inner progress on the
                // overall scale. With pieces of 300 and 700 bytes, done = 200 in the second
                // reports 500.
                val base = doneBytes
                piece.write(zip) { done ->   // এই ধাপের ভেতরের অগ্রগতিকেও একই মাপকাঠিতে নামানো হলো
                    exportStop(halt)
                    pulse?.pulse(piece.name, doneItems, totalItems, base + done, totalBytes, "copy", done, piece.bytes)
                }
                // Adds the size counted when the piece was listed, so the total ends exactly at
                // totalBytes.
                doneBytes += piece.bytes
                doneItems++
                pulse?.pulse(piece.name, doneItems, totalItems, doneBytes, totalBytes, "copy", doneBytes, totalBytes)
            }
        }
        // শেষে জিপটা প্রাপকের জন্য তালাবন্ধ করা হয়
        exportStop(halt)
        // Read after use has closed the zip, so the finished archive, central directory included,
        // is sealed.
        val plain = buffer.toByteArray()
        return seal(plain, mail) { wroteRaw ->
            exportStop(halt)
            // Sealing progress is scaled onto the copy total: with totalBytes 1000 and a 4000-byte
            // zip, wroteRaw 2000 reports 500.
            pulse?.pulse("তালাবন্ধী করা হচ্ছে…", doneItems, totalItems, totalBytes,
                totalBytes, "copy", totalBytes * wroteRaw / plain.size, totalBytes)
        }
    }

}
