package com.prinetro.fununialibrary

import android.content.Context
import com.prinetro.fununialibrary.data.BookmarkDatabase
import java.io.File
import java.util.zip.ZipOutputStream
import org.json.JSONArray
import org.json.JSONObject

object SharedDataVault{
    private val bookLinkKinds: Set<String>

    private fun cursorObject(cursor: android.database.Cursor): JSONObject {
        val item = JSONObject()
        for (index in 0 until cursor.columnCount) {
            val name = cursor.getColumnName(index)
            when (cursor.getType(index)) {
                android.database.Cursor.FIELD_TYPE_INTEGER -> item.put(name, cursor.getLong(index))
                android.database.Cursor.FIELD_TYPE_FLOAT -> item.put(name, cursor.getDouble(index))
                // A NULL column is stored as an empty string, so exported rows never hold JSON
                // null and a null cannot be told apart from an empty text value.
                android.database.Cursor.FIELD_TYPE_NULL -> item.put(name, "")
                else -> item.put(name, cursor.getString(index).orEmpty())
            }
        }
        return item
    }

    private fun mediaRows(
        context: Context,
        databaseName: String,
        table: String,
        folder: String,
        fromMilliseconds: Long,
        toMilliseconds: Long
    ): JSONArray {
        val root = mediaDir(context, folder)
        val source = queryJson(context, databaseName, "SELECT * FROM $table")
        val rows = JSONArray()
        for (index in 0 until source.length()) {
            val row = source.optJSONObject(index) ?: continue
            // A row is kept when its file was modified inside the range, or when it names no file
            // or its file is not on disk.
            if (namedFileInRange(root, row.optString("file_name"), fromMilliseconds, toMilliseconds)) rows.put(row)
        }
        return rows
    }

    // Rows without a name or without a file on disk are always kept.
    private fun namedFileInRange(root: File, raw: String, fromMilliseconds: Long, toMilliseconds: Long): Boolean {
        // Only the last path segment is used, so a stored path with folders still resolves inside
        // root.
        val fileName = File(raw).name
        if (fileName.isBlank()) return true
        val file = File(root, fileName)
        if (!file.isFile) return true
        val modified = file.lastModified()
        // Both ends of the range are inclusive.
        return fromMilliseconds <= modified && modified <= toMilliseconds
    }

    private fun linkRows(context: Context): JSONArray =
        queryJson(context, "page_link.db", "SELECT * FROM own_link")

    private fun filterKind(rows: JSONArray, bookLink: Boolean): JSONArray {
        val result = JSONArray()
        for (index in 0 until rows.length()) {
            val row = rows.optJSONObject(index) ?: continue
            // With bookLink false this keeps every row whose kind is outside the set, including
            // rows with no "kind" at all.
            if ((row.optString("kind") in bookLinkKinds) == bookLink) result.put(row)
        }
        return result
    }

    private suspend fun inkRows(context: Context): JSONArray {
        val rows = JSONArray()
        BookmarkDatabase.getDatabase(context).inkStrokeDao().getAllOnce().forEach { stroke ->
            if (stroke.tool.equals("rule", ignoreCase = true)) return@forEach
            rows.put(JSONObject()
                .put("book_id", stroke.bookId)
                .put("page_index", stroke.pageIndex)
                .put("color", stroke.color)
                .put("thickness", stroke.thickness)
                .put("opacity", stroke.opacity)
                .put("points", stroke.points)
                .put("tool", stroke.tool)
                .put("file_name", stroke.fileName))
        }
        return rows
    }

    private suspend fun ruleRows(context: Context): JSONArray {
        val rows = JSONArray()
        BookmarkDatabase.getDatabase(context).inkStrokeDao().getAllOnce().forEach { stroke ->
            if (!stroke.tool.equals("rule", ignoreCase = true)) return@forEach
            rows.put(JSONObject()
                .put("book_id", stroke.bookId)
                .put("page_index", stroke.pageIndex)
                .put("color", stroke.color)
                .put("thickness", stroke.thickness)
                .put("opacity", stroke.opacity)
                .put("method", "flat")
                .put("points", stroke.points)
                .put("tool", "rule")
                .put("file_name", stroke.fileName))
        }
        return rows
    }

    private suspend fun boxRows(context: Context): JSONArray {
        val rows = JSONArray()
        BookmarkDatabase.getDatabase(context).highlightDao().getAllOnce().forEach { box ->
            rows.put(JSONObject()
                .put("book_id", box.bookId)
                .put("page_index", box.pageIndex)
                .put("color", box.color)
                .put("opacity", box.opacity)
                .put("box_left", box.left)
                .put("box_top", box.top)
                .put("box_right", box.right)
                .put("box_bottom", box.bottom)
                .put("file_name", box.fileName))
        }
        return rows
    }

    private suspend fun textRows(context: Context): JSONArray {
        val rows = JSONArray()
        BookmarkDatabase.getDatabase(context).pdfTextDao().getAllOnce().forEach { item ->
            rows.put(JSONObject()
                .put("book_id", item.bookId)
                .put("page_index", item.pageIndex)
                .put("kind", "text")
                .put("x", item.x)
                .put("y", item.y)
                .put("text", item.text)
                .put("color", item.color)
                .put("font", item.font)
                .put("size", item.size)
                .put("opacity", item.opacity)
                .put("box_width", item.boxWidth)
                .put("file_name", item.fileName))
        }
        return rows
    }

    private suspend fun commentRows(context: Context): JSONArray {
        val rows = JSONArray()
        BookmarkDatabase.getDatabase(context).pdfCommentDao().getAllOnce().forEach { item ->
            rows.put(JSONObject()
                .put("book_id", item.bookId)
                .put("page_index", item.pageIndex)
                .put("kind", "comment")
                .put("x", item.x)
                .put("y", item.y)
                .put("text", item.text)
                .put("color", item.boxColor)
                .put("font", item.font)
                .put("size", item.size)
                .put("file_name", item.fileName))
        }
        return rows
    }

    private fun distinctBooks(rows: JSONArray): Int =
        (0 until rows.length())
            .map { rows.optJSONObject(it)?.optInt("book_id") ?: 0 }
            .filter { it != 0 }
            .distinct()
            .size

    private fun packMeasure(
        id: String,
        label: String,
        rows: JSONArray,
        media: File
    ): KindMeasure {
        val files = (0 until rows.length())
            .map { rowFileName(rows.optJSONObject(it)) }
            .filter { it.isNotBlank() }
            .toSet()
        // Each distinct file is counted once even if many rows share it, and files not on disk add
        // 0 bytes.
        val mediaBytes = files.sumOf { name -> File(media, name).takeIf { it.isFile }?.length() ?: 0L }
        // An empty list counts as 0 rather than the 2 bytes of "[]". Otherwise this is the UTF-8
        // length of the serialized array, so [{"a":1}] counts 9 bytes.
        val rowBytes = if (rows.length() == 0) 0L else rows.toString().toByteArray(Charsets.UTF_8).size.toLong()
        return KindMeasure(id, label, rows.length(), distinctBooks(rows), mediaBytes + rowBytes)
    }

    private fun jsonMeasure(id: String, label: String, rows: JSONArray): KindMeasure =
        KindMeasure(
            id,
            label,
            rows.length(),
            distinctBooks(rows),
            if (rows.length() == 0) 0L else rows.toString().toByteArray(Charsets.UTF_8).size.toLong()
        )

    // Falls back to "target_file" when the row has no "file_name".
    private fun rowFileName(row: JSONObject?): String =
        File(row?.optString("file_name").orEmpty().ifBlank { row?.optString("target_file").orEmpty() }).name

    private fun writeMedia(zip: ZipOutputStream, folder: String, rows: JSONArray, media: File): Boolean {
        // Nothing is written for an empty list, and false tells the caller the folder is absent.
        if (rows.length() == 0) return false
        val files = linkedSetOf<String>()
        for (index in 0 until rows.length()) {
            val name = rowFileName(rows.optJSONObject(index))
            // Adding to the set fails on a repeat name, so each file is zipped only once.
            if (name.isBlank() || !files.add(name)) continue
            // Missing files are skipped, but rows.json still lists the rows that name them.
            File(media, name).takeIf { it.isFile }?.let { putFile(zip, "$folder/files/$name", it) }
        }
        putText(zip, "$folder/rows.json", withoutId(rows).toString())
        return true
    }

    private fun withoutId(rows: JSONArray): JSONArray {
        val copy = JSONArray()
        for (index in 0 until rows.length()) {
            // Reparsing the string gives a separate object, so removing "id" leaves the source
            // rows untouched. A null entry becomes an empty object, so positions stay aligned.
            val item = JSONObject(rows.optJSONObject(index)?.toString().orEmpty().ifBlank { "{}" })
            item.remove("id")
            copy.put(item)
        }
        return copy
    }

    private fun appendRows(target: JSONArray, source: JSONArray) {
        // Null entries are dropped.
        for (index in 0 until source.length()) source.optJSONObject(index)?.let { target.put(it) }
    }

    private fun writeJson(zip: ZipOutputStream, name: String, rows: JSONArray): Boolean {
        // An empty list writes no entry and returns false.
        if (rows.length() == 0) return false
        putText(zip, name, rows.toString())
        return true
    }
}
