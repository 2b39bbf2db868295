/*
 * Stores page-to-page links placed on PDF pages in a local SQLite database and mirrors some of
 * them to a server API. The user's own links live in own_link under positive ids. Links fetched
 * from the server live in admin_link and appear as pins with the negated server id, so the sign of
 * Pin.id decides which table move, revise and delete touch. Each local write happens first; push
 * then sends the link on a background thread when the server says the user is admin, and records
 * success in link_sent. Deletes are noted in link_tomb until the server confirms them, and
 * syncBooks replaces admin_link rows per book while retrying those pending deletes.
 */
package com.prinetro.fununialibrary

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import com.prinetro.fununialibrary.data.AppDatabase
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object PageLink {

    /**
     * A positive id is the own_link row id, and for such pins localId equals id. A negative id is
     * minus the admin_link server_id, and localId is the own id that link came from, or 0. Locked
     * pins are refused by move, revise and delete.
     */
    data class Pin(
        val id: Long,
        val localId: Long,
        val bookId: Int,
        val pageIndex: Int,
        val x: Float,
        val y: Float,
        val kind: String,
        val targetBookId: Int,
        val targetTitle: String,
        val targetPage: Int,
        val targetY: Float,
        val targetFile: String,
        val locked: Boolean
    )

    data class Spot(val page: Int, val x: Float, val y: Float)
    /**
     * onPhone is true when a book_<id>.pdf file for the book exists in internal storage.
     */
    data class Choice(val bookId: Int, val title: String, val onPhone: Boolean)

    /**
     * Lock taken around most database reads and writes here, shared by callers and the worker
     * threads started by push and delete.
     */
    private val gate = Any()
    /**
     * Null means the admin status is not yet known; it only ever becomes true.
     */
    @Volatile private var admin: Boolean? = null

    /**
     * Returns own links first, then admin links. Book id 0 gives an empty list, and a negative id
     * is read only when UserOwnBook.phoneOnlyBook accepts it.
     */
    fun read(context: Context, bookId: Int): List<Pin> {
        if (bookId == 0 || (bookId < 0 && !UserOwnBook.phoneOnlyBook(bookId))) return emptyList()
        val db = database(context)
        synchronized(gate) {
            // Own pins use the row id as both id and localId and are never locked.
            val own = query(db, "SELECT id, page_index, x, y, kind, target_book_id, target_title, target_page, target_y, target_file FROM own_link WHERE book_id=?",
                arrayOf(bookId.toString())).map { row ->
                pinFrom(row, bookId, row.long("id"), row.long("id"), false)
            }
            val ownIds = own.map { it.id }.toSet()
            val result = own.toMutableList()
            // Admin links carry the negated server id; those matching an own link are skipped.
            query(db, "SELECT server_id, page_index, x, y, kind, target_book_id, target_title, target_page, target_y, mine, local_id FROM admin_link WHERE book_id=?",
                arrayOf(bookId.toString())).forEach { row ->
                val local = row.long("local_id")
                // Example: own link 7 was pushed and the server returns it with mine=1 and
                // local_id 7, so only the own copy shows. If own link 7 no longer exists, the
                // admin copy is shown instead.
                if (row.int("mine") == 1 && ownIds.contains(local)) return@forEach
                // Admin rows marked mine come back unlocked so the user can still edit them; every
                // other admin row is locked.
                result += pinFrom(row, bookId, -row.long("server_id"), local, row.int("mine") != 1)
            }
            return result
        }
    }

    fun save(context: Context, bookId: Int, page: Int, x: Float, y: Float, kind: String, targetBookId: Int,
             targetTitle: String, targetPage: Int, targetY: Float, targetFile: String): Pin? {
        // A book id of 0 or below is accepted only for phone-only books, and both page numbers
        // must be 0 or more; otherwise nothing is stored and null is returned.
        if ((bookId <= 0 && !UserOwnBook.phoneOnlyBook(bookId)) || page < 0 || targetPage < 0) return null
        val values = ContentValues().apply {
            put("book_id", bookId); put("page_index", page); put("x", x); put("y", y)
            // A blank title is stored as "কিতাব", but the returned Pin keeps the title as passed.
            put("kind", kind); put("target_book_id", targetBookId); put("target_title", targetTitle.ifBlank { "কিতাব" })
            put("target_page", targetPage); put("target_y", targetY); put("target_file", targetFile)
        }
        val id = synchronized(gate) { database(context).insert("own_link", null, values) }
        // SQLiteDatabase.insert returns -1 on failure, which is turned into null here.
        if (id <= 0) return null
        val pin = Pin(id, id, bookId, page, x, y, kind, targetBookId, targetTitle, targetPage, targetY, targetFile, false)
        push(context, pin)
        return pin
    }

    /**
     * Locked pins and a negative target page give null without changes.
     */
    fun revise(context: Context, pin: Pin, kind: String, targetBookId: Int, targetTitle: String,
               targetPage: Int, targetY: Float, targetFile: String): Pin? {
        if (pin.locked || targetPage < 0) return null
        val title = targetTitle.ifBlank { "কিতাব" }
        // Only the phone, browser and webapp kinds keep a target file; any other kind clears it.
        val file = when (kind) { "phone", "browser", "webapp" -> targetFile; else -> "" }
        val values = ContentValues().apply {
            put("kind", kind); put("target_book_id", targetBookId); put("target_title", title)
            put("target_page", targetPage); put("target_y", targetY)
            // admin_link has no target_file column, so the file is written only for own links.
            if (pin.id > 0) put("target_file", file)
        }
        synchronized(gate) {
            if (pin.id > 0) database(context).update("own_link", values, "id=?", arrayOf(pin.id.toString()))
            else database(context).update("admin_link", values, "server_id=?", arrayOf((-pin.id).toString()))
        }
        // Removes the previously copied PDF when a phone link changes file or kind; for example,
        // phone to a book-page kind makes the file "", which deletes the old copy.
        if (pin.kind == "phone" && pin.targetFile.isNotBlank() && pin.targetFile != file) File(pin.targetFile).delete()
        val next = pin.copy(kind = kind, targetBookId = targetBookId, targetTitle = title, targetPage = targetPage, targetY = targetY, targetFile = file)
        push(context, next)
        return next
    }

    /** New link at [spot] of book [bookId]; [phone] is the copied phone PDF of a phone link. */
    fun add(context: Context, spot: Spot, kind: String, targetBookId: Int, targetTitle: String, targetPage: Int,
            targetY: Float, phone: File?, bookId: Int): Pin? =
        save(context, bookId, spot.page, spot.x, spot.y, kind, targetBookId, targetTitle, targetPage, targetY, phone?.absolutePath.orEmpty())

    /**
     * A null phone keeps the pin's current file, though revise still clears it if the new kind
     * takes no file.
     */
    fun update(context: Context, pin: Pin, kind: String, targetBookId: Int, targetTitle: String, targetPage: Int,
               targetY: Float, phone: File?): Pin? =
        revise(context, pin, kind, targetBookId, targetTitle, targetPage, targetY, phone?.absolutePath ?: pin.targetFile)

    /** New link whose target is a file path (a web book kept on the phone, or a browser address). */
    fun addFromPath(context: Context, spot: Spot, kind: String, targetBookId: Int, targetTitle: String, targetPage: Int,
                    targetY: Float, path: String, bookId: Int): Pin? =
        save(context, bookId, spot.page, spot.x, spot.y, kind, targetBookId, targetTitle, targetPage, targetY, path)

    fun updateFromPath(context: Context, pin: Pin, kind: String, targetBookId: Int, targetTitle: String, targetPage: Int,
                       targetY: Float, path: String): Pin? =
        revise(context, pin, kind, targetBookId, targetTitle, targetPage, targetY, path)

    /**
     * Locked pins stay put. An admin row is matched by its server id, which is -pin.id, and the
     * moved pin is pushed afterwards.
     */
    fun move(context: Context, pin: Pin, x: Float, y: Float) {
        if (pin.locked) return
        val db = database(context)
        synchronized(gate) {
            if (pin.id > 0) db.execSQL("UPDATE own_link SET x=?, y=? WHERE id=?", arrayOf(x, y, pin.id))
            else db.execSQL("UPDATE admin_link SET x=?, y=? WHERE server_id=?", arrayOf(x, y, -pin.id))
        }
        push(context, pin.copy(x = x, y = y))
    }

    // Number of own links and number of distinct books that hold them.
    fun liveStats(context: Context): Pair<Int, Int> = synchronized(gate) {
        val db = database(context)
        val links = db.rawQuery("SELECT COUNT(*) FROM own_link", null)
            .use { if (it.moveToFirst()) it.getInt(0) else 0 }
        val books = db.rawQuery("SELECT COUNT(DISTINCT book_id) FROM own_link", null)
            .use { if (it.moveToFirst()) it.getInt(0) else 0 }
        links to books
    }

    /**
     * Returns (book id, own link count) pairs in ascending book id order.
     */
    fun bookCounts(context: Context): List<Pair<Int, Int>> = synchronized(gate) {
        val db = database(context)
        val rows = ArrayList<Pair<Int, Int>>()
        db.rawQuery("SELECT book_id, COUNT(*) AS c FROM own_link GROUP BY book_id ORDER BY book_id", null).use { cursor ->
            while (cursor.moveToNext()) rows.add(cursor.getInt(0) to cursor.getInt(1))
        }
        rows
    }

    /**
     * Locked pins are ignored. An unlocked admin pin whose localId is 0 changes nothing locally or
     * on the server.
     */
    fun delete(context: Context, pin: Pin) {
        if (pin.locked) return
        // Only own links (positive id) are noted as deleted.
        if (pin.id > 0) PdfToolPass.noteDelete(context, "link", pin.bookId)
        val db = database(context)
        val local = if (pin.id > 0) pin.id else pin.localId
        synchronized(gate) {
            if (pin.id > 0) {
                // The tomb row is written before the delete so that syncBooks can still ask the
                // server to remove the link if the background request below fails.
                db.execSQL("INSERT OR REPLACE INTO link_tomb (local_id) VALUES (?)", arrayOf(pin.id))
                db.delete("own_link", "id=?", arrayOf(pin.id.toString()))
                // Clears the sent mark so the local id no longer counts as already on the server.
                db.delete("link_sent", "local_id=?", arrayOf(pin.id.toString()))
                if (pin.kind == "phone" && pin.targetFile.isNotBlank()) File(pin.targetFile).delete()
            } else if (local > 0) {
                db.execSQL("INSERT OR REPLACE INTO link_tomb (local_id) VALUES (?)", arrayOf(local))
                db.delete("admin_link", "server_id=?", arrayOf((-pin.id).toString()))
            }
        }
        // The server is asked to delete only for non-phone links on server-side books and only
        // when the user is admin. The tomb is cleared only on an ok answer, so syncBooks retries
        // otherwise.
        worker {
            if (local <= 0 || pin.kind == "phone" || UserOwnBook.phoneOnlyBook(pin.bookId)) return@worker
            if (!isAdmin(context)) return@worker
            val json = post(context, listOf("action" to "deleteAdminLink", "localId" to local.toString())) ?: return@worker
            if (json.optBoolean("ok")) synchronized(gate) {
                database(context).delete("link_tomb", "local_id=?", arrayOf(local.toString()))
            }
        }
    }

    /**
     * Copies the picked document into the page_link folder under a time-based name. An unopenable
     * uri yields 0 bytes.
     */
    fun copyPhone(context: Context, uri: Uri): File? {
        val target = File(folder(context), "p${System.currentTimeMillis()}.pdf")
        val copied = context.contentResolver.openInputStream(uri)?.use { input ->
            target.outputStream().use { input.copyTo(it) }
        } ?: 0L
        // Rejects copies under 32 bytes or over 80 MiB (83,886,080 bytes) and removes the file.
        // The full copy is made before this check.
        if (copied < 32 || target.length() > 80L * 1024L * 1024L) {
            target.delete(); return null
        }
        return target
    }

    /**
     * Runs on the IO dispatcher and offers only positive book ids other than skipBookId. Unless
     * website is true, it offers only books downloaded to the phone. Titles fall back from Bengali
     * to English to Arabic to "কিতাব", and the list is sorted by title.
     */
    suspend fun choices(context: Context, website: Boolean, skipBookId: Int): List<Choice> =
        withContext(Dispatchers.IO) {
            val onPhone = downloadedBookIds(context).toSet()
            AppDatabase.getDatabase(context).libraryDao().listLinkBooks()
                .asSequence()
                .filter { it.bookId > 0 && it.bookId != skipBookId }
                .filter { website || onPhone.contains(it.bookId) }
                .map { b ->
                    Choice(
                        b.bookId,
                        b.bookTitle_bn.ifBlank { b.bookTitle_en }.ifBlank { b.bookTitle_ar }.ifBlank { "কিতাব" },
                        onPhone.contains(b.bookId)
                    )
                }
                .sortedBy { it.title }
                .toList()
        }

    // Refreshes admin links only for books downloaded to this phone.
    fun syncDownloaded(context: Context) {
        try { syncBooks(context, downloadedBookIds(context)) } catch (_: Exception) {}
    }

    /**
     * Non-positive and duplicate ids are dropped. Requests go in chunks of 80, so 170 books make
     * chunks of 80, 80 and 10.
     */
    fun syncBooks(context: Context, bookIds: Collection<Int>) {
        val books = bookIds.filter { it > 0 }.distinct()
        if (books.isEmpty()) return
        for (chunk in books.chunked(80)) {
            // A failed request, a non-ok answer or a missing link array ends the whole sync,
            // leaving earlier chunks refreshed and later ones untouched.
            val json = post(context, listOf("action" to "listAdminMarks", "bookIds" to chunk.joinToString(","))) ?: return
            if (!json.optBoolean("ok")) return
            val links = json.optJSONArray("link") ?: return
            val db = database(context)
            // Old rows of the chunk's books are removed only after a valid answer arrives, so
            // links the server no longer lists disappear.
            synchronized(gate) { chunk.forEach { db.delete("admin_link", "book_id=?", arrayOf(it.toString())) } }
            for (index in 0 until links.length()) {
                val loc = links.optJSONObject(index) ?: continue
                val serverId = loc.optLong("id")
                val local = loc.optLong("localId")
                val isMine = loc.optBoolean("mine")
                // Entries without a positive server id are skipped.
                if (serverId <= 0) continue
                // The user's own links that were already sent or are tombed are not stored as
                // admin rows. For tombed ones the server delete is retried here, and the tomb is
                // cleared on success.
                if (isMine && local > 0 && (sent(context, local) || tombed(context, local))) {
                    if (tombed(context, local)) {
                        val removed = post(context, listOf("action" to "deleteAdminLink", "localId" to local.toString()))
                        if (removed != null && removed.optBoolean("ok")) synchronized(gate) {
                            database(context).delete("link_tomb", "local_id=?", arrayOf(local.toString()))
                        }
                    }
                } else {
                    // Everything else is stored, including mine links that are neither sent nor
                    // tombed; read then shows them unlocked.
                    synchronized(gate) {
                        val values = ContentValues().apply {
                            put("server_id", serverId); put("book_id", loc.optInt("bookId"))
                            put("page_index", loc.optInt("pageIndex")); put("x", loc.optDouble("x"))
                            put("y", loc.optDouble("y")); put("kind", loc.optString("kind"))
                            put("target_book_id", loc.optInt("targetBookId")); put("target_title", loc.optString("targetTitle"))
                            put("target_page", loc.optInt("targetPage")); put("target_y", loc.optDouble("targetY"))
                            put("mine", if (isMine) 1 else 0); put("local_id", local)
                        }
                        // Rows are keyed by server_id, so a repeated id replaces the earlier row.
                        db.insertWithOnConflict("admin_link", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                    }
                }
            }
        }
    }

    /**
     * Columns absent from the query, such as target_file for admin rows, come back as "" through
     * Row.
     */
    private fun pinFrom(row: Row, bookId: Int, id: Long, localId: Long, locked: Boolean): Pin =
        Pin(id, localId, bookId, row.int("page_index"), row.real("x"), row.real("y"), row.text("kind"),
            row.int("target_book_id"), row.text("target_title"), row.int("target_page"), row.real("target_y"),
            row.text("target_file"), locked)

    private fun push(context: Context, pin: Pin) {
        // Phone, browser and webapp links, locked pins and phone-only books are never sent to the
        // server.
        if (pin.kind == "phone" || pin.kind == "browser" || pin.kind == "webapp" || pin.locked || UserOwnBook.phoneOnlyBook(pin.bookId)) return
        val local = if (pin.id > 0) pin.id else pin.localId
        // An admin pin whose localId is 0 is not sent.
        if (local <= 0) return
        worker {
            if (!isAdmin(context)) return@worker
            val json = post(context, listOf(
                "action" to "saveAdminLink",
                "localId" to local.toString(),
                "bookId" to pin.bookId.toString(),
                "pageIndex" to pin.pageIndex.toString(),
                "x" to pin.x.toString(),
                "y" to pin.y.toString(),
                "kind" to pin.kind,
                "targetBookId" to pin.targetBookId.toString(),
                "targetTitle" to pin.targetTitle,
                "targetPage" to pin.targetPage.toString(),
                "targetY" to pin.targetY.toString()
            ))
            // Only own pins get a link_sent mark; syncBooks uses it to skip their server copies.
            if (json != null && json.optBoolean("ok") && pin.id > 0) {
                synchronized(gate) { database(context).execSQL("INSERT OR REPLACE INTO link_sent (local_id) VALUES (?)", arrayOf(pin.id)) }
            }
        }
    }

    private fun isAdmin(context: Context): Boolean {
        // A yes answer is cached for the life of the process. A no answer or a failed request
        // returns false without caching, so the next call asks again.
        admin?.let { return it }
        val json = post(context, listOf("action" to "amLibraryAdmin")) ?: return false
        val yes = json.optBoolean("ok") && json.optBoolean("admin")
        if (yes) admin = true
        return yes
    }

    private fun sent(context: Context, localId: Long): Boolean {
        // Returns true when the local id has a link_sent row.
        return query(database(context), "SELECT local_id FROM link_sent WHERE local_id=? LIMIT 1", arrayOf(localId.toString())).isNotEmpty()
    }

    private fun tombed(context: Context, localId: Long): Boolean {
        // Returns true when the local id has a link_tomb row, meaning a server delete is still
        // pending.
        return query(database(context), "SELECT local_id FROM link_tomb WHERE local_id=? LIMIT 1", arrayOf(localId.toString())).isNotEmpty()
    }

    /**
     * Starts a new plain thread for each call and swallows any exception, so failures leave no
     * trace beyond the database state.
     */
    private fun worker(block: () -> Unit) {
        Thread {
            try { block() } catch (_: Exception) {}
        }.start()
    }

    /**
     * Blocking form POST. Returns the parsed JSON only for a 2xx reply; any exception, including
     * malformed JSON, yields null.
     */
    private fun post(context: Context, fields: List<Pair<String, String>>): JSONObject? {
        // Every call carries the signed-in email and the session token.
        val email = (ProfileManager(context).getProfile().first ?: "").trim().lowercase()
        val body = (fields + ("email" to email) + ("sessionToken" to AccountSession.token(context)))
            .joinToString("&") { (key, value) ->
                "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value, "UTF-8")}"
            }
        val url = URL("https://library.example/student_api/api.php")
        return (url.openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            // Connect timeout is 20 s and read timeout is 30 s.
            connectTimeout = 20000; readTimeout = 30000; doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
            try {
                outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                if (responseCode !in 200..299) null else JSONObject(inputStream.use { it.readBytes() }.toString(Charsets.UTF_8))
            } catch (_: Exception) { null } finally { disconnect() }
        }
    }

    /**
     * Opens the database through the application context on every call and creates any of the four
     * tables that are missing.
     */
    private fun database(context: Context): SQLiteDatabase {
        val db = context.applicationContext.openOrCreateDatabase("page_link.db", Context.MODE_PRIVATE, null)
        db.execSQL("CREATE TABLE IF NOT EXISTS own_link (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER NOT NULL, page_index INTEGER NOT NULL, x REAL NOT NULL, y REAL NOT NULL, kind TEXT NOT NULL, target_book_id INTEGER NOT NULL, target_title TEXT NOT NULL, target_page INTEGER NOT NULL, target_y REAL NOT NULL, target_file TEXT NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS admin_link (server_id INTEGER PRIMARY KEY, book_id INTEGER NOT NULL, page_index INTEGER NOT NULL, x REAL NOT NULL, y REAL NOT NULL, kind TEXT NOT NULL, target_book_id INTEGER NOT NULL, target_title TEXT NOT NULL, target_page INTEGER NOT NULL, target_y REAL NOT NULL, mine INTEGER NOT NULL, local_id INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS link_sent (local_id INTEGER PRIMARY KEY)")
        db.execSQL("CREATE TABLE IF NOT EXISTS link_tomb (local_id INTEGER PRIMARY KEY)")
        return db
    }

    /**
     * The folder is created on first use.
     */
    private fun folder(context: Context): File =
        File(context.applicationContext.filesDir, "page_link").apply { if (!isDirectory) mkdirs() }

    // Downloaded books are stored in internal storage as book_<id>.pdf.
    private fun downloadedBookIds(context: Context): List<Int> = context.fileList()
        .mapNotNull { name ->
            if (name.startsWith("book_") && name.endsWith(".pdf"))
                // For example, "book_42.pdf" gives 42, while "book_x.pdf" is dropped.
                name.removePrefix("book_").removeSuffix(".pdf").toIntOrNull()
            else null
        }

    /**
     * Holds every column as text; a missing column or an unparsable number reads as "" or 0.
     */
    private class Row(private val values: Map<String, String>) {
        fun text(name: String): String = values[name] ?: ""
        fun int(name: String): Int = text(name).toIntOrNull() ?: 0
        fun long(name: String): Long = text(name).toLongOrNull() ?: 0L
        fun real(name: String): Float = text(name).toFloatOrNull() ?: 0f
    }

    /**
     * Copies each result row into a map keyed by column name so the cursor can be closed before
     * the rows are used.
     */
    private fun query(db: SQLiteDatabase, sql: String, args: Array<String>): List<Row> {
        return db.rawQuery(sql, args).use { cursor ->
            val rows = ArrayList<Row>()
            while (cursor.moveToNext()) {
                val values = LinkedHashMap<String, String>()
                // Null cells become "", which Row then reads as 0 for numbers.
                for (i in 0 until cursor.columnCount) values[cursor.getColumnName(i)] = cursor.getString(i) ?: ""
                rows.add(Row(values))
            }
            rows
        }
    }
}
