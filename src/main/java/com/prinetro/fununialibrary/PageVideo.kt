package com.prinetro.fununialibrary

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * The user's own video clips on book pages: rows in page_video.db (table own_video), copied,
 * recorded or downloaded files in the app's "page_video" folder.
 * Kinds: youtube (played inside the page), ytbrowser and mp4browser (opened in the browser),
 * mp4 (a downloaded mp4 link) and file (a phone video or a camera recording).
 */
object PageVideo {

    /**
     * One stored clip; x and y are fractions of the page. [target] is the YouTube video id, the
     * web address, or the local file path, by [kind].
     */
    data class Clip(
        val id: Long,
        val bookId: Int,
        val pageIndex: Int,
        val x: Float,
        val y: Float,
        val kind: String,
        val target: String,
        val title: String = "",
        val locked: Boolean = false
    )

    data class Spot(val page: Int, val x: Float, val y: Float)

    /** Downloads of mp4 links above this size are given up (the toast says 40 MB). */
    private const val MAX_MP4 = 40L * 1024 * 1024

    private val gate = Any()

    /** Stores a YouTube or browser link; null when the link does not fit the kind. */
    fun saveLink(context: Context, bookId: Int, page: Int, x: Float, y: Float, kind: String, url: String, typed: String): Clip? {
        val clean = url.trim()
        val target = when (kind) {
            "youtube", "ytbrowser" -> youtubeId(clean) ?: return null
            "mp4browser" -> if (clean.startsWith("http://") || clean.startsWith("https://")) clean else return null
            else -> return null
        }
        return store(context, bookId, page, x, y, kind, target, typed.trim())
    }

    /** Keeps a phone or camera video [file] (already in the video folder) as a clip. */
    fun keepNamed(context: Context, bookId: Int, page: Int, x: Float, y: Float, file: File, name: String): Clip? {
        if (!file.isFile || file.length() == 0L) return null
        val kept = if (file.parentFile == folder(context)) file
            else File(folder(context), "vid" + System.currentTimeMillis() + "." + file.extension.ifBlank { "mp4" })
                .also { if (!file.renameTo(it)) file.copyTo(it, overwrite = true) }
        return store(context, bookId, page, x, y, "file", kept.absolutePath, name.trim())
            ?: run { kept.delete(); null }
    }

    /** Copies a picked phone video into the video folder; null when nothing could be read. */
    fun copyIn(context: Context, uri: Uri): File? {
        val type = context.contentResolver.getType(uri).orEmpty()
        val ext = type.substringAfter("video/", "").ifBlank { "mp4" }.take(5)
        val target = File(folder(context), "vid" + System.currentTimeMillis() + "." + ext)
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { stream -> target.outputStream().use { out -> stream.copyTo(out) } }
            if (target.length() == 0L) { target.delete(); null } else target
        } catch (e: Exception) {
            target.delete()
            null
        }
    }

    /** Size in bytes of an mp4 link (HEAD), 0 when unknown, -1 when it is no usable link. */
    fun probeMp4(url: String): Long {
        val clean = url.trim()
        if (!clean.startsWith("http://") && !clean.startsWith("https://")) return -1L
        return try {
            val connection = URL(clean).openConnection() as HttpURLConnection
            connection.requestMethod = "HEAD"
            connection.connectTimeout = 12000
            connection.readTimeout = 12000
            connection.instanceFollowRedirects = true
            try {
                if (connection.responseCode !in 200..299) -1L else connection.contentLengthLong.coerceAtLeast(0L)
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            -1L
        }
    }

    /**
     * Downloads an mp4 link (up to 40 MB) into the video folder and keeps it as an "mp4" clip.
     * [progress] gets 0..1 while the body arrives.
     */
    fun fetchMp4(context: Context, bookId: Int, page: Int, x: Float, y: Float, url: String, typed: String, progress: (Double) -> Unit): Clip? {
        val clean = url.trim()
        if (!clean.startsWith("http://") && !clean.startsWith("https://")) return null
        val target = File(folder(context), "mp4" + System.currentTimeMillis() + ".mp4")
        return try {
            val connection = URL(clean).openConnection() as HttpURLConnection
            connection.connectTimeout = 20000
            connection.readTimeout = 45000
            connection.instanceFollowRedirects = true
            try {
                if (connection.responseCode !in 200..299) return null
                val length = connection.contentLengthLong
                if (length > MAX_MP4) return null
                var total = 0L
                connection.inputStream.use { input ->
                    target.outputStream().use { out ->
                        val buffer = ByteArray(16384)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            total += read
                            if (total > MAX_MP4) {
                                out.close()
                                target.delete()
                                return null
                            }
                            out.write(buffer, 0, read)
                            if (length > 0) progress(total.toDouble() / length)
                        }
                    }
                }
            } finally {
                connection.disconnect()
            }
            if (target.length() == 0L) { target.delete(); return null }
            progress(1.0)
            store(context, bookId, page, x, y, "mp4", target.absolutePath, typed.trim()) ?: run { target.delete(); null }
        } catch (e: Exception) {
            target.delete()
            null
        }
    }

    fun move(context: Context, clip: Clip, x: Float, y: Float) {
        if (clip.id <= 0L || clip.locked) return
        synchronized(gate) {
            database(context).execSQL("UPDATE own_video SET x=?, y=? WHERE id=?", arrayOf(x, y, clip.id))
        }
    }

    /** Removes one clip (row, and its file when it has one) and tells the tool pass. */
    fun delete(context: Context, clip: Clip) {
        if (clip.id <= 0L || clip.locked) return
        PdfToolPass.noteDelete(context, "video", clip.bookId)
        synchronized(gate) {
            database(context).delete("own_video", "id=?", arrayOf(clip.id.toString()))
        }
        if (clip.kind == "file" || clip.kind == "mp4") File(clip.target).delete()
    }

    /** All of a book's clips, in the order they were placed. */
    fun read(context: Context, bookId: Int): List<Clip> {
        if (bookId == 0 || (bookId < 0 && !UserOwnBook.phoneOnlyBook(bookId))) return emptyList()
        return synchronized(gate) {
            val result = mutableListOf<Clip>()
            database(context).rawQuery(
                "SELECT id, page_index, x, y, kind, target, title FROM own_video WHERE book_id=? ORDER BY id ASC",
                arrayOf(bookId.toString())
            ).use { c ->
                while (c.moveToNext()) {
                    result += Clip(c.getLong(0), bookId, c.getInt(1), c.getFloat(2), c.getFloat(3),
                        c.getString(4) ?: "", c.getString(5) ?: "", c.getString(6) ?: "")
                }
            }
            result
        }
    }

    /** [total clips, how many books have any]. */
    fun liveStats(context: Context): Pair<Int, Int> = synchronized(gate) {
        database(context).rawQuery("SELECT COUNT(*), COUNT(DISTINCT book_id) FROM own_video", null).use { c ->
            if (c.moveToFirst()) c.getInt(0) to c.getInt(1) else 0 to 0
        }
    }

    /** Per-book clip counts: (book id, count). */
    fun bookCounts(context: Context): List<Pair<Int, Int>> = synchronized(gate) {
        val result = mutableListOf<Pair<Int, Int>>()
        database(context).rawQuery(
            "SELECT book_id, COUNT(*) FROM own_video GROUP BY book_id ORDER BY book_id", null
        ).use { c -> while (c.moveToNext()) result += c.getInt(0) to c.getInt(1) }
        result
    }

    /**
     * Clips are kept only on this phone (the server holds no video clips), so a downloaded book
     * has nothing to pull here.
     */
    fun syncBooks(context: Context, bookIds: Collection<Int>) = Unit

    /** The 11-character video id of a YouTube link (watch, youtu.be, shorts, embed) or a bare id. */
    private fun youtubeId(url: String): String? {
        val s = url.trim()
        Regex("^[A-Za-z0-9_-]{11}$").find(s)?.let { return it.value }
        val patterns = listOf(
            Regex("[?&]v=([A-Za-z0-9_-]{11})"),
            Regex("youtu\\.be/([A-Za-z0-9_-]{11})"),
            Regex("youtube(?:-nocookie)?\\.com/(?:shorts|embed|live|v)/([A-Za-z0-9_-]{11})")
        )
        if (!s.contains("youtu")) return null
        for (p in patterns) p.find(s)?.let { return it.groupValues[1] }
        return null
    }

    private fun store(context: Context, bookId: Int, page: Int, x: Float, y: Float, kind: String, target: String, title: String): Clip? {
        if ((bookId <= 0 && !UserOwnBook.phoneOnlyBook(bookId)) || page < 0) return null
        val db = database(context)
        val id = synchronized(gate) {
            db.execSQL(
                "INSERT INTO own_video (book_id, page_index, x, y, kind, target, duration_ms, file_name, title) VALUES (?,?,?,?,?,?,?,?,?)",
                arrayOf(bookId, page, x, y, kind, target, 0, if (kind == "file" || kind == "mp4") File(target).name else "", title)
            )
            db.rawQuery("SELECT last_insert_rowid()", null).use { c -> if (c.moveToFirst()) c.getLong(0) else 0L }
        }
        if (id <= 0L) return null
        return Clip(id, bookId, page, x, y, kind, target, title)
    }

    private fun folder(context: Context): File {
        val folder = File(context.filesDir, "page_video")
        if (!folder.isDirectory) folder.mkdirs()
        return folder
    }

    private fun database(context: Context): SQLiteDatabase {
        val db = context.openOrCreateDatabase("page_video.db", Context.MODE_PRIVATE, null)
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS own_video (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                book_id INTEGER NOT NULL,
                page_index INTEGER NOT NULL,
                x REAL NOT NULL,
                y REAL NOT NULL,
                kind TEXT NOT NULL,
                target TEXT NOT NULL,
                duration_ms INTEGER NOT NULL,
                file_name TEXT NOT NULL,
                title TEXT NOT NULL DEFAULT ''
            )"""
        )
        // a table a backup restore made has no title yet
        runCatching { db.execSQL("ALTER TABLE own_video ADD COLUMN title TEXT NOT NULL DEFAULT ''") }
        return db
    }
}
