/*
 * Keeps the user's own PDF books: each one is registered with the account server through form
 * posts, mirrored into a local SQLite table user_own_book keyed by server id, and stored as
 * own_<id>.pdf in the app files folder with a 240-pixel-wide JPEG cover under book_photos. Inside
 * the app these books carry ids at or below -1000000, so they never meet catalog ids; markBookId
 * and serverIdOf convert between the two forms. Every attach path (keep, keepFile, saveLibrary,
 * takePdf) runs in the same order: check the source, pass attachGate, get a server id from reserve
 * or postLibrary, place the PDF, make a cover, then write the row with remember. sync makes the
 * table match the server's list, and all writes to the table are serialized on the gate lock.
 */
package com.prinetro.fununialibrary

import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.Log
import com.prinetro.fununialibrary.data.Book
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.CancellationException
import org.json.JSONObject

/**
 * The only state shared between calls is the gate lock and the database file. Each call reopens
 * the database through database(). post, ask and download do blocking network I/O, and Android
 * forbids network access on the main thread, so callers of probe, keep, sync and the save methods
 * must run them off it.
 */
object UserOwnBook {
    /**
     * ok is true only when the URL answered 2xx or 206 and looked like a PDF. sizeLabel stays ""
     * when the size is unknown.
     */
    data class Probe(val ok: Boolean, val sizeLabel: String)
    /**
     * status "ok" with a non-empty file means the PDF is in place. Refusals made on the phone
     * ("login", "sync", "ownpay", "net", "url", "session") carry id 0, while server statuses carry
     * the server id. existed echoes the server's flag.
     */
    data class Kept(val id: Int, val title: String, val file: String, val status: String, val existed: Boolean = false)
    /**
     * The defaults match the column defaults in database(), so a row whose meta columns were never
     * written reads back equal to Meta().
     */
    data class Meta(
        val writer: String = "",
        val publisher: String = "",
        val categoryId: Int = 0,
        val categoryName: String = "",
        val lang: String = "bangla",
        val type: String = "textbook",
        val volume: Int = 0,
        val groupKey: String = "",
        val note: Int = 0,
        val noteKey: Int = 0
    )
    /**
     * Built only by shown(), so file is an absolute path that was a regular file when the query
     * ran.
     */
    data class Row(val id: Int, val title: String, val file: String, val status: String, val image: String)
    /**
     * id is the raw server id, not the marked one. Rows come from entries(), which does not check
     * that file exists.
     */
    data class Entry(val id: Int, val title: String, val url: String, val file: String, val image: String, val meta: Meta)
    /**
     * addedAtMs is 0 when neither the added_at column nor the file's modification time is
     * available.
     */
    data class DriveListed(val id: Int, val title: String, val file: String, val image: String, val addedAtMs: Long)
    /**
     * id is the raw server id. The map returned by slips() is keyed by the marked id.
     */
    data class Slip(val id: Int, val title: String, val writer: String, val url: String, val image: String)

    /** Maps a server id to a book id at or below -1000000; anything else gives -1. */
    fun markBookId(serverId: Int): Int =
        if (serverId > 0) -(1_000_000 + serverId) else -1

    /** Reverse of [markBookId]; -1 for any other book id. */
    fun serverIdOf(bookId: Int): Int =
        if (bookId > -1_000_000) -1
        else (-bookId - 1_000_000).takeIf { it > 0 } ?: -1

    /** The stored source URL of an own book, or null when it has none. */
    fun sourceUrl(context: Context, bookId: Int): String? {
        // The range check comes first, so a catalog id never reaches the database. slip() already
        // limits the result to rows with status ok, and a URL that is blank after trimming gives
        // null.
        if (!phoneOnlyBook(bookId)) return null
        return slip(context, bookId)?.url?.trim()?.takeIf { it.isNotEmpty() }
    }

    fun fileFor(context: Context, bookId: Int): File? {
        // serverIdOf(-1000042) gives 42, so this looks only for the fixed name own_42.pdf and
        // ignores the local_file column. A catalog id, or -1000000 itself, maps to -1 and gives
        // null.
        val id = serverIdOf(bookId).takeIf { it > 0 } ?: return null
        val f = File(context.filesDir, "own_$id.pdf")
        return f.takeIf { it.isFile }
    }

    /** The stored PDF of an own book or of a catalog book, if it exists. */
    fun storedFile(context: Context, bookId: Int): File? {
        // Own ids go through fileFor. Positive catalog ids look for book_<id>.pdf, which
        // getFileStreamPath resolves inside filesDir. Zero and negative ids above -1000000 give
        // null.
        if (phoneOnlyBook(bookId)) return fileFor(context, bookId)
        if (bookId <= 0) return null
        return context.getFileStreamPath("book_$bookId.pdf").takeIf { it.isFile }
    }

    /**
     * Reads the row whatever its status, so a blocked book still reports its category. The result
     * is "" when the id is not an own id or when no row exists.
     */
    fun categoryFor(context: Context, bookId: Int): String {
        val id = serverIdOf(bookId).takeIf { it > 0 } ?: return ""
        return query(
            database(context),
            "SELECT category_name FROM user_own_book WHERE server_id=?",
            arrayOf(id.toString())
        ).firstOrNull()?.text("category_name").orEmpty()
    }

    /** The local cover file name (`own_<id>.jpg`) of an own book, or null when it is missing. */
    fun coverFor(context: Context, bookId: Int): String? {
        // Only the .jpg name is checked here. localCoverName also accepts a .png cover.
        val id = serverIdOf(bookId).takeIf { it > 0 } ?: return null
        val name = "own_$id.jpg"
        return name.takeIf { File(context.filesDir, "book_photos/$name").isFile }
    }

    /**
     * Goes through shown(), so only rows with status ok whose local file still exists can give a
     * title. Every call scans all such rows.
     */
    fun titleFor(context: Context, bookId: Int): String? {
        val id = serverIdOf(bookId).takeIf { it > 0 } ?: return null
        return shown(context).firstOrNull { it.id == id }?.title
    }

    /**
     * existing counts ok rows whose PDF is on disk and deleted counts those whose PDF is gone, as
     * worked out in attachStats.
     */
    data class AttachStats(val existing: Int, val deleted: Int) {
        val total get() = existing + deleted
    }

    /** Drive-attached books, newest first. */
    fun driveListed(context: Context): List<DriveListed> =
        query(
            database(context),
            "SELECT server_id, bookTitle_bn, local_file, image, added_at FROM user_own_book WHERE status=? AND bookUrl LIKE ? ORDER BY added_at DESC, server_id DESC",
            arrayOf("ok", "gdrive:%")
        ).map {
            // The SQL selects ok rows whose bookUrl starts with "gdrive:". Rows from older
            // installs have added_at 0 and sort last, even when the fallback below gives them a
            // real time in the result.
            val id = it.int("server_id")
            // A blank local_file falls back to the fixed own_<id>.pdf path. The entry is listed
            // whether or not that file exists.
            val file = it.text("local_file").ifBlank { File(context.filesDir, "own_$id.pdf").absolutePath }
            // Uses added_at when it is positive, otherwise the file's last-modified time,
            // otherwise 0. Example: added_at 0 and an existing file changed at 1700 ms gives 1700.
            val ms = it.long("added_at").takeIf { t -> t > 0L }
                ?: File(file).takeIf { f -> f.isFile }?.lastModified() ?: 0L
            // A blank title is replaced by the fixed default title used throughout this object.
            DriveListed(id, it.text("bookTitle_bn").ifBlank { "কিতাব" }, file, it.text("image"), ms)
        }

    /**
     * markBookId(42) gives -1000042, which passes this test. -1000000 also passes, although
     * serverIdOf maps it to -1, so every helper that converts the id then returns its empty
     * result.
     */
    fun phoneOnlyBook(bookId: Int): Boolean = bookId <= -1_000_000

    /** Reading-history id for a file: own books map to their marked id, others to null. */
    fun historyId(fileName: String, bookId: Int): Int? {
        // An id that is already in the own range is returned unchanged, whatever the file name.
        if (phoneOnlyBook(bookId)) return bookId
        // The whole name must match. "own_42.pdf" gives 42 and then -1000042, while "own_0.pdf",
        // "book_42.pdf" and a digit run too long for Int (toIntOrNull returns null) all give null.
        val serverId = Regex("^own_(\\d+)\\.pdf$").matchEntire(fileName)?.groupValues?.get(1)?.toIntOrNull()
        return if (serverId != null && serverId > 0) markBookId(serverId) else null
    }

    /**
     * 150 MiB, that is 157286400 bytes. It is the upper limit for local sources and downloads; the
     * lower limit used for local files is 32 bytes.
     */
    private const val maxBytes = 150L * 1024L * 1024L
    /**
     * Lock for table writes, both in remember and in the delete inside sync. Reads through query()
     * are not taken under it.
     */
    private val gate = Any()

    /** Own books whose local file exists. */
    fun shown(context: Context): List<Row> {
        // Rows are returned in the table's own scan order; no ORDER BY is applied.
        val out = ArrayList<Row>()
        for (row in query(
            database(context),
            "SELECT server_id, bookTitle_bn, local_file, status, image FROM user_own_book WHERE status=?",
            arrayOf("ok")
        )) {
            // A blank local_file becomes File(""), which is not a file, so rows emptied by
            // releaseFile drop out of this list.
            val file = File(row.text("local_file"))
            if (!file.isFile) continue
            val id = row.int("server_id")
            val title = row.text("bookTitle_bn").ifBlank { "কিতাব" }
            out.add(Row(id, title, file.absolutePath, "ok", row.text("image")))
        }
        return out
    }

    /** Checks that [url] answers and looks like a PDF; the label carries its size when known. */
    fun probe(url: String): Probe {
        // Only http and https URLs can pass. phone: and gdrive: keys always give a failed Probe.
        val clean = url.trim()
        if (!clean.startsWith("http://") && !clean.startsWith("https://")) return Probe(false, "")
        // Fall back to a one-byte ranged GET when HEAD does not answer with 2xx.
        val first = ask(clean, "HEAD")
        // When HEAD returns null and the GET also returns null, info stays null. When HEAD gave a
        // non-2xx reply and the GET gives null, the HEAD reply is kept and then fails the status
        // check below.
        val info = if (first != null && first.code in 200..299) first else (ask(clean, "GET") ?: first)
        // 206 is accepted because the fallback GET asks for a byte range and a server that honors
        // it answers Partial Content.
        if (info == null || (info.code !in 200..299 && info.code != 206)) return Probe(false, "")
        val type = info.type
        // The query string is dropped and the rest lowercased, so "…/Book.PDF?dl=1" ends with
        // ".pdf".
        val path = clean.substringBefore('?').lowercase(Locale.US)
        // Any one sign is enough: a PDF or octet-stream content type, a .pdf path, or ".pdf" in
        // the lowercased Content-Disposition header.
        val pdf = type.contains("pdf") || type.contains("octet-stream") || path.endsWith(".pdf") || info.name.contains(".pdf")
        if (!pdf) return Probe(false, "")
        var size = ""
        // bytes comes from ask(). Example: a HEAD reply of 5242880 bytes gives 5.0 MiB, formatted
        // as "5.0" followed by the unit suffix.
        if (info.bytes > 0) {
            size = String.format(Locale.US, "%.1f এমবি", info.bytes / 1_048_576.0)
        }
        return Probe(true, size)
    }

    /** Attaches a web PDF to the user's own books. */
    fun keep(context: Context, url: String, onProgress: (Float) -> Unit = {}, cancelled: () -> Boolean = { false }): Kept? {
        val clean = url.trim()
        // Probing first means an unreachable or non-PDF URL never reaches the gate or the server,
        // so it never reserves an id.
        if (!probe(clean).ok) return null
        // The trimmed URL is the key passed to the pay check.
        attachGate(context, clean)?.let { return it }
        // The empty title lets the server choose one; reserve falls back to the default title when
        // the server sends none.
        val saved = reserve(context, clean, "") ?: return null
        // For a non-ok status, reserve has already deleted any local files and stored the row, so
        // nothing is downloaded.
        if (saved.status != "ok") return saved
        val dest = File(context.filesDir, "own_${saved.id}.pdf")
        // Downloads into cacheDir first, so a PDF already at the final name is replaced only after
        // a full download.
        val partial = File(context.cacheDir, "own_dl_${saved.id}.pdf")
        if (!download(clean, partial, onProgress, cancelled)) { partial.delete(); return null }
        if (!placeFile(partial, dest)) { partial.delete(); return null }
        partial.delete()
        // countAttach is !existed, so adding a URL the server already knew does not count another
        // attach slot.
        return place(context, saved.id, saved.title, clean, dest, !saved.existed)
    }

    /** Attaches a local PDF; the server key is [keyPrefix] plus the file's SHA-1. */
    fun keepFile(
        context: Context,
        source: File,
        title: String,
        onProgress: (Float) -> Unit = {},
        cancelled: () -> Boolean = { false },
        keyPrefix: String = "phone:"
    ): Kept? {
        // Every exception turns into null except CancellationException, which is rethrown so a
        // cancelled coroutine stops instead of reporting a plain failure.
        try {
            // The 32-byte lower limit rejects empty or truncated files before any hashing or
            // network work.
            if (!source.isFile || source.length() < 32L || source.length() > maxBytes) {
                Log.e("UserOwnBook", "keepFile bad source len=${source.length()} path=${source.absolutePath}")
                return null
            }
            // The when covers every Check value. Only Displaced stops here; Offline goes on and
            // may then fail at reserve.
            when (AccountSession.check(context)) {
                AccountSession.Check.Displaced -> return Kept(0, title, "", "login")
                AccountSession.Check.Offline, AccountSession.Check.Active -> Unit
            }
            val prefix = keyPrefix.ifBlank { "phone:" }
            // The key is based on content. A prefix of "phone:" plus 40 lowercase hex digits means
            // the same PDF picked twice maps to the same server key.
            val hash = sha1(source)
            val key = prefix + hash
            // attachGate's login and sync checks do not use the key, so the second call for a
            // gdrive prefix only runs the pay check again with the matching phone key.
            val blocked = attachGate(context, key)
                ?: if (prefix.startsWith("gdrive")) attachGate(context, "phone:$hash") else null
            if (blocked != null) {
                // A source inside a folder named page_link is treated as a temporary file and
                // removed when the attach is refused.
                if (source.parentFile?.name == "page_link") source.delete()
                return blocked
            }
            var saved = reserve(context, key, title)
            // A null reply, or the "session" or "url" status, triggers a single retry.
            if (saved == null || saved.status == "session" || saved.status == "url") {
                // Refresh the session once and retry.
                AccountSession.check(context)
                saved = reserve(context, key, title)
            }
            // For drive keys the server gets one more chance with the phone form of the same hash
            // before the attach gives up.
            if ((saved == null || saved.status == "url") && prefix.startsWith("gdrive")) {
                saved = reserve(context, "phone:$hash", title)
            }
            if (saved == null) {
                Log.e("UserOwnBook", "keepFile reserve failed key=$key title=$title")
                return Kept(0, title, "", "net")
            }
            // These two statuses come from reserve's error mapping and carry id 0, so no local row
            // was written for them.
            if (saved.status == "session") return Kept(0, title, "", "login")
            if (saved.status == "url") return Kept(0, title, "", "url")
            // Any other non-ok status is a server status. reserve has already stored that row and
            // removed the local files.
            if (saved.status != "ok") {
                if (source.parentFile?.name == "page_link") source.delete()
                return saved
            }
            val dest = File(context.filesDir, "own_${saved.id}.pdf")
            // When the source already is the destination file, the copy and the progress calls are
            // skipped and only the checks below run.
            if (source.absolutePath != dest.absolutePath) {
                onProgress(0.2f)
                // Cancellation is checked once, before the copy; the copy itself cannot be
                // interrupted from here.
                if (cancelled()) {
                    if (source.parentFile?.name == "page_link") source.delete()
                    return null
                }
                // placeFile tries the copy twice and needs a non-empty result.
                if (!placeFile(source, dest)) {
                    Log.e("UserOwnBook", "keepFile copy failed to ${dest.absolutePath}")
                    return null
                }
                if (source.parentFile?.name == "page_link") source.delete()
                onProgress(1f)
            }
            // Guards both branches, including the case where no copy was made and the file at dest
            // was already there.
            if (!dest.isFile || dest.length() < 32L) {
                Log.e("UserOwnBook", "keepFile dest missing after copy")
                return null
            }
            // Like keep, a slot is counted only when the server had not seen this key.
            return place(context, saved.id, saved.title, key, dest, !saved.existed)
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            Log.e("UserOwnBook", "keepFile crashed: ${error.message}", error)
            return null
        }
    }

    /** Returns a non-ok [Kept] when attaching is not allowed yet, or null to go on. */
    private fun attachGate(context: Context, url: String): Kept? {
        // The order sets which status the user sees: not signed in comes before sync, and sync
        // comes before the pay check.
        if (!accountSignedInLocal(context)) return Kept(0, "", "", "login")
        if (ownAttachNeedsSync(context)) return Kept(0, "", "", "sync")
        if (ownAttachNeedsPay(context, url)) return Kept(0, "", "", "ownpay")
        return null
    }

    private fun accountSignedInLocal(context: Context): Boolean {
        // Takes the first component of the profile pair as the email. A signed-in account needs an
        // "@" in it, so null or blank counts as signed out.
        val (email) = com.prinetro.fununialibrary.ProfileManager(context).getProfile()
        return email?.contains("@") == true
    }

    private fun reserve(context: Context, url: String, title: String): Kept? {
        // Unlike postLibrary, this sends only the key and title, with no library flag or metadata.
        val body = post(
            context, listOf(
                "action" to "saveUserOwnBook",
                "url" to url,
                "title" to title
            )
        )
        // A null body covers transport failures, non-2xx replies and replies without a JSON
        // object.
        if (body == null) {
            Log.e("UserOwnBook", "reserve post null url=$url")
            return null
        }
        // Only "url" keeps its own status. "session" and every other error become "session", which
        // keepFile retries once and then reports as "login".
        if (!body.optBoolean("ok")) {
            val err = body.optString("error").lowercase(Locale.US)
            Log.e("UserOwnBook", "reserve ok=false error=$err body=$body")
            return when (err) {
                "session" -> Kept(0, title, "", "session")
                "url" -> Kept(0, title, "", "url")
                else -> Kept(0, title, "", "session")
            }
        }
        // An ok reply without a positive id is treated like a failure.
        val id = body.optInt("id")
        if (id <= 0) {
            Log.e("UserOwnBook", "reserve id<=0 body=$body")
            return null
        }
        // Title fallback: the server's title, else the caller's, else the fixed default.
        val bookTitle = body.optString("title").ifBlank { title.ifBlank { "কিতাব" } }
        // A reply without a status counts as "ok"; values are lowercased before being compared.
        val status = body.optString("status", "ok").lowercase(Locale.US)
        val existed = body.optBoolean("existed")
        // A non-ok entry keeps no local PDF or cover.
        if (status != "ok") {
            // The files use the server id names, and remember gets meta null, so existing metadata
            // columns survive while the file and image fields are emptied.
            File(context.filesDir, "own_$id.pdf").delete()
            File(context.filesDir, "book_photos/own_$id.jpg").delete()
            remember(context, id, bookTitle, url, status, "", "", null)
            return Kept(id, bookTitle, "", status, existed)
        }
        // For ok no row is written here; place() stores it once the PDF is on disk, so a failed
        // download leaves no row for this id.
        return Kept(id, bookTitle, "", "ok", existed)
    }

    /**
     * countAttach is false when the server reported the entry as existing, so the slot counter
     * stays put.
     */
    private fun place(context: Context, id: Int, title: String, url: String, dest: File, countAttach: Boolean = true): Kept? {
        if (!dest.isFile) return null
        // The cover is always rendered again from the placed PDF, overwriting own_<id>.jpg. On
        // failure "" is passed, and remember then keeps the stored image.
        val image = writeCover(context, dest, id)
        remember(context, id, title, url, "ok", dest.absolutePath, image)
        if (countAttach) noteOwnAttachSlot(context)
        return Kept(id, title, dest.absolutePath, "ok")
    }

    /** Mirrors the server's list of own books into the local table. */
    fun sync(context: Context) {
        // Every early return happens before any table write, so an offline or failed call leaves
        // the mirror as it was.
        val body = post(context, listOf("action" to "listUserOwnBook")) ?: return
        if (!body.optBoolean("ok")) return
        val books = body.optJSONArray("books") ?: return
        val db = database(context)
        // Only ids in this reply survive the cleanup loop below. An ok reply with an empty books
        // array therefore removes every row.
        val keep = mutableSetOf<Int>()
        for (i in 0 until books.length()) {
            // Entries that are not objects or have no positive id are skipped, and so are absent
            // from keep.
            val item = books.optJSONObject(i) ?: continue
            val id = item.optInt("id")
            if (id <= 0) continue
            keep.add(id)
            val status = item.optString("status", "ok").lowercase(Locale.US)
            val title = item.optString("title").ifBlank { "কিতাব" }
            val url = item.optString("url")
            // The server does not send local paths, so the previous local_file is read to carry it
            // over.
            val old = query(db, "SELECT local_file FROM user_own_book WHERE server_id=?", arrayOf(id.toString()))
                .firstOrNull()
            // ok rows keep the file placed earlier; other statuses store an empty path.
            val localFile = if (status == "ok") old?.text("local_file").orEmpty() else ""
            // Non-ok entries lose their local file and cover.
            if (status != "ok" && !old?.text("local_file").isNullOrBlank()) {
                File(old!!.text("local_file")).delete()
                File(context.filesDir, "book_photos/own_$id.jpg").delete()
            }
            // Metadata columns are only overwritten when the server sends them.
            val meta = if (item.has("writer") || item.has("publisher"))
                Meta(
                    item.optString("writer"),
                    item.optString("publisher"),
                    item.optInt("categoryId"),
                    item.optString("categoryName"),
                    item.optString("bookLang", "bangla").ifBlank { "bangla" },
                    item.optString("bookType", "textbook").ifBlank { "textbook" },
                    item.optInt("isVolume"),
                    item.optString("groupKey"),
                    item.optInt("isNote"),
                    item.optInt("noteKey")
                )
            else null
            // A blank image on an ok row makes remember keep the stored cover.
            val image = if (status == "ok") item.optString("image") else ""
            remember(context, id, title, url, status, localFile, image, meta)
        }
        // The server no longer lists these, so drop stale mirrors and their cached files.
        for (row in query(db, "SELECT server_id, local_file FROM user_own_book", arrayOf())) {
            val id = row.int("server_id")
            if (id !in keep) {
                val path = row.text("local_file")
                if (path.isNotBlank()) File(path).delete()
                // Only the local_file path is deleted here; the book_photos cover of the dropped
                // row is left on disk.
                synchronized(gate) { db.delete("user_own_book", "server_id=?", arrayOf(id.toString())) }
            }
        }
    }

    /** Own books with a local file whose title, writer, publisher or category contains [query]. */
    fun matching(context: Context, query: String): List<Book> {
        val q = query.trim()
        // A query that is blank after trimming gives an empty list.
        if (q.isEmpty()) return emptyList()
        // entries() already limits rows to status ok. The match is a case-insensitive substring
        // test on title, writer, publisher and category name. Each hit becomes a Book with the
        // marked id, the local path as downloadURL, the title in all three name fields, a null
        // image when blank, and is_unlocked 1.
        return entries(context).filter { entry ->
            File(entry.file).isFile &&
                listOf(entry.title, entry.meta.writer, entry.meta.publisher, entry.meta.categoryName)
                    .any { it.contains(q, ignoreCase = true) }
        }.map { entry ->
            Book(
                bookId = markBookId(entry.id),
                bookTitle_bn = entry.title,
                bookTitle_en = entry.title,
                bookTitle_ar = entry.title,
                bookUrl = entry.file,
                book_image_link = entry.image.ifBlank { null },
                categoryId = entry.meta.categoryId,
                writerName_bn = entry.meta.writer,
                writerName_en = entry.meta.writer,
                publisherName_bn = entry.meta.publisher,
                publisherName_en = entry.meta.publisher,
                publisherName_ar = entry.meta.publisher,
                bookGroupKey = entry.meta.groupKey,
                isDownloaded = 1,
                isVolume = entry.meta.volume,
                bookLang = entry.meta.lang,
                bookType = entry.meta.type,
                printKey = entry.meta.noteKey,
                isNote = entry.meta.note,
                pdfAccess = "public"
            )
        }
    }

    /**
     * bytes is 0 when no size is known; type and name hold lowercased header values.
     */
    private data class Reply(val code: Int, val bytes: Long, val type: String, val name: String)

    /** Name of the local cover file (`own_<id>.jpg` or `.png`), or "" when there is none. */
    fun localCoverName(context: Context, serverId: Int): String {
        /**
         * The jpg name wins over png when both exist. Non-positive ids give "" without touching
         * the disk.
         */
        if (serverId <= 0) return ""
        File(context.filesDir, "book_photos/own_$serverId.jpg").takeIf { it.isFile }?.let { return it.name }
        File(context.filesDir, "book_photos/own_$serverId.png").takeIf { it.isFile }?.let { return it.name }
        return ""
    }

    /** Web covers stay as URLs; anything else is reduced to a bare file name. */
    fun coverFieldValue(context: Context, serverId: Int, image: String): String {
        val raw = image.trim()
        if (!raw.startsWith("http://") && !raw.startsWith("https://")) {
            // Keep only the bare file name when it has an extension.
            if (raw.isNotBlank()) {
                // Cuts after the last forward slash and then after the last backslash, so both
                // path styles reduce to a bare name.
                val base = raw.substringAfterLast('/').substringAfterLast('\\')
                if (base.contains('.')) return base
            }
            return localCoverName(context, serverId)
        }
        return raw
    }

    fun localPdfName(context: Context, serverId: Int): String {
        // Looks only at the fixed name own_<id>.pdf and returns the bare name, not the path.
        if (serverId <= 0) return ""
        return File(context.filesDir, "own_$serverId.pdf").takeIf { it.isFile }?.name ?: ""
    }

    /**
     * A match by name alone also counts, so a file named own_5.pdf in any folder finds the row
     * whose file is named own_5.pdf.
     */
    fun byFile(context: Context, file: File): Row? =
        shown(context).firstOrNull { it.file == file.absolutePath || File(it.file).name == file.name }

    private fun ask(url: String, method: String): Reply? {
        // The cast sits inside the try, so a URL whose connection is not HTTP gives null along
        // with any other setup error.
        val conn = try {
            (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                instanceFollowRedirects = true
                connectTimeout = 12_000
                readTimeout = 15_000
                setRequestProperty("User-Agent", "FununiaLibrary")
                // Asking for only the first byte keeps the fallback GET from downloading the whole
                // PDF just to read its headers.
                if (method == "GET") setRequestProperty("Range", "bytes=0-0")
            }
        } catch (error: Exception) {
            return null
        }
        return try {
            // Reading responseCode sends the request; any I/O error here gives null.
            val code = conn.responseCode
            val type = conn.contentType.orEmpty().lowercase(Locale.US)
            val name = conn.getHeaderField("Content-Disposition").orEmpty().lowercase(Locale.US)
            // contentLengthLong is -1 when the server gave no Content-Length.
            val length = conn.contentLengthLong
            // Falls back to the total after the slash in Content-Range. Example: "bytes
            // 0-0/5242880" gives 5242880, while "*" or a missing header gives 0.
            val bytes = when {
                length > 0L -> length
                else -> conn.getHeaderField("Content-Range")?.substringAfter('/')?.toLongOrNull() ?: 0L
            }
            Reply(code, bytes, type, name)
        } catch (error: Exception) {
            null
        } finally {
            // Runs on both the result path and the null path, so no connection is left open.
            conn.disconnect()
        }
    }

    /** Copies [source] to [dest], trying twice. */
    private fun placeFile(source: File, dest: File): Boolean {
        // Creates the target folder first, since copyTo does not create parent folders.
        dest.parentFile?.mkdirs()
        repeat(2) {
            try {
                // overwrite = true replaces an older copy at dest. A copy counts only when dest
                // ends up non-empty.
                source.copyTo(dest, overwrite = true)
                if (dest.isFile && dest.length() > 0L) return true
            } catch (error: Exception) {
                if (error is CancellationException) throw error
            }
        }
        // After two failed attempts the state of dest decides, so a non-empty file left by the
        // last try still counts as success.
        return dest.isFile && dest.length() > 0L
    }

    /**
     * onDetail gets the bytes read so far and the declared total, which is -1 when unknown, after
     * every chunk.
     */
    private fun download(url: String, dest: File, onProgress: (Float) -> Unit, cancelled: () -> Boolean, onDetail: (Long, Long) -> Unit = { _, _ -> }): Boolean {
        val conn = try {
            (URL(url).openConnection() as HttpURLConnection).apply {
                instanceFollowRedirects = true
                connectTimeout = 20_000
                readTimeout = 60_000
                setRequestProperty("User-Agent", "FununiaLibrary")
            }
        } catch (error: Exception) {
            return false
        }

        try {
            val code = conn.responseCode
            // A non-2xx reply returns before dest is opened, so an earlier file at dest is
            // untouched.
            if (code !in 200..299) return false
            val total = conn.contentLengthLong
            // A declared size over the limit is refused before anything is written. An unknown
            // size (-1) passes and is capped while reading.
            if (total > maxBytes) return false
            dest.parentFile?.mkdirs()
            conn.inputStream.use { input ->
                FileOutputStream(dest).use { output ->
                    val buf = ByteArray(8192)
                    var done = 0L
                    while (true) {
                        // Checked before every read, so a cancel takes effect within one 8 KiB
                        // chunk and removes the partial file.
                        if (cancelled()) {
                            dest.delete()
                            return false
                        }
                        val read = input.read(buf)
                        if (read < 0) break
                        done += read
                        // The running count enforces the limit even when the server sends more
                        // bytes than it declared.
                        if (done > maxBytes) {
                            dest.delete()
                            return false
                        }
                        output.write(buf, 0, read)
                        // -1 means the total size is unknown.
                        val fraction = if (total <= 0) -1f else (done.toFloat() / total).coerceIn(0f, 1f)
                        onProgress(fraction)
                        onDetail(done, total)
                    }
                }
            }
            // Sent after the streams close, so listeners also get 1 when the size was unknown.
            onProgress(1f)
            return dest.isFile && dest.length() > 0L
        } catch (error: Exception) {
            // The use blocks have closed the streams by the time this runs, so the partial file
            // can be deleted.
            dest.delete()
            return false
        } finally {
            conn.disconnect()
        }
    }

    /** Inserts or updates the local mirror row of a book. */
    private fun remember(context: Context, id: Int, title: String, url: String, status: String, file: String, image: String, meta: Meta? = null) {
        // All three title columns get the same title, and the email is stored trimmed and
        // lowercased.
        val values = ContentValues().apply {
            put("server_id", id)
            put("bookTitle_bn", title)
            put("bookTitle_en", title)
            put("bookTitle_ar", title)
            put("bookUrl", url)
            put("email", com.prinetro.fununialibrary.ProfileManager(context).getProfile().first.orEmpty().trim().lowercase())
            put("status", status)
            put("local_file", file)
            // Keep the stored cover when no new one is given; non-ok rows get none.
            val old = query(database(context), "SELECT image FROM user_own_book WHERE server_id=?", arrayOf(id.toString()))
                .firstOrNull()?.text("image").orEmpty()
            // Example: status ok with image "" keeps the stored image; status ok with "own_3.jpg"
            // stores that name; any other status stores "".
            put("image", if (status == "ok") image.ifBlank { old } else "")
            // With meta null, an update leaves the meta columns unchanged and an insert takes the
            // column defaults.
            if (meta != null) {
                put("writer", meta.writer)
                put("publisher", meta.publisher)
                put("category_id", meta.categoryId)
                put("category_name", meta.categoryName)
                put("book_lang", meta.lang)
                put("book_type", meta.type)
                put("is_volume", meta.volume)
                put("group_key", meta.groupKey)
                put("is_note", meta.note)
                put("note_key", meta.noteKey)
            }
        }
        // Update then insert inside one lock, so two threads cannot both insert the same server
        // id. added_at is set only on insert, which keeps the first time the id was seen.
        synchronized(gate) {
            val db = database(context)
            val updated = db.update("user_own_book", values, "server_id=?", arrayOf(id.toString()))
            if (updated == 0) {
                values.put("added_at", System.currentTimeMillis())
                db.insert("user_own_book", null, values)
            }
        }
    }

    private fun database(context: Context): SQLiteDatabase {
        // Mode 0 is Context.MODE_PRIVATE. The database is opened again on every call; CREATE TABLE
        // IF NOT EXISTS makes the repeat harmless.
        val db = context.applicationContext.openOrCreateDatabase("user_own_book.db", 0, null)
        db.execSQL("CREATE TABLE IF NOT EXISTS user_own_book (server_id INTEGER PRIMARY KEY, bookTitle_bn TEXT NOT NULL, bookTitle_en TEXT NOT NULL, bookTitle_ar TEXT NOT NULL, bookUrl TEXT NOT NULL, email TEXT NOT NULL, status TEXT NOT NULL, local_file TEXT NOT NULL, image TEXT NOT NULL DEFAULT '')")
        // Add columns missing from older installs; ALTER fails when a column already exists.
        for (sql in listOf(
            "ALTER TABLE user_own_book ADD COLUMN image TEXT NOT NULL DEFAULT ''",
            "ALTER TABLE user_own_book ADD COLUMN writer TEXT NOT NULL DEFAULT ''",
            "ALTER TABLE user_own_book ADD COLUMN publisher TEXT NOT NULL DEFAULT ''",
            "ALTER TABLE user_own_book ADD COLUMN category_id INTEGER NOT NULL DEFAULT 0",
            "ALTER TABLE user_own_book ADD COLUMN category_name TEXT NOT NULL DEFAULT ''",
            "ALTER TABLE user_own_book ADD COLUMN book_lang TEXT NOT NULL DEFAULT 'bangla'",
            "ALTER TABLE user_own_book ADD COLUMN book_type TEXT NOT NULL DEFAULT 'textbook'",
            "ALTER TABLE user_own_book ADD COLUMN is_volume INTEGER NOT NULL DEFAULT 0",
            "ALTER TABLE user_own_book ADD COLUMN group_key TEXT NOT NULL DEFAULT ''",
            "ALTER TABLE user_own_book ADD COLUMN is_note INTEGER NOT NULL DEFAULT 0",
            "ALTER TABLE user_own_book ADD COLUMN note_key INTEGER NOT NULL DEFAULT 0",
            "ALTER TABLE user_own_book ADD COLUMN added_at INTEGER NOT NULL DEFAULT 0"
        )) { try { db.execSQL(sql) } catch (_: Exception) { } }
        // Callers only read or write through the returned handle; none of them closes it.
        return db
    }

    /**
     * Newest server ids first. Rows are included whether or not their local file exists, and blank
     * lang or type fall back to the defaults.
     */
    fun entries(context: Context): List<Entry> =
        query(database(context), "SELECT server_id, bookTitle_bn, bookUrl, local_file, image, writer, publisher, category_id, category_name, book_lang, book_type, is_volume, group_key, is_note, note_key FROM user_own_book WHERE status=? ORDER BY server_id DESC", arrayOf("ok"))
            .map {
                Entry(
                    it.int("server_id"),
                    it.text("bookTitle_bn").ifBlank { "কিতাব" },
                    it.text("bookUrl"),
                    it.text("local_file"),
                    it.text("image"),
                    Meta(
                        it.text("writer"),
                        it.text("publisher"),
                        it.int("category_id"),
                        it.text("category_name"),
                        it.text("book_lang").ifBlank { "bangla" },
                        it.text("book_type").ifBlank { "textbook" },
                        it.int("is_volume"),
                        it.text("group_key"),
                        it.int("is_note"),
                        it.int("note_key")
                    )
                )
            }

    fun listed(context: Context, bookId: Int): Boolean {
        // True only for a row with status ok, whether or not its PDF is still on disk.
        val id = serverIdOf(bookId).takeIf { it > 0 } ?: return false
        return query(database(context), "SELECT server_id FROM user_own_book WHERE server_id=? AND status=?", arrayOf(id.toString(), "ok")).isNotEmpty()
    }

    fun slip(context: Context, bookId: Int): Slip? {
        // Takes a marked id, and only rows with status ok give a Slip.
        val id = serverIdOf(bookId).takeIf { it > 0 } ?: return null
        val row = query(database(context), "SELECT bookTitle_bn, writer, bookUrl, image FROM user_own_book WHERE server_id=? AND status=?", arrayOf(id.toString(), "ok")).firstOrNull() ?: return null
        return Slip(id, row.text("bookTitle_bn").ifBlank { "কিতাব" }, row.text("writer"), row.text("bookUrl"), row.text("image"))
    }

    /** Marked book id to [Slip] for every ok own book. */
    fun slips(context: Context): Map<Int, Slip> =
        query(database(context), "SELECT server_id, bookTitle_bn, writer, bookUrl, image FROM user_own_book WHERE status=?", arrayOf("ok"))
            .associate {
                // A positive server id always gives a distinct marked id, so associate cannot
                // merge two rows.
                val id = it.int("server_id")
                markBookId(id) to Slip(id, it.text("bookTitle_bn").ifBlank { "কিতাব" }, it.text("writer"), it.text("bookUrl"), it.text("image"))
            }

    fun rowCount(context: Context): Int =
        query(database(context), "SELECT server_id FROM user_own_book WHERE status=? AND server_id > 0", arrayOf("ok")).size

    /** Counts ok own books whose PDF is still on disk and those whose PDF is gone. */
    fun attachStats(context: Context): AttachStats {
        var existing = 0; var deleted = 0
        // Both this count and rowCount skip rows that are not ok.
        for (row in query(database(context), "SELECT server_id, local_file FROM user_own_book WHERE status=? AND server_id > 0", arrayOf("ok"))) {
            val serverId = row.int("server_id")
            val stored = row.text("local_file")
            // A blank or missing stored path falls back to own_<id>.pdf. Example: local_file ""
            // with own_9.pdf on disk counts as existing.
            val file = if (stored.isNotBlank() && File(stored).isFile) File(stored)
                       else File(context.filesDir, "own_$serverId.pdf")
            if (file.isFile) existing++ else deleted++
        }
        return AttachStats(existing, deleted)
    }

    /**
     * The row is kept; only the PDF goes.
     */
    fun deleteEntry(context: Context, id: Int): Boolean = releaseFile(context, id)

    /** Deletes the local PDF of a book but keeps its row, with an empty file path. */
    fun releaseFile(context: Context, id: Int): Boolean {
        // Returns true for any positive id, even when no row exists or a delete fails.
        if (id <= 0) return false
        val row = query(database(context), "SELECT bookTitle_bn, bookUrl, image, local_file FROM user_own_book WHERE server_id=?", arrayOf(id.toString())).firstOrNull()
        // Deletes both the fixed name and the stored path, since the two can differ.
        File(context.filesDir, "own_$id.pdf").delete()
        val local = row?.text("local_file").orEmpty()
        if (local.isNotBlank()) File(local).delete()
        if (row != null) {
            // Status is forced to ok and meta is null, so metadata and cover stay and only
            // local_file becomes empty.
            remember(context, id, row.text("bookTitle_bn").ifBlank { "কিতাব" }, row.text("bookUrl"), "ok", "", row.text("image"), null)
        }
        return true
    }

    /** Puts back the PDF of a phone book when [source] has the same SHA-1. */
    fun restorePhone(context: Context, id: Int, source: File): Boolean {
        // The same size limits as keepFile, checked before the database is read.
        if (id <= 0 || !source.isFile || source.length() < 32L || source.length() > maxBytes) return false
        val row = query(database(context), "SELECT bookTitle_bn, bookUrl, image FROM user_own_book WHERE server_id=? AND status=?", arrayOf(id.toString(), "ok")).firstOrNull() ?: return false
        val url = row.text("bookUrl")
        // Only phone: rows can be restored here; drive and web rows return false.
        if (!url.startsWith("phone:")) return false
        // The hash must match the stored key exactly, so only the same PDF can refill the slot.
        if ("phone:${sha1(source)}" != url) return false
        val dest = File(context.filesDir, "own_$id.pdf")
        if (!placeFile(source, dest)) return false
        // Stores the new path; meta is null, so existing metadata stays.
        remember(context, id, row.text("bookTitle_bn").ifBlank { "কিতাব" }, url, "ok", dest.absolutePath, row.text("image"))
        return dest.isFile
    }

    /** Saves a library book with its PDF and cover; a PDF already in place for the same URL is reused. */
    fun saveLibrary(context: Context, id: Int, title: String, meta: Meta, url: String, image: String, phonePdf: File?, phoneCover: File?, onProgress: (Float) -> Unit = {}, cancelled: () -> Boolean = { false }): Kept? {
        // Read before anything else, to decide whether the PDF must be fetched again.
        val existingRow = if (id > 0) query(database(context), "SELECT bookUrl, local_file FROM user_own_book WHERE server_id=?", arrayOf(id.toString())).firstOrNull() else null

        val cleanUrl: String
        // A phone PDF makes the key from its content, and the url argument is ignored.
        if (phonePdf != null) {
            if (!phonePdf.isFile || phonePdf.length() < 32L || phonePdf.length() > maxBytes) return null
            cleanUrl = "phone:${sha1(phonePdf)}"
        } else {
            cleanUrl = url.trim()
        }
        // Only web URLs and phone or drive keys are accepted; any other value gives null before
        // any network call.
        val isNet = cleanUrl.startsWith("http://") || cleanUrl.startsWith("https://")
        val isPhonePdf = cleanUrl.startsWith("phone:") || cleanUrl.startsWith("gdrive:")
        if (!isNet && !isPhonePdf) return null
        val existingUrl = existingRow?.text("bookUrl").orEmpty()
        val existingFile = File(existingRow?.text("local_file").orEmpty())
        // Same URL with its file still on disk: no new download.
        val downloadSkip = phonePdf == null && cleanUrl == existingUrl && existingFile.isFile
        if (isNet && !downloadSkip && !probe(cleanUrl).ok) return null
        // The gate is applied only to new entries (id 0 or below); editing an existing id skips
        // it.
        if (id <= 0) attachGate(context, cleanUrl)?.let { return it }
        val postedImage = image.trim()
        // Posts the trimmed image as given, before any cover work.
        val saved = postLibrary(context, id, title, meta, cleanUrl, postedImage) ?: return null
        // "block" removes the local files and stores a blocked row. Any other non-ok status stores
        // an ok row with no file.
        if (saved.status != "ok") {
            if (saved.status == "block") {
                File(context.filesDir, "own_${saved.id}.pdf").delete()
                File(context.filesDir, "book_photos/own_${saved.id}.jpg").delete()
                remember(context, saved.id, saved.title, cleanUrl, "block", "", "", meta)
            } else {
                remember(context, saved.id, saved.title, cleanUrl, "ok", "", postedImage, meta)
            }
            return saved
        }
        val dest = File(context.filesDir, "own_${saved.id}.pdf")
        var placed = false
        // This path copies with copyTo rather than placeFile, and checks cancellation once before
        // the copy.
        if (phonePdf != null && phonePdf.absolutePath != dest.absolutePath) {
            onProgress(0.2f)
            if (cancelled()) return null
            try { phonePdf.copyTo(dest, overwrite = true) } catch (_: Exception) { return null }
            placed = true
            onProgress(1f)
        } else if (isNet && !downloadSkip) {
            // Downloading to cacheDir means an existing own_<id>.pdf is replaced only after the
            // download has fully succeeded.
            val partial = File(context.cacheDir, "own_dl_${saved.id}.pdf")
            if (!download(cleanUrl, partial, onProgress, cancelled)) {
                partial.delete()
                return null
            }
            // The file is copied rather than renamed, since cacheDir and filesDir are separate
            // folders.
            partial.copyTo(dest, overwrite = true)
            partial.delete()
            placed = true
        }
        // Both the placed and the skipped paths need own_<saved.id>.pdf to exist at this point.
        if (!dest.isFile) return null
        // The cover sent to the server; it changes only when a local cover is written below.
        var keepCover = postedImage
        val netPhoto = postedImage.startsWith("http://") || postedImage.startsWith("https://")
        // A picked phone image comes first. When it cannot be decoded, the posted value stays.
        if (phoneCover != null && phoneCover.isFile) {
            val saved2 = writePickedCover(context, phoneCover, saved.id)
            if (saved2.isNotBlank()) keepCover = saved2
        } else if (!netPhoto) {
            // Reuse the existing cover unless a new PDF was placed; otherwise render one from the PDF.
            val freshJpg = File(context.filesDir, "book_photos/own_${saved.id}.jpg")
            // Without a new PDF, an existing own_<id>.jpg is reused; with one, a cover is rendered
            // from its first page.
            keepCover = if (!placed && freshJpg.isFile) {
                "own_${saved.id}.jpg"
            } else {
                // When rendering fails, the posted value is kept.
                writeCover(context, dest, saved.id).ifBlank { keepCover }
            }
        }
        // A second post tells the server the local cover name. Its result is not checked, and the
        // row below stores keepCover anyway.
        if (keepCover != postedImage) postLibrary(context, saved.id, title, meta, cleanUrl, keepCover)
        remember(context, saved.id, saved.title, cleanUrl, "ok", dest.absolutePath, keepCover, meta)
        // The slot is counted only when a PDF was actually copied or downloaded.
        if (placed) noteOwnAttachSlot(context)
        // Returns the caller's title, while the row stores the server's title.
        return Kept(saved.id, title, dest.absolutePath, "ok", saved.existed)
    }

    /** Saves only the metadata of a library book; the PDF is not touched. */
    fun saveLibraryData(context: Context, id: Int, title: String, meta: Meta, url: String, image: String): Kept? {
        // Read first so that blank url and image arguments can fall back to the stored values.
        val existingRow = if (id > 0) query(
            database(context),
            "SELECT bookUrl, local_file, image FROM user_own_book WHERE server_id=?",
            arrayOf(id.toString())
        ).firstOrNull() else null

        // Example: url "" with a stored "phone:<hash>" keeps the stored key.
        val cleanUrl = url.trim().ifBlank { existingRow?.text("bookUrl").orEmpty() }
        val isNet = cleanUrl.startsWith("http://") || cleanUrl.startsWith("https://")
        val isPhone = cleanUrl.startsWith("phone:") || cleanUrl.startsWith("gdrive:")
        // Rows with another kind of key, or with none, give null before any post.
        if (!isNet && !isPhone) return null

        val existingFile = existingRow?.text("local_file").orEmpty()
        val existingImage = existingRow?.text("image").orEmpty()
        // A blank image keeps the stored cover value on the server as well.
        val postedImage = image.trim().ifBlank { existingImage }

        val saved = postLibrary(context, id, title, meta, cleanUrl, postedImage) ?: return null

        // Only "block" is treated as a refusal; any other status goes on to store an ok row.
        if (saved.status == "block") {
            File(context.filesDir, "own_${saved.id}.pdf").delete()
            File(context.filesDir, "book_photos/own_${saved.id}.jpg").delete()
            remember(context, saved.id, saved.title, cleanUrl, "block", "", "", meta)
            return saved
        }

        val dest = File(context.filesDir, "own_${saved.id}.pdf")
        // Prefers the fixed own_<id>.pdf; otherwise uses the stored path if it still exists;
        // otherwise "".
        val localFile = when {
            dest.isFile -> dest.absolutePath
            existingFile.takeIf { it.isNotBlank() && File(it).isFile } != null -> existingFile
            else -> ""
        }

        val freshJpg = File(context.filesDir, "book_photos/own_${saved.id}.jpg")
        // A web cover URL wins; otherwise a local own_<id>.jpg; otherwise the posted value.
        val keepCover = when {
            postedImage.startsWith("http://") || postedImage.startsWith("https://") -> postedImage
            freshJpg.isFile -> "own_${saved.id}.jpg"
            else -> postedImage
        }

        // A blank caller title falls back to the title the server stored.
        val finalTitle = title.ifBlank { saved.title }
        remember(context, saved.id, finalTitle, cleanUrl, "ok", localFile, keepCover, meta)

        return Kept(saved.id, finalTitle, localFile, "ok", saved.existed)
    }

    /** Saves a library book and always places its PDF, from the phone or from the web. */
    fun takePdf(context: Context, id: Int, title: String, meta: Meta, url: String, phonePdf: File?, image: String, onProgress: (Float) -> Unit = {}, onDetail: (Long, Long) -> Unit = { _, _ -> }, cancelled: () -> Boolean = { false }): Kept? {
        // Read so that blank url and image arguments can fall back to the stored values.
        val existingRow = if (id > 0) query(database(context), "SELECT bookUrl, image FROM user_own_book WHERE server_id=?", arrayOf(id.toString())).firstOrNull() else null
        val cleanUrl: String
        if (phonePdf != null) {
            if (!phonePdf.isFile || phonePdf.length() < 32L || phonePdf.length() > maxBytes) return null
            cleanUrl = "phone:${sha1(phonePdf)}"
        } else {
            val u = url.trim()
            cleanUrl = u.ifBlank { existingRow?.text("bookUrl").orEmpty() }
        }
        val isNet = cleanUrl.startsWith("http://") || cleanUrl.startsWith("https://")
        val isPhonePdf = cleanUrl.startsWith("phone:") || cleanUrl.startsWith("gdrive:")
        if (!isNet && !isPhonePdf) return null
        // Phone and drive keys are never probed, and neither are web URLs when a phone file is
        // given.
        if (isNet && phonePdf == null && !probe(cleanUrl).ok) return null
        if (id <= 0) attachGate(context, cleanUrl)?.let { return it }
        var postedImage = image.trim()
        if (postedImage.isBlank()) postedImage = existingRow?.text("image").orEmpty()
        // The first post keeps the given id.
        var saved: Kept? = postLibrary(context, id, title, meta, cleanUrl, postedImage)
        // On failure, phone books are retried as a new entry.
        if (saved == null) saved = postLibrary(context, if (isPhonePdf) 0 else id, title, meta, cleanUrl, postedImage)
        if (saved == null) return null
        // Unlike saveLibrary, statuses other than "block" return without writing any row.
        if (saved.status != "ok") {
            if (saved.status == "block") {
                File(context.filesDir, "own_${saved.id}.pdf").delete()
                File(context.filesDir, "book_photos/own_${saved.id}.jpg").delete()
                remember(context, saved.id, saved.title, cleanUrl, "block", "", "", meta)
            }
            return saved
        }
        val dest = File(context.filesDir, "own_${saved.id}.pdf")
        if (phonePdf != null) {
            if (phonePdf.absolutePath != dest.absolutePath) {
                onProgress(0.2f)
                if (cancelled()) return null
                // Uses placeFile here, so the copy gets its second attempt and the non-empty
                // check.
                if (!placeFile(phonePdf, dest)) return null
                onProgress(1f)
            }
        } else if (isNet) {
            // Same cache-then-copy order as saveLibrary, with onDetail passed through to the
            // download.
            val partial = File(context.cacheDir, "own_dl_${saved.id}.pdf")
            if (!download(cleanUrl, partial, onProgress, cancelled, onDetail)) {
                partial.delete()
                return null
            }
            partial.copyTo(dest, overwrite = true)
            partial.delete()
        }
        // Also covers keys other than web URLs without a phone file: they need own_<id>.pdf to
        // exist already.
        if (!dest.isFile) return null
        val freshJpg = File(context.filesDir, "book_photos/own_${saved.id}.jpg")
        // No cover is rendered here: an existing own_<id>.jpg wins, otherwise the posted value is
        // stored.
        val keepCover = if (freshJpg.isFile) "own_${saved.id}.jpg" else postedImage
        remember(context, saved.id, title.ifBlank { saved.title }, cleanUrl, "ok", dest.absolutePath, keepCover, meta)
        // The slot is counted on every successful call, even when the PDF was already in place.
        noteOwnAttachSlot(context)
        return Kept(saved.id, title.ifBlank { saved.title }, dest.absolutePath, "ok", saved.existed)
    }

    /** Replaces the cover of a saved book from a phone image, a web image or the book's first page. */
    fun takeCover(context: Context, id: Int, title: String, meta: Meta, bookUrl: String, coverUrl: String, phoneCover: File?, onProgress: (Float) -> Unit = {}, onDetail: (Long, Long) -> Unit = { _, _ -> }, cancelled: () -> Boolean = { false }): Kept? {
        // Works only on an existing positive id; the row supplies the URL and local path when they
        // are not given.
        if (id <= 0) return null
        val existingRow = query(database(context), "SELECT bookUrl, local_file FROM user_own_book WHERE server_id=?", arrayOf(id.toString())).firstOrNull()
        val cleanUrl = bookUrl.trim().ifBlank { existingRow?.text("bookUrl").orEmpty() }
        val localFile = existingRow?.text("local_file").orEmpty()
        // Order of preference: a picked phone image, then a web image URL, then the first page of
        // own_<id>.pdf.
        val cover = if (phoneCover != null && phoneCover.isFile) {
            onProgress(0.4f)
            writePickedCover(context, phoneCover, id)
        } else if (coverUrl.startsWith("http://") || coverUrl.startsWith("https://")) {
            // The cache file has no extension; writePickedCover decodes it by content.
            val partial = File(context.cacheDir, "own_cover_$id")
            if (!download(coverUrl, partial, onProgress, cancelled, onDetail)) { partial.delete(); return null }
            // The temporary file is deleted whether or not decoding worked.
            writePickedCover(context, partial, id).also { partial.delete() }
        } else {
            // Renders from the fixed own_<id>.pdf, not from local_file.
            val dest = File(context.filesDir, "own_$id.pdf")
            if (!dest.isFile) return null
            onProgress(0.5f)
            writeCover(context, dest, id)
        }
        // "" means no cover could be written, so nothing is posted.
        if (cover.isBlank()) return null
        // Sends the local cover name so the server stores it.
        val saved = postLibrary(context, id, title, meta, cleanUrl, cover) ?: return null
        if (saved.status == "block") {
            File(context.filesDir, "own_${saved.id}.pdf").delete()
            File(context.filesDir, "book_photos/own_${saved.id}.jpg").delete()
            remember(context, saved.id, saved.title, cleanUrl, "block", "", "", meta)
            return saved
        }
        // local_file is kept as it was; only the cover and metadata change.
        remember(context, saved.id, saved.title, cleanUrl, "ok", localFile, cover, meta)
        onProgress(1f)
        // existed is always false here, whatever the server replied.
        return Kept(saved.id, saved.title, localFile, "ok", false)
    }

    /** Puts a picked PDF back into the slot of own book [id] (the same PDF only). */
    fun addBook(context: Context, id: Int, source: File): Boolean = restorePhone(context, id, source)

    /** Deletes an own book's PDF from this phone; its entry stays listed. */
    fun delete(context: Context, entry: Entry): Boolean = deleteEntry(context, entry.id)

    /** Where the PDF of own book [id] is kept. */
    fun pdfFile(context: Context, id: Int): File = File(context.filesDir, "own_$id.pdf")

    /** Opens the payment screen of the nearest [LibraryPageHost] in the context chain. */
    fun askPayment(context: Context, id: Int = 0, title: String = "") {
        // Follows baseContext through the ContextWrapper chain. When no LibraryPageHost is found,
        // or its openDownloadPay is null, nothing happens.
        var ctx: Context = context
        while (ctx is ContextWrapper) {
            if (ctx is LibraryPageHost) { ctx.openDownloadPay?.invoke(ownUnlockBook()); return }
            ctx = ctx.baseContext
        }
    }

    /** Whether a book with this URL, or with the same SHA-1 from phone or drive, is already stored. */
    fun hasUrl(context: Context, url: String): Boolean {
        val clean = url.trim()
        if (clean.isBlank()) return false
        // An exact bookUrl match counts for any status, blocked rows included.
        if (query(database(context), "SELECT server_id FROM user_own_book WHERE bookUrl=? LIMIT 1", arrayOf(clean)).isNotEmpty()) return true
        // Only phone and drive keys get the cross-prefix check; other URLs end here with false.
        val sha1 = when {
            clean.startsWith("phone:") -> clean.removePrefix("phone:")
            clean.startsWith("gdrive:") -> clean.removePrefix("gdrive:")
            else -> return false
        }
        // The rest must be 40 hex digits, the length of a SHA-1 digest in hex, in either letter
        // case.
        if (!Regex("^[a-f0-9]{40}$", RegexOption.IGNORE_CASE).matches(sha1)) return false
        // Example: "gdrive:<hash>" finds a row stored as "phone:<hash>", since both name the same
        // content.
        return query(database(context), "SELECT server_id FROM user_own_book WHERE bookUrl=? OR bookUrl=? LIMIT 1", arrayOf("phone:$sha1", "gdrive:$sha1")).isNotEmpty()
    }

    /** Downloads the PDF of a saved web book again. */
    fun restoreWeb(context: Context, id: Int, onProgress: (Float) -> Unit = {}, onDetail: (Long, Long) -> Unit = { _, _ -> }, cancelled: () -> Boolean = { false }): Boolean {
        // Works only for ok rows whose key is a web URL; phone and drive keys give false.
        if (id <= 0) return false
        val row = query(database(context), "SELECT bookTitle_bn, bookUrl, image FROM user_own_book WHERE server_id=? AND status=?", arrayOf(id.toString(), "ok")).firstOrNull() ?: return false
        val url = row.text("bookUrl")
        if (!url.startsWith("http://") && !url.startsWith("https://")) return false
        val dest = File(context.filesDir, "own_$id.pdf")
        // Uses its own cache name, so it does not share a temporary file with saveLibrary or
        // takePdf for the same id.
        val partial = File(context.cacheDir, "own_back_$id.pdf")
        if (!download(url, partial, onProgress, cancelled, onDetail)) { partial.delete(); return false }
        // Copied with placeFile, so an existing own_<id>.pdf is replaced only after a full
        // download.
        if (!placeFile(partial, dest)) { partial.delete(); return false }
        partial.delete()
        val title = row.text("bookTitle_bn").ifBlank { "কিতাব" }
        // Stores the fixed path; meta is null, so metadata stays.
        remember(context, id, title, url, "ok", dest.absolutePath, row.text("image"))
        return dest.isFile
    }

    /** Renders the first PDF page into `book_photos/own_<id>.jpg`; returns its name or "". */
    private fun writeCover(context: Context, file: File, id: Int): String {
        // The cover name comes from the id alone, so each book has at most one rendered cover and
        // a new render overwrites it.
        val name = "own_$id.jpg"
        val dest = File(context.filesDir, "book_photos/$name")
        var pfd: ParcelFileDescriptor? = null
        var renderer: PdfRenderer? = null
        var page: PdfRenderer.Page? = null
        var result = ""
        try {
            dest.parentFile?.mkdirs()
            pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            renderer = PdfRenderer(pfd)
            // Only page 0 is rendered; openPage throws for a PDF with no pages, which gives "".
            page = renderer.openPage(0)
            val width = 240
            // Keeps the page's aspect ratio at 240 pixels wide. Example: a 595×842 page gives
            // 842×240/595 = 339.6, stored as 339. Both coerceAtLeast calls keep the sizes at least
            // 1.
            val height = (page.height.toFloat() * width / page.width.coerceAtLeast(1)).toInt().coerceAtLeast(1)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // A new ARGB bitmap starts transparent, and JPEG has no alpha, so a white fill stops
            // transparent areas from turning black.
            bitmap.eraseColor(Color.WHITE)
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            // JPEG quality 80; the stream is closed before the file is checked.
            FileOutputStream(dest).use { out -> bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out) }
            bitmap.recycle()
            if (dest.isFile) result = name
        } catch (error: Exception) {
            // Any other error leaves result "", so callers keep their previous cover value.
            if (error is CancellationException) throw error
        } finally {
            // Closed in reverse order of opening, each in runCatching, so one failing close does
            // not skip the others.
            runCatching { page?.close() }
            runCatching { renderer?.close() }
            runCatching { pfd?.close() }
        }
        return result
    }

    /** Scales a picked image into `book_photos/own_<id>.jpg`; returns its name or "". */
    private fun writePickedCover(context: Context, source: File, id: Int): String {
        // Writes to the same name as writeCover, so a picked image replaces a rendered cover.
        val name = "own_$id.jpg"
        val dest = File(context.filesDir, "book_photos/$name")
        return try {
            dest.parentFile?.mkdirs()
            // decodeFile gives null for files that are not images, which returns "".
            val bitmap = BitmapFactory.decodeFile(source.absolutePath) ?: return ""
            if (bitmap.width <= 0) { bitmap.recycle(); return "" }
            val width = 240
            // Example: 1200×1600 scales to 240×(1600×240/1200) = 240×320.
            val height = (bitmap.height.toFloat() * width / bitmap.width).toInt().coerceAtLeast(1)
            // Scaling is skipped when the image is already the target size.
            val scaled = if (bitmap.width == width && bitmap.height == height)
                bitmap else Bitmap.createScaledBitmap(bitmap, width, height, true)
            FileOutputStream(dest).use { out -> scaled.compress(Bitmap.CompressFormat.JPEG, 80, out) }
            // The original is recycled only when it is a different object from the scaled one, so
            // the same bitmap is never recycled twice.
            if (scaled !== bitmap) bitmap.recycle()
            scaled.recycle()
            if (dest.isFile) name else ""
        } catch (_: Exception) { "" }
    }

    /**
     * Reads the whole file in 8 KiB chunks, so large PDFs are never held in memory at once.
     */
    private fun sha1(file: File): String {
        val md = MessageDigest.getInstance("SHA-1")
        file.inputStream().use { input ->
            val buf = ByteArray(8192)
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                md.update(buf, 0, n)
            }
        }
        // `and 0xff` turns a negative byte such as -1 into 255, which prints "ff"; every byte
        // gives two lowercase digits, 40 characters in all.
        return md.digest().joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }

    /**
     * Every column is read as a string, with SQL NULL turned into "". Line parses numbers again
     * when asked.
     */
    private fun query(db: SQLiteDatabase, sql: String, args: Array<String>): List<Line> {
        val out = ArrayList<Line>()
        db.rawQuery(sql, args).use { c: Cursor ->
            val cols = c.columnNames
            // Column order is kept through LinkedHashMap, though callers only look values up by
            // name.
            while (c.moveToNext()) {
                val map = LinkedHashMap<String, String>()
                for (name in cols) map[name] = c.getString(c.getColumnIndexOrThrow(name)).orEmpty()
                out.add(Line(map))
            }
        }
        return out
    }

    /**
     * id 0 asks for a new entry; every field is sent as a string.
     */
    private fun postLibrary(context: Context, id: Int, title: String, meta: Meta, url: String, image: String): Kept? {
        val body = post(
            context, listOf(
                "action" to "saveUserOwnBook",
                "library" to "1",
                "id" to id.toString(),
                "url" to url,
                "title" to title,
                "writer" to meta.writer,
                "publisher" to meta.publisher,
                "categoryId" to meta.categoryId.toString(),
                "categoryName" to meta.categoryName,
                "bookLang" to meta.lang,
                "bookType" to meta.type,
                "image" to image,
                "isVolume" to meta.volume.toString(),
                "groupKey" to meta.groupKey,
                "isNote" to meta.note.toString(),
                "noteKey" to meta.noteKey.toString()
            )
        ) ?: return null
        // Any error reply becomes null, unlike reserve, so callers cannot tell a refusal from a
        // network failure.
        if (!body.optBoolean("ok")) return null
        val savedId = body.optInt("id")
        if (savedId <= 0) return null
        val storedTitle = body.optString("title").ifBlank { title.ifBlank { "কিতাব" } }
        val status = body.optString("status", "ok").lowercase(Locale.US)
        // A reply without a status counts as "ok", and the status is lowercased, matching reserve.
        return Kept(savedId, storedTitle, "", status, body.optBoolean("existed"))
    }

    private fun post(context: Context, fields: List<Pair<String, String>>): JSONObject? {
        // Every request carries the trimmed, lowercased email and the session token, which go
        // last.
        val email = com.prinetro.fununialibrary.ProfileManager(context).getProfile().first.orEmpty().trim().lowercase()
        // URLEncoder turns a space into "+". Example: title "a b" is sent as title=a+b.
        val data = (fields + listOf("email" to email, "sessionToken" to AccountSession.token(context))).joinToString("&") { (key, value) ->
            URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8")
        }
        // Created outside the try, so an error while opening the connection reaches the caller
        // instead of becoming null.
        val conn = (URL("https://server.example/student_api/api.php").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 20_000
            readTimeout = 30_000
            doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
        }
        return try {
            conn.outputStream.use { it.write(data.toByteArray(Charsets.UTF_8)) }
            // A non-2xx status gives null without reading the body.
            if (conn.responseCode !in 200..299) return null
            val text = conn.inputStream.use { it.readBytes() }.toString(Charsets.UTF_8)
            // Read only the JSON object, ignoring anything the server prints around it.
            val start = text.indexOf('{')
            // Example: a body of notice text followed by {"ok":true} gives the substring from the
            // first '{' to the last '}'.
            val end = text.lastIndexOf('}')
            if (start < 0 || end < start) return null
            JSONObject(text.substring(start, end + 1))
        } catch (error: Exception) {
            // Cancellation is rethrown; every other error, JSON parsing included, gives null.
            if (error is CancellationException) throw error
            null
        } finally {
            // Runs on every path, including the early return for a non-2xx status.
            conn.disconnect()
        }
    }

    /** One query result row; missing or null columns read as "" or 0. */
    private class Line(private val map: Map<String, String>) {
        /**
         * Example: a value of "12a" reads as 0 from int and long, and a column missing from the
         * query reads as "" from text.
         */
        fun text(name: String): String = map[name].orEmpty()
        fun int(name: String): Int = map[name]?.toIntOrNull() ?: 0
        fun long(name: String): Long = map[name]?.toLongOrNull() ?: 0L
    }
}

/** Free own-library attachments before the one-time payment. */
private const val OwnAttachFree = 20

/** True while the account data (attach count and payment) is not loaded for the signed-in account. */
internal fun ownAttachNeedsSync(context: Context): Boolean {
    val email = ProfileManager(context).getProfile().first.orEmpty().trim().lowercase()
    val synced = context.getSharedPreferences("download_quota", Context.MODE_PRIVATE).getString("synced_email", "").orEmpty()
    return email.isEmpty() || synced != email
}

/** True when attaching [url] would pass the free attachments of an account that has not paid. */
internal fun ownAttachNeedsPay(context: Context, url: String): Boolean {
    val quota = context.getSharedPreferences("download_quota", Context.MODE_PRIVATE)
    if (quota.getBoolean("own_attach_paid", false)) return false
    // A book already attached takes no new slot.
    if (UserOwnBook.hasUrl(context, url)) return false
    return quota.getInt("own_attach_count", 0) >= OwnAttachFree
}

/** Counts one more attachment in the loaded account data. */
internal fun noteOwnAttachSlot(context: Context) {
    val quota = context.getSharedPreferences("download_quota", Context.MODE_PRIVATE)
    quota.edit().putInt("own_attach_count", quota.getInt("own_attach_count", 0) + 1).apply()
}

/** The payment item that unlocks the own library (book id -3 on the payment page). */
internal fun ownUnlockBook(): Book = Book(
    bookId = -3,
    bookTitle_en = "Own library",
    bookTitle_bn = "নিজের লাইব্রেরি",
    bookTitle_ar = "المكتبة الخاصة",
    bookUrl = "",
    categoryId = 0,
)
