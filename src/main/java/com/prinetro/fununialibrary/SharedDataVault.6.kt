package com.prinetro.fununialibrary

import android.content.Context
import java.io.ByteArrayInputStream
import java.io.File
import java.util.concurrent.CancellationException
import java.util.zip.ZipInputStream
import org.json.JSONArray

object SharedDataVault {
    private class RestoreWork(val label: String, val size: Long, val run: suspend (RestoreUndo) -> Unit)

    class SaveHalted : CancellationException()

    fun interface SavePulse {
        fun pulse(name: String, doneItems: Int, totalItems: Int, doneBytes: Long, totalBytes: Long, stage: String, stageDone: Long, stageTotal: Long)
    }

    private fun copyEntry(zip: ZipInputStream, dest: File, halt: () -> Boolean): Long {
        var n = 0L
        dest.outputStream().buffered().use { out ->
            val buf = ByteArray(256 * 1024)
            while (true) {
                if (halt()) throw SaveHalted()
                val read = zip.read(buf)
                if (read < 0) break
                out.write(buf, 0, read)
                n += read
            }
        }
        return n
    }

    suspend fun restore(context: Context, sealed: ByteArray, selected: Set<String> = emptySet(),
        pulse: SavePulse? = null, halt: () -> Boolean = { false }, chosen: String = ""): Boolean {
        val mail = if (chosen.isBlank()) email(context) else chosen
        if (!mail.contains("@")) return false
        // A plain zip archive starts with "PK"; anything else still has to be unlocked.
        val plain = if (sealed.size >= 4 && sealed[0] == 'P'.code.toByte() && sealed[1] == 'K'.code.toByte()) sealed else {
            pulse?.pulse("তালা খোলা হচ্ছে", 0, 1, 0L, sealed.size.toLong(), "unlock", 0L, sealed.size.toLong())
            open(sealed, mail) { done, total ->
                pulse?.pulse("তালা খোলা হচ্ছে", 0, 1, done, total, "unlock", done, total)
            } ?: return false
        }
        val works = ArrayList<RestoreWork>()
        var plainBytes = plain.size.toLong().coerceAtLeast(1L)
        var decoded = 0L
        ZipInputStream(ByteArrayInputStream(plain)).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                if (halt()) throw SaveHalted()
                val path = entry.name.replace('\\', '/')
                val kind = entryKind(path)
                if (!selected.isNotEmpty() || (kind != null && kind in selected)) {
                    val label = entryLabel(path)
                    pulse?.pulse(label, 0, 0, decoded, plainBytes, "read", decoded, plainBytes)
                    val bytes = zip.readBytes()
                    decoded += bytes.size
                    pulse?.pulse(label, 0, 0, decoded.coerceAtMost(plainBytes), plainBytes, "read", decoded.coerceAtMost(plainBytes), plainBytes)
                    val size = bytes.size.toLong().coerceAtLeast(1L)
                    val job: (suspend (RestoreUndo) -> Unit)? = when {
                        path == "history/rows.json" -> { u -> restoreHistoryRows(context, bytes, u) }
                        path == "settings/settings.json" -> { u -> restoreSettings(context, bytes, u) }
                        path.startsWith("pdf/") && path.endsWith(".pdf") -> { u -> restorePdfFile(context, path, bytes, u) }
                        path.startsWith("audio/files/") -> { u -> restoreAudioFile(context, path, bytes, u) }
                        path.startsWith("video/files/") -> { u -> restoreVideoFile(context, path, bytes, u) }
                        path.startsWith("image/files/") -> { u -> restoreImageFile(context, path, bytes, u) }
                        path.startsWith("link/files/") || path.startsWith("book/files/") -> { u -> restoreLinkFile(context, path, bytes, u) }
                        path == "audio/rows.json" || path == "audio/own_audio.json" -> { u -> restoreAudioRows(context, bytes, u) }
                        path == "video/rows.json" || path == "video/own_video.json" -> { u -> restoreVideoRows(context, bytes, u) }
                        path == "image/rows.json" || path == "image/own_image.json" -> { u -> restoreImageRows(context, bytes, u) }
                        path == "link/rows.json" || path == "book/rows.json" -> { u -> restoreLinkRows(context, bytes, u) }
                        path == "ink/strokes.json" -> { u -> restoreInkStrokes(context, bytes, u) }
                        path == "ink/boxes.json" -> { u -> restoreInkBoxes(context, bytes, u) }
                        path == "ink/text.json" -> { u -> restoreInkText(context, bytes, u) }
                        path == "ink/comments.json" -> { u -> restoreInkComments(context, bytes, u) }
                        path == "ink/rules.json" -> { u -> restoreInkRules(context, bytes, u) }
                        else -> null
                    }
                    if (job != null) works.add(RestoreWork(label, size, job))
                }
                zip.closeEntry()
                entry = zip.nextEntry
            }
        }
        if (works.isEmpty()) return false
        val undo = RestoreUndo(context)
        try {
            val totalBytes = works.sumOf { it.size }.coerceAtLeast(1L)
            pulse?.pulse("আগের ডাটা রাখা হচ্ছে", 0, works.size, 0L, totalBytes, "prep", 0L, 1L)
            undo.snapshot(context)
            var doneBytes = 0L
            var doneItems = 0
            pulse?.pulse(works[0].label, 0, works.size, 0L, totalBytes, "copy", 0L, totalBytes)
            for (work in works) {
                if (halt()) throw SaveHalted()
                pulse?.pulse(work.label, doneItems, works.size, doneBytes, totalBytes, "copy", doneBytes, totalBytes)
                work.run(undo)
                doneBytes += work.size
                doneItems += 1
                pulse?.pulse(work.label, doneItems, works.size, doneBytes, totalBytes, "copy", doneBytes, totalBytes)
            }
            undo.commit()
            return true
        } catch (e: SaveHalted) {
            undo.rollback(context)
            throw e
        } catch (e: Exception) {
            undo.rollback(context)
            throw e
        }
    }

    private fun entryLabel(path: String): String {
        val name = path.substringAfterLast('/')
        return when (entryKind(path)) {
            "pdf" -> if (name.endsWith(".json")) "পিডিএফ" else name
            "audio" -> if (name.endsWith(".json")) "অডিও" else name
            "video" -> if (name.endsWith(".json")) "ভিডিও" else name
            "image" -> if (name.endsWith(".json")) "ইমেজ" else name
            "book" -> if (name.endsWith(".json")) "বুক লিংক" else name
            "ink" -> "হাতে আঁকা"
            "box" -> "বক্স"
            "text" -> "টেক্সট"
            "rule" -> "রুল"
            "history" -> "\u09aa\u09a1\u09bc\u09be\u09b0 \u0987\u09a4\u09bf\u09b9\u09be\u09b8"
            "comment" -> "কমেন্ট"
            "settings" -> "সেটিংস"
            else -> name
        }
    }

    private fun mediaDir(context: Context, name: String): File =
        File(context.filesDir, name).apply { if (!isDirectory) mkdirs() }

    private fun queryJson(context: Context, dbName: String, sql: String): JSONArray {
        val arr = JSONArray()
        return try {
            val db = context.applicationContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null)
            db.rawQuery(sql, null).use { c -> while (c.moveToNext()) arr.put(cursorObject(c)) }
            arr
        } catch (e: Exception) {
            JSONArray()
        }
    }

}
