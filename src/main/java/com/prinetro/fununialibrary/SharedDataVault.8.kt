package com.prinetro.fununialibrary

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.HistoryEntity
import java.io.File
import java.io.FileInputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONArray
import org.json.JSONObject

object SharedDataVault {
    private fun putFile(zip: ZipOutputStream, name: String, file: File) {
        zip.putNextEntry(ZipEntry(name))
        // use closes only the file stream. The zip stays open for the next entry.
        FileInputStream(file).use { stream -> stream.copyTo(zip) }
        zip.closeEntry()
    }

    // Book PDFs named "book_<id>.pdf" (previews excluded) modified within the range.
    private fun pdfFiles(context: Context, fromMs: Long, toMs: Long): List<Pair<Int, File>> =
        (context.filesDir.listFiles() ?: emptyArray()).mapNotNull { file ->
            val name = file.name
            // Preview PDFs share the book_ prefix and .pdf suffix, so they have to be excluded by
            // name.
            if (!name.startsWith("book_") || !name.endsWith(".pdf") || name.contains("preview")) {
                return@mapNotNull null
            }
            // The range includes both ends.
            if (file.lastModified() !in fromMs..toMs) return@mapNotNull null
            // A name whose middle is not an integer, such as "book_abc.pdf", is dropped.
            name.removePrefix("book_").removeSuffix(".pdf").toIntOrNull()?.let { id -> id to file }
        }

    private suspend fun historyRows(context: Context, fromMs: Long, toMs: Long): JSONArray {
        val dao = BookmarkDatabase.getDatabase(context).historyDao()
        val array = JSONArray()
        dao.getAllHistoryOnce().forEach { entity ->
            if (entity.lastReadTime in fromMs..toMs) {
                // A positive bookId gives a key such as "book:12", and any other id falls back to
                // the file name. This matches how mergeHistory looks rows up.
                val key = if (entity.bookId > 0) "book:${entity.bookId}" else entity.fileName
                array.put(
                    JSONObject().put("file_key", key).put("book_id", entity.bookId)
                        .put("title", entity.fileName).put("author", "").put("path", "")
                        .put("last_read_ms", entity.lastReadTime).put("last_page", entity.lastPage)
                        .put("total_pages", entity.totalPages).put("duration_ms", entity.readDurationMs)
                        .put("read_count", entity.readCount)
                )
            }
        }
        return array
    }

    internal suspend fun mergeHistory(context: Context, rows: JSONArray) {
        val dao = BookmarkDatabase.getDatabase(context).historyDao()
        for (i in 0 until rows.length()) {
            val row = rows.optJSONObject(i) ?: continue
            val bookId = row.optInt("book_id")
            // The title falls back to file_key and then to a fixed label, so a lookup or insert
            // never uses a blank name.
            val title = row.optString("title")
                .ifBlank { row.optString("file_key") }
                .ifBlank { "কিতাব" }
            val time = row.optLong("last_read_ms")
            val page = row.optInt("last_page")
            val total = row.optInt("total_pages")
            val duration = row.optLong("duration_ms")
            val count = row.optInt("read_count")
            // A missing or non-positive book_id reads as 0, so the row is matched by title rather
            // than by id.
            val local = if (bookId > 0) dao.getHistoryOnce(bookId) else dao.getHistoryByFileNameOnce(title)
            if (local == null) {
                // Missing numeric fields default to 0, so a new row can start with zero time, page
                // and count.
                dao.insertHistory(HistoryEntity(title, bookId, time, page, total, duration, count))
            } else if (duration >= local.readDurationMs &&
                (duration != local.readDurationMs || time > local.lastReadTime || page > local.lastPage)
            ) {
                // Incoming row is at least as far along: keep the larger value of each field.
                dao.insertHistory(
                    local.copy(
                        lastReadTime = maxOf(local.lastReadTime, time),
                        lastPage = maxOf(local.lastPage, page),
                        totalPages = maxOf(local.totalPages, total),
                        readDurationMs = maxOf(local.readDurationMs, duration),
                        readCount = maxOf(local.readCount, count)
                    )
                )
            }
        }
    }

    private fun settingsInRange(context: Context, fromMs: Long, toMs: Long): Boolean {
        // This is the file behind the "app_settings" preferences, and its modification time is
        // what the range is checked against.
        val file = File(context.applicationInfo.dataDir, "shared_prefs/app_settings.xml")
        if (!file.exists()) return false
        return file.lastModified() in fromMs..toMs
    }

    private fun settingsJson(context: Context): JSONObject {
        val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        return JSONObject().put("AppLang", prefs.getString("apps_lang", "bn"))
            .put("DbLang", prefs.getString("db_lang", "bn")).put("FontBn", prefs.getString("font_bn", ""))
            .put("FontEn", prefs.getString("font_en", "")).put("FontAr", prefs.getString("font_ar", ""))
            .put("FontUr", prefs.getString("font_ur", ""))
    }

    internal fun mergeSettings(context: Context, incoming: JSONObject) {
        val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        val editor = prefs.edit()

        // Only fills settings that are still blank locally.
        fun fill(key: String, jsonKey: String) {
            val local = prefs.getString(key, "") ?: ""
            val next = incoming.optString(jsonKey)
            if (local.isBlank() && next.isNotBlank()) {
                editor.putString(key, next)
            }
        }

        fill("apps_lang", "AppLang")
        fill("db_lang", "DbLang")
        fill("font_bn", "FontBn")
        fill("font_en", "FontEn")
        fill("font_ar", "FontAr")
        fill("font_ur", "FontUr")
        // All filled keys are written in one apply, which runs in the background.
        editor.apply()
    }

    // An existing file is kept unless the incoming one is larger.
    private fun mergePdf(context: Context, fileName: String, source: File, undo: RestoreUndo?) {
        // The target name is rebuilt from the parsed id, so "book_007.pdf" is stored as
        // "book_7.pdf".
        val id = fileName.removeSuffix(".pdf").removePrefix("book_").toIntOrNull() ?: return
        val target = context.getFileStreamPath("book_$id.pdf")
        // An existing file of equal or greater size is left as it is, so only a strictly larger
        // incoming file replaces it.
        if (target.exists() && target.length() >= source.length()) return
        // This runs before the copy, while the target still holds its old content.
        undo?.keep(target)
        source.copyTo(target, overwrite = true)
    }

    private fun mergePdf(context: Context, fileName: String, bytes: ByteArray, undo: RestoreUndo?) {
        val id = fileName.removeSuffix(".pdf").removePrefix("book_").toIntOrNull() ?: return
        val target = context.getFileStreamPath("book_$id.pdf")
        if (target.exists() && target.length() >= bytes.size) return
        undo?.keep(target)
        target.writeBytes(bytes)
    }

    private fun mergeNamedFile(context: Context, folder: String, entryName: String, source: File, undo: RestoreUndo?) {
        // Only the last path segment is used, so an entry such as "x/../y.png" is written as
        // "y.png" inside the media folder.
        val name = File(entryName).name
        if (name.isBlank() || name == "." || name == "..") return
        val target = File(mediaDir(context, folder), name)
        if (target.exists() && target.length() >= source.length()) return
        undo?.keep(target)
        source.copyTo(target, overwrite = true)
    }

    private fun mergeNamedFile(context: Context, folder: String, entryName: String, bytes: ByteArray, undo: RestoreUndo?) {
        val name = File(entryName).name
        if (name.isBlank() || name == "." || name == "..") return
        val target = File(mediaDir(context, folder), name)
        if (target.exists() && target.length() >= bytes.size) return
        undo?.keep(target)
        target.writeBytes(bytes)
    }

    private fun openDb(context: Context, name: String): SQLiteDatabase =
        context.applicationContext.openOrCreateDatabase(name, Context.MODE_PRIVATE, null)
}
