/*
 * Keeps a local SQLite copy of server-side admin annotations (boxes, ink, text and comments) for
 * each book, and sends a signed-in admin's own edits back to the server. syncBooks fetches marks
 * in chunks, first retries pending deletes through clearTombs, then store replaces each book's
 * rows in one transaction; read turns those rows into a Pack of entities. Saves and drops are
 * queued on a single-thread executor that checks the cached admin role and records links or
 * tombstones before posting. All database work shares one lazily opened connection under the gate
 * lock, while network calls run outside it.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.prinetro.fununialibrary.data.HighlightEntity
import com.prinetro.fununialibrary.data.InkStrokeEntity
import com.prinetro.fununialibrary.data.PdfCommentEntity
import com.prinetro.fununialibrary.data.PdfTextEntity
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

object AdminOverlay {
    /**
     * Groups the four annotation kinds for one book; every list defaults to empty, so an invalid
     * book id yields an empty Pack.
     */
    data class Pack(
        val boxes: List<HighlightEntity> = emptyList(),
        val ink: List<InkStrokeEntity> = emptyList(),
        val texts: List<PdfTextEntity> = emptyList(),
        val comments: List<PdfCommentEntity> = emptyList()
    )

    /**
     * Serializes every database access from callers and from the worker; it is held only around
     * database work, never across a network call.
     */
    private val gate = Any()
    /**
     * One thread, so queued saves and drops run one at a time in the order they were submitted.
     */
    private val worker = Executors.newSingleThreadExecutor()
    /**
     * Null means the role is not yet known; isAdmin fills it lazily. It is volatile because both
     * the worker and direct callers of refreshRole write it.
     */
    @Volatile private var admin: Boolean? = null

    /**
     * Performs a blocking HTTP request on the calling thread. If the request fails or the reply
     * lacks ok, the previous value stays, so a null role is asked for again on the next isAdmin.
     */
    fun refreshRole(context: Context) {
        val email = emailOf(context)
        // A profile with no usable email, such as an empty one, is treated as non-admin without
        // contacting the server.
        if (!email.contains("@")) {
            admin = false
            return
        }
        val result = post(
            "action" to "amLibraryAdmin",
            "email" to email,
            "sessionToken" to AccountSession.token(context)
        ) ?: return
        if (!result.optBoolean("ok")) return
        admin = result.optBoolean("admin")
    }

    /**
     * Exceptions are swallowed, so a sync failure never reaches the caller.
     */
    fun syncDownloaded(context: Context) {
        try { syncBooks(context, downloadedBookIds(context)) } catch (_: Exception) {}
    }

    fun syncBooks(context: Context, bookIds: Collection<Int>) {
        // Non-positive ids and duplicates are dropped; for example, [3, 3, 0, -1, 7] becomes [3,
        // 7].
        val ids = bookIds.filter { it > 0 }.distinct()
        if (ids.isEmpty()) return
        val email = emailOf(context)
        val token = AccountSession.token(context)
        // Sends at most 80 ids per request; 170 ids go out as 80, 80 and 10.
        ids.chunked(80).forEach { part ->
            val result = post(
                "action" to "listAdminMarks",
                "bookIds" to part.joinToString(","),
                "email" to email,
                "sessionToken" to token
            ) ?: return
            // These returns leave syncBooks itself, because forEach is inline. A failed chunk
            // therefore skips all later chunks, while chunks already stored are kept.
            if (!result.optBoolean("ok")) return
            // Must run before store, because it removes deleted marks from the reply arrays that
            // store then inserts.
            clearTombs(context, result)
            store(context, part, result)
        }
    }

    // Admin marks are returned with negated server ids so they never clash with local ids.
    fun read(context: Context, bookId: Int): Pack {
        // Returns before opening the database.
        if (bookId <= 0) return Pack()
        val db = database(context)
        synchronized(gate) {
            // Matches the file-name pattern that downloadedBookIds parses.
            val uri = "book_$bookId.pdf"
            // Rows whose server_id is missing or unparseable read as 0 and are skipped.
            val boxes = rows(db, "admin_box", bookId).mapNotNull { row ->
                val sid = row.long("server_id"); if (sid <= 0) null else HighlightEntity(-sid, bookId, uri, row.int("page_index"), row.real("pos_left"), row.real("pos_top"), row.real("pos_right"), row.real("pos_bottom"), row.int("color"), row.real("opacity"))
            }
            val ink = rows(db, "admin_ink", bookId).mapNotNull { row ->
                val sid = row.long("server_id"); if (sid <= 0) null else InkStrokeEntity(-sid, bookId, uri, row.int("page_index"), row.text("tool"), row.int("color"), row.real("thickness"), row.real("opacity"), row.text("points"))
            }
            val texts = rows(db, "admin_text", bookId).mapNotNull { row ->
                val sid = row.long("server_id"); if (sid <= 0) null else PdfTextEntity(-sid, bookId, uri, row.int("page_index"), row.real("pos_x"), row.real("pos_y"), row.text("body"), row.text("font_name"), row.real("font_size"), row.int("color"), row.real("opacity"), row.real("box_width"))
            }
            val comments = rows(db, "admin_comment", bookId).mapNotNull { row ->
                val sid = row.long("server_id"); if (sid <= 0) null else PdfCommentEntity(-sid, bookId, uri, row.int("page_index"), row.real("pos_x"), row.real("pos_y"), row.text("body"), row.int("color"), row.text("font_name"), row.real("font_size"))
            }
            return Pack(boxes, ink, texts, comments)
        }
    }

    /**
     * Every field is sent as a string. Marks that came from read carry negated ids, so save
     * ignores them and only locally created marks reach the server.
     */
    fun saveBox(context: Context, mark: HighlightEntity) = save(context, "box", mark.id, listOf("bookId" to mark.bookId.toString(), "pageIndex" to mark.pageIndex.toString(), "left" to mark.left.toString(), "top" to mark.top.toString(), "right" to mark.right.toString(), "bottom" to mark.bottom.toString(), "color" to mark.color.toString(), "opacity" to mark.opacity.toString()))
    fun saveInk(context: Context, stroke: InkStrokeEntity) = save(context, "ink", stroke.id, listOf("bookId" to stroke.bookId.toString(), "pageIndex" to stroke.pageIndex.toString(), "tool" to stroke.tool, "color" to stroke.color.toString(), "thickness" to stroke.thickness.toString(), "opacity" to stroke.opacity.toString(), "points" to stroke.points))
    fun saveText(context: Context, item: PdfTextEntity) = save(context, "text", item.id, listOf("bookId" to item.bookId.toString(), "pageIndex" to item.pageIndex.toString(), "x" to item.x.toString(), "y" to item.y.toString(), "body" to item.text, "font" to item.font, "size" to item.size.toString(), "color" to item.color.toString(), "opacity" to item.opacity.toString(), "boxWidth" to item.boxWidth.toString()))
    fun saveComment(context: Context, item: PdfCommentEntity) = save(context, "comment", item.id, listOf("bookId" to item.bookId.toString(), "pageIndex" to item.pageIndex.toString(), "x" to item.x.toString(), "y" to item.y.toString(), "body" to item.text, "color" to item.boxColor.toString(), "font" to item.font, "size" to item.size.toString()))

    // Records a tombstone first so a delete that fails on the server is retried on the next sync.
    fun drop(context: Context, kind: String, localId: Long) {
        // Ids of zero or below, including the negated server ids from read, are ignored.
        if (localId <= 0) return
        // The queued task keeps only the application context.
        val app = context.applicationContext
        worker.execute {
            // For a non-admin, nothing is recorded and nothing is sent.
            if (!isAdmin(app)) return@execute
            synchronized(gate) {
                val db = database(app)
                // Adding the tombstone and removing the link happen under one lock, so insertKind
                // keeps hiding the server copy between these steps.
                db.execSQL("INSERT OR REPLACE INTO admin_tomb (kind, local_id) VALUES (?, ?)", arrayOf(kind, localId))
                db.delete("admin_link", "kind=? AND local_id=?", arrayOf(kind, localId.toString()))
            }
            // If the request fails, the tombstone stays. clearTombs retries the delete on a later
            // sync while the server still lists the mark as mine.
            val ok = post(body(app, "deleteAdminMark", kind, localId))?.optBoolean("ok") == true
            if (ok) synchronized(gate) { database(app).delete("admin_tomb", "kind=? AND local_id=?", arrayOf(kind, localId.toString())) }
        }
    }

    /**
     * Each kind string here matches the names used by clearTombs, store and insertKind.
     */
    private fun save(context: Context, kind: String, localId: Long, fields: List<Pair<String, String>>) {
        if (localId <= 0) return
        val app = context.applicationContext
        worker.execute {
            if (!isAdmin(app)) return@execute
            synchronized(gate) {
                val db = database(app)
                // Linking the mark and clearing any tombstone means that saving again after a drop
                // cancels the pending delete.
                db.execSQL("INSERT OR REPLACE INTO admin_link (kind, local_id) VALUES (?, ?)", arrayOf(kind, localId))
                db.delete("admin_tomb", "kind=? AND local_id=?", arrayOf(kind, localId.toString()))
            }
            // If the request fails, the link stays, so insertKind keeps skipping the server's
            // older copy of this mark.
            val ok = post(body(app, "saveAdminMark", kind, localId, fields))?.optBoolean("ok") == true
            if (!ok) return@execute
            // The mark may have been dropped while the save was in flight.
            val tombed = synchronized(gate) { marked(database(app), "admin_tomb", kind, localId) }
            if (!tombed) return@execute
            // On success, both the tombstone and the link are removed, so the server copy is no
            // longer hidden on the next sync.
            val deleted = post(body(app, "deleteAdminMark", kind, localId))?.optBoolean("ok") == true
            if (deleted) synchronized(gate) {
                val db = database(app)
                db.delete("admin_tomb", "kind=? AND local_id=?", arrayOf(kind, localId.toString()))
                db.delete("admin_link", "kind=? AND local_id=?", arrayOf(kind, localId.toString()))
            }
        }
    }

    /**
     * Called on the worker thread, so the role lookup runs off the caller's thread. If the lookup
     * fails, the call returns false and the lookup is retried the next time.
     */
    private fun isAdmin(context: Context): Boolean {
        if (admin == null) refreshRole(context)
        return admin == true
    }

    private fun clearTombs(context: Context, result: JSONObject) {
        // Matching tombstones are collected under the lock, and the deletes are posted afterwards
        // without holding it.
        val tombs = synchronized(gate) {
            val db = database(context)
            buildList {
                listOf("ink", "box", "text", "comment").forEach { kind ->
                    val array = result.optJSONArray(kind) ?: return@forEach
                    for (i in 0 until array.length()) {
                        val item = array.optJSONObject(i) ?: continue
                        val local = item.optLong("localId")
                        // Only marks the server flags as mine, with a positive local id and a
                        // local tombstone, are retried.
                        if (item.optBoolean("mine") && local > 0 && marked(db, "admin_tomb", kind, local)) add(kind to local)
                    }
                }
            }
        }
        // A failed delete keeps its tombstone, and that mark stays in the reply, where insertKind
        // skips it because of the tombstone.
        tombs.forEach { (kind, local) ->
            if (post(body(context, "deleteAdminMark", kind, local))?.optBoolean("ok") == true) {
                synchronized(gate) { database(context).delete("admin_tomb", "kind=? AND local_id=?", arrayOf(kind, local.toString())) }
                // The reply predates the delete, so the deleted mark is taken out before it is stored.
                val array = result.optJSONArray(kind)
                // Walks backwards, so each remove(i) shifts only entries already visited; removing
                // index 2 of 5 moves indices 3 and 4, which were checked first.
                if (array != null) for (i in array.length() - 1 downTo 0) {
                    val item = array.optJSONObject(i)
                    if (item != null && item.optBoolean("mine") && item.optLong("localId") == local) array.remove(i)
                }
            }
        }
    }

    /**
     * Clears every book in the chunk before inserting, so marks deleted on the server disappear
     * locally. Rows are keyed by each item's own bookId from the reply.
     */
    private fun store(context: Context, bookIds: List<Int>, result: JSONObject) {
        val db = database(context)
        synchronized(gate) {
            // If any statement throws, endTransaction runs without success and rolls back. read,
            // which takes the same lock, never sees a half-replaced book.
            db.beginTransaction()
            try {
                bookIds.forEach { bookId ->
                    db.delete("admin_ink", "book_id=?", arrayOf(bookId.toString()))
                    db.delete("admin_box", "book_id=?", arrayOf(bookId.toString()))
                    db.delete("admin_text", "book_id=?", arrayOf(bookId.toString()))
                    db.delete("admin_comment", "book_id=?", arrayOf(bookId.toString()))
                }
                insertKind(db, "ink", result.optJSONArray("ink"))
                insertKind(db, "box", result.optJSONArray("box"))
                insertKind(db, "text", result.optJSONArray("text"))
                insertKind(db, "comment", result.optJSONArray("comment"))
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
    }

    // Own marks that are still linked or tombstoned locally are skipped; the local copy wins.
    private fun insertKind(db: SQLiteDatabase, kind: String, array: JSONArray?) {
        // Insertion is keyed on server_id with INSERT OR REPLACE, so a duplicate id in the reply
        // keeps its last occurrence.
        if (array == null) return
        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i) ?: continue
            val sid = item.optLong("id"); val local = item.optLong("localId")
            // Skips items without a positive server id, and own marks that are linked or
            // tombstoned locally.
            if (sid <= 0 || (item.optBoolean("mine") && local > 0 && (marked(db, "admin_link", kind, local) || marked(db, "admin_tomb", kind, local)))) continue
            when (kind) {
                "ink" -> db.execSQL("INSERT OR REPLACE INTO admin_ink (server_id, book_id, page_index, tool, color, thickness, opacity, points) VALUES (?,?,?,?,?,?,?,?)", arrayOf(sid, item.optInt("bookId"), item.optInt("pageIndex"), item.optString("tool", "pen"), item.optInt("color"), item.optDouble("thickness"), item.optDouble("opacity"), item.optString("points")))
                "box" -> db.execSQL("INSERT OR REPLACE INTO admin_box (server_id, book_id, page_index, pos_left, pos_top, pos_right, pos_bottom, color, opacity) VALUES (?,?,?,?,?,?,?,?,?)", arrayOf(sid, item.optInt("bookId"), item.optInt("pageIndex"), item.optDouble("left"), item.optDouble("top"), item.optDouble("right"), item.optDouble("bottom"), item.optInt("color"), item.optDouble("opacity")))
                "text" -> db.execSQL("INSERT OR REPLACE INTO admin_text (server_id, book_id, page_index, pos_x, pos_y, body, font_name, font_size, color, opacity, box_width) VALUES (?,?,?,?,?,?,?,?,?,?,?)", arrayOf(sid, item.optInt("bookId"), item.optInt("pageIndex"), item.optDouble("x"), item.optDouble("y"), item.optString("body"), item.optString("font", "sans"), item.optDouble("size"), item.optInt("color"), item.optDouble("opacity"), item.optDouble("boxWidth")))
                "comment" -> db.execSQL("INSERT OR REPLACE INTO admin_comment (server_id, book_id, page_index, pos_x, pos_y, body, color, font_name, font_size) VALUES (?,?,?,?,?,?,?,?,?)", arrayOf(sid, item.optInt("bookId"), item.optInt("pageIndex"), item.optDouble("x"), item.optDouble("y"), item.optString("body"), item.optInt("color"), item.optString("font", "sans"), item.optDouble("size")))
            }
        }
    }

    /**
     * Guarded by gate; reused until it is found closed.
     */
    private var opened: SQLiteDatabase? = null

    private fun database(context: Context): SQLiteDatabase { synchronized(gate) {
        // A closed connection is replaced by reopening the file.
        opened?.takeIf { it.isOpen }?.let { return it }
        // The database is opened once and reused, and tables are created if missing, so no
        // separate setup step is needed.
        val db = context.applicationContext.openOrCreateDatabase("admin_overlay.db", Context.MODE_PRIVATE, null)
        // IF NOT EXISTS means that changing a column list here does not alter a table already on
        // disk.
        db.execSQL("CREATE TABLE IF NOT EXISTS admin_ink (server_id INTEGER PRIMARY KEY, book_id INTEGER NOT NULL, page_index INTEGER NOT NULL, tool TEXT NOT NULL, color INTEGER NOT NULL, thickness REAL NOT NULL, opacity REAL NOT NULL, points TEXT NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS admin_box (server_id INTEGER PRIMARY KEY, book_id INTEGER NOT NULL, page_index INTEGER NOT NULL, pos_left REAL NOT NULL, pos_top REAL NOT NULL, pos_right REAL NOT NULL, pos_bottom REAL NOT NULL, color INTEGER NOT NULL, opacity REAL NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS admin_text (server_id INTEGER PRIMARY KEY, book_id INTEGER NOT NULL, page_index INTEGER NOT NULL, pos_x REAL NOT NULL, pos_y REAL NOT NULL, body TEXT NOT NULL, font_name TEXT NOT NULL, font_size REAL NOT NULL, color INTEGER NOT NULL, opacity REAL NOT NULL, box_width REAL NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS admin_comment (server_id INTEGER PRIMARY KEY, book_id INTEGER NOT NULL, page_index INTEGER NOT NULL, pos_x REAL NOT NULL, pos_y REAL NOT NULL, body TEXT NOT NULL, color INTEGER NOT NULL, font_name TEXT NOT NULL, font_size REAL NOT NULL)")
        // The composite keys keep at most one link and one tombstone per kind and local id, so
        // repeated saves or drops do not pile up rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS admin_link (kind TEXT NOT NULL, local_id INTEGER NOT NULL, PRIMARY KEY(kind, local_id))")
        db.execSQL("CREATE TABLE IF NOT EXISTS admin_tomb (kind TEXT NOT NULL, local_id INTEGER NOT NULL, PRIMARY KEY(kind, local_id))")
        opened = db
        return db
    } }

    /**
     * True when at least one row matches. The cursor is closed through use.
     */
    private fun marked(db: SQLiteDatabase, table: String, kind: String, localId: Long): Boolean = db.rawQuery("SELECT 1 FROM $table WHERE kind=? AND local_id=? LIMIT 1", arrayOf(kind, localId.toString())).use { it.moveToFirst() }

    /**
     * Copies every column as a string when it is built, so it remains usable after the cursor
     * closes. A null column becomes an empty string and then parses to 0.
     */
    private class Row(cursor: Cursor) {
        private val names = Array(cursor.columnCount) { cursor.getColumnName(it) }
        private val values = Array(cursor.columnCount) { cursor.getString(it).orEmpty() }
        fun text(name: String): String = values[names.indexOf(name)]
        fun int(name: String): Int = text(name).toIntOrNull() ?: 0
        fun long(name: String): Long = text(name).toLongOrNull() ?: 0L
        /**
         * Unparseable text falls back to 0, so, for example, an empty opacity reads as 0f.
         */
        fun real(name: String): Float = text(name).toFloatOrNull() ?: 0f
    }

    /**
     * Every row for the book is loaded into memory.
     */
    private fun rows(db: SQLiteDatabase, table: String, bookId: Int): List<Row> = db.rawQuery("SELECT * FROM $table WHERE book_id=?", arrayOf(bookId.toString())).use { cursor -> buildList { while (cursor.moveToNext()) add(Row(cursor)) } }

    /**
     * Identity and session fields come first, and per-kind fields are appended after them.
     */
    private fun body(context: Context, action: String, kind: String, localId: Long, values: List<Pair<String, String>> = emptyList()): List<Pair<String, String>> = listOf("action" to action, "kind" to kind, "localId" to localId.toString(), "email" to emailOf(context), "sessionToken" to AccountSession.token(context)) + values

    private fun post(vararg values: Pair<String, String>): JSONObject? = post(values.toList())
    private fun post(values: List<Pair<String, String>>): JSONObject? {
        // Keys and values are URL-encoded as UTF-8 and joined in form style, for example
        // action=x&kind=box.
        val body = values.joinToString("&") { (key, value) -> URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") }
        val connection = (URL("https://library.example/student_api/api.php").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"; connectTimeout = 20_000; readTimeout = 30_000; doOutput = true; setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
        }
        return try {
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            // Returns null for a non-2xx status, an I/O error, a timeout or a body that is not a
            // JSON object; callers treat null as failure.
            if (connection.responseCode !in 200..299) null else JSONObject(connection.inputStream.use { it.readBytes() }.toString(Charsets.UTF_8))
        } catch (_: Exception) { null } finally { connection.disconnect() }
    }

    /**
     * Trimmed and lowercased with the root locale so comparisons do not depend on the device
     * language. A null profile email becomes empty.
     */
    private fun emailOf(context: Context): String = ProfileManager(context).getProfile().first.orEmpty().trim().lowercase(Locale.ROOT)
    /**
     * Reads ids from app files named like book_42.pdf, which gives 42; a name such as book_x.pdf
     * is dropped.
     */
    private fun downloadedBookIds(context: Context): List<Int> = context.fileList().mapNotNull { file -> if (file.startsWith("book_") && file.endsWith(".pdf")) file.removePrefix("book_").removeSuffix(".pdf").toIntOrNull() else null }
}
