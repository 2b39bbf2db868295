package com.prinetro.fununialibrary

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.HighlightEntity
import com.prinetro.fununialibrary.data.InkStrokeEntity
import com.prinetro.fununialibrary.data.PdfTextEntity
import org.json.JSONArray

// Routines that merge imported page content (audio, video, images, links, ink strokes, boxes and text)
// into their local databases, skipping rows that already exist.
object SharedDataVault {

    // True when the query returns at least one row.
    private fun hasRow(db: SQLiteDatabase, sql: String, args: Array<String>): Boolean =
        db.rawQuery(sql, args).use { it.moveToFirst() }

    internal fun mergeAudio(context: Context, arr: JSONArray) {
        val db = openDb(context, "page_audio.db")
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS own_audio (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER NOT NULL, page_index INTEGER NOT NULL, x REAL NOT NULL, y REAL NOT NULL, duration_ms INTEGER NOT NULL, file_name TEXT NOT NULL)"
        )
        runCatching { db.execSQL("ALTER TABLE own_audio ADD COLUMN title TEXT NOT NULL DEFAULT ''") }
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val exists = hasRow(
                db,
                "SELECT id FROM own_audio WHERE book_id=? AND page_index=? AND file_name=? LIMIT 1",
                arrayOf(o.optInt("book_id").toString(), o.optInt("page_index").toString(), o.optString("file_name"))
            )
            if (exists) continue
            db.execSQL(
                "INSERT INTO own_audio (book_id, page_index, x, y, duration_ms, file_name, title) VALUES (?,?,?,?,?,?,?)",
                arrayOf(o.optInt("book_id"), o.optInt("page_index"), o.optDouble("x"), o.optDouble("y"),
                    o.optInt("duration_ms"), o.optString("file_name"), o.optString("title"))
            )
        }
    }

    internal fun mergeVideo(context: Context, arr: JSONArray) {
        val db = openDb(context, "page_video.db")
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS own_video (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER NOT NULL, page_index INTEGER NOT NULL, x REAL NOT NULL, y REAL NOT NULL, kind TEXT NOT NULL, target TEXT NOT NULL, duration_ms INTEGER NOT NULL, file_name TEXT NOT NULL)"
        )
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val exists = hasRow(
                db,
                "SELECT id FROM own_video WHERE book_id=? AND page_index=? AND file_name=? AND kind=? AND target=? LIMIT 1",
                arrayOf(
                    o.optInt("book_id").toString(),
                    o.optInt("page_index").toString(),
                    o.optString("file_name"),
                    o.optString("kind"),
                    o.optString("target")
                )
            )
            if (exists) continue
            db.execSQL(
                "INSERT INTO own_video (book_id, page_index, x, y, kind, target, duration_ms, file_name) VALUES (?,?,?,?,?,?,?,?)",
                arrayOf(o.optInt("book_id"), o.optInt("page_index"), o.optDouble("x"), o.optDouble("y"),
                    o.optString("kind"), o.optString("target"), o.optInt("duration_ms"), o.optString("file_name"))
            )
        }
    }

    internal fun mergeImage(context: Context, arr: JSONArray) {
        val db = openDb(context, "page_image.db")
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS own_image (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER NOT NULL, page_index INTEGER NOT NULL, x REAL NOT NULL, y REAL NOT NULL, file_name TEXT NOT NULL, title TEXT NOT NULL DEFAULT '', source TEXT NOT NULL DEFAULT 'file', style TEXT NOT NULL DEFAULT 'plain', orient TEXT NOT NULL DEFAULT 'landscape', size REAL NOT NULL DEFAULT 320, height_px REAL NOT NULL DEFAULT 220, source_url TEXT NOT NULL DEFAULT '')"
        )
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val exists = hasRow(
                db,
                "SELECT id FROM own_image WHERE book_id=? AND page_index=? AND file_name=? LIMIT 1",
                arrayOf(o.optInt("book_id").toString(), o.optInt("page_index").toString(), o.optString("file_name"))
            )
            if (exists) continue
            val sz = if (o.has("size")) o.optDouble("size") else o.optDouble("width_px", 320.0)
            db.execSQL(
                "INSERT INTO own_image (book_id, page_index, x, y, file_name, title, source, style, orient, size, height_px, source_url) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
                arrayOf(o.optInt("book_id"), o.optInt("page_index"), o.optDouble("x"), o.optDouble("y"),
                    o.optString("file_name"), o.optString("title"), o.optString("source", "file"),
                    o.optString("style", "plain"), o.optString("orient", "landscape"), sz,
                    o.optDouble("height_px", 220.0), o.optString("source_url"))
            )
        }
    }

    internal fun mergeLink(context: Context, arr: JSONArray) {
        val db = openDb(context, "page_link.db")
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS own_link (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER NOT NULL, page_index INTEGER NOT NULL, x REAL NOT NULL, y REAL NOT NULL, kind TEXT NOT NULL, target_book_id INTEGER NOT NULL, target_title TEXT NOT NULL, target_page INTEGER NOT NULL, target_y REAL NOT NULL, target_file TEXT NOT NULL)"
        )
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val exists = hasRow(
                db,
                "SELECT id FROM own_link WHERE book_id=? AND page_index=? AND kind=? AND target_book_id=? AND target_file=? LIMIT 1",
                arrayOf(
                    o.optInt("book_id").toString(),
                    o.optInt("page_index").toString(),
                    o.optString("kind"),
                    o.optInt("target_book_id").toString(),
                    o.optString("target_file")
                )
            )
            if (exists) continue
            db.execSQL(
                "INSERT INTO own_link (book_id, page_index, x, y, kind, target_book_id, target_title, target_page, target_y, target_file) VALUES (?,?,?,?,?,?,?,?,?,?)",
                arrayOf(o.optInt("book_id"), o.optInt("page_index"), o.optDouble("x"), o.optDouble("y"),
                    o.optString("kind"), o.optInt("target_book_id"), o.optString("target_title"),
                    o.optInt("target_page"), o.optDouble("target_y"), o.optString("target_file"))
            )
        }
    }

    internal suspend fun mergeInk(context: Context, arr: JSONArray) {
        val ink = BookmarkDatabase.getDatabase(context).inkStrokeDao()
        val existing = ink.getAllOnce()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val bid = o.optInt("book_id")
            val page = o.optInt("page_index")
            val pts = o.optString("points")
            if (existing.any { it.bookId == bid && it.pageIndex == page && it.points == pts }) continue
            ink.insertStroke(
                InkStrokeEntity(
                    bookId = bid, fileName = o.optString("file_name"), pageIndex = page,
                    tool = o.optString("tool").ifBlank { "pen" }, color = o.optInt("color"),
                    thickness = o.optDouble("thickness").toFloat(),
                    opacity = o.optDouble("opacity", 1.0).toFloat(), points = pts
                )
            )
        }
    }

    internal suspend fun mergeBoxes(context: Context, arr: JSONArray) {
        val dao = BookmarkDatabase.getDatabase(context).highlightDao()
        val existing = dao.getAllOnce()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val bid = o.optInt("book_id")
            val page = o.optInt("page_index")
            val l = o.optDouble("box_left").toFloat()
            val t = o.optDouble("box_top").toFloat()
            val r = o.optDouble("box_right").toFloat()
            val b = o.optDouble("box_bottom").toFloat()
            if (existing.any {
                    it.bookId == bid && it.pageIndex == page && it.left == l && it.top == t &&
                        it.right == r && it.bottom == b
                }) continue
            dao.insertHighlight(
                HighlightEntity(
                    bookId = bid, fileName = o.optString("file_name"), pageIndex = page,
                    left = l, top = t, right = r, bottom = b,
                    color = o.optInt("color"), opacity = o.optDouble("opacity", 1.0).toFloat()
                )
            )
        }
    }

    internal suspend fun mergeTexts(context: Context, arr: JSONArray) {
        val dao = BookmarkDatabase.getDatabase(context).pdfTextDao()
        val existing = dao.getAllOnce()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            if (o.optString("kind").isBlank() != true && o.optString("kind") != "text") continue
            val bid = o.optInt("book_id")
            val page = o.optInt("page_index")
            val text = o.optString("text")
            val x = o.optDouble("x").toFloat()
            val y = o.optDouble("y").toFloat()
            if (existing.any { it.bookId == bid && it.pageIndex == page && it.text == text && it.x == x && it.y == y }) continue
            dao.insertText(
                PdfTextEntity(
                    bookId = bid, fileName = o.optString("file_name"), pageIndex = page,
                    x = x, y = y, text = text, font = o.optString("font").ifBlank { "sans" },
                    size = o.optDouble("size").toFloat(), color = o.optInt("color"),
                    opacity = o.optDouble("opacity", 1.0).toFloat(), boxWidth = o.optDouble("box_width").toFloat()
                )
            )
        }
    }
}
