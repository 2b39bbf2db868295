/*
 * Keeps user-supplied pictures for book pages: each picture becomes a file in the app's private
 * page_image folder plus a row in the own_image table of page_image.db. A picture arrives through
 * keepUri, keepBitmap or keepLink, and each of these writes the file, sizes it with fitBounds,
 * takes a numbered title from nextSerialTitle and hands everything to store, which inserts the row
 * and returns a Clip. read turns rows back into Clips, and the rename, move, style, size and
 * delete calls act on a stored row id. Every write and most reads run inside synchronized(gate),
 * and each database access goes through database(), which also creates or upgrades the table.
 * probeLink only checks a link over HTTP and touches neither the folder nor the table.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.roundToInt

/**
 * The user's own images, placed on book pages. Rows live in their own table,
 * the picture files in the app's "page_image" folder.
 */
object PageImage {

    /** Size menu entry. [side] sizes the picture's long edge. */
    data class SizePreset(val id: String, val label: String, val side: Int)

    /**
     * Four entries, where side is the long edge in px and the same values appear as widths
     * elsewhere in this object.
     */
    val sizePresets: List<SizePreset> = listOf(
        SizePreset("s", "\u099b\u09cb\u099f (\u09e8\u09e6\u09e6)", 200),
        SizePreset("m", "\u09ae\u09be\u099d\u09be\u09b0\u09bf (\u09e9\u09e8\u09e6)", 320),
        SizePreset("l", "\u09ac\u09a1\u09bc (\u09ea\u09eb\u09e6)", 450),
        SizePreset("xl", "\u0986\u09b0\u0993 \u09ac\u09a1\u09bc (\u09ec\u09e6\u09e6)", 600)
    )

    /**
     * An unknown id such as "xxl" falls back to sizePresets[1], the "m" entry with side 320, which
     * matches the default sidePx of the keep calls.
     */
    fun presetOf(id: String): SizePreset =
        sizePresets.firstOrNull { it.id == id } ?: sizePresets[1]

    /** Fit a decoded picture into a [sidePx] box, keeping its real aspect. */
    fun fitBounds(file: File, sidePx: Int): Pair<Int, Int> {
        // The requested side is clamped first, so 1000 becomes 900 and 50 becomes 120.
        val side = sidePx.coerceIn(120, 900)
        // inJustDecodeBounds makes decodeFile read only the image header, so no pixel memory is
        // allocated and only outWidth and outHeight are filled in.
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, opts)
        val w = opts.outWidth
        val h = opts.outHeight
        // Example: a 4000x3000 file with side 320 gives 320 to 240, and the same file turned to
        // 3000x4000 gives 240 to 320. A 4000x100 strip gives a short edge of 8, which is raised to
        // 80. Non-positive sizes take the 3:2 branch, so 320 gives 320 to 213.
        return when {
            w > 0 && h > 0 -> if (w >= h) {
                side to (side * h.toFloat() / w).roundToInt().coerceIn(80, 900)
            } else {
                (side * w.toFloat() / h).roundToInt().coerceIn(80, 900) to side
            }
            else -> side to (side * 2 / 3).coerceIn(80, 900)      // unreadable -> 3:2
        }
    }

    /** One stored image. */
    data class Clip(
        val id: Long,
        val bookId: Int,
        val pageIndex: Int,
        val x: Float,
        val y: Float,
        val file: File,
        val title: String = "",
        val source: String = "file",      // file | camera | link
        val style: String = "plain",      // plain | round | frame
        val widthPx: Int = 320,           // presets: 200/320/450/600
        val heightPx: Int = 220
    )

    data class Spot(val page: Int, val x: Float, val y: Float)

    /**
     * Shared lock for this object's database work. It keeps each INSERT in store paired with its
     * last_insert_rowid query.
     */
    private val gate = Any()

    fun keepUri(
        context: Context,
        bookId: Int,
        page: Int,
        x: Float,
        y: Float,
        uri: Uri,
        source: String = "file",
        style: String = "plain",
        sidePx: Int = 320
    ): Clip? {
        /**
         * The file name comes only from the current millisecond time with a .jpg ending, whatever
         * the real format of the content.
         */
        val target = File(folder(context), "img" + System.currentTimeMillis() + ".jpg")
        return try {
            // If the resolver gives no stream, the call returns null before anything is written.
            val input = context.contentResolver.openInputStream(uri) ?: return null
            // Both streams are closed by use, even when the copy throws.
            input.use { stream -> target.outputStream().use { out -> stream.copyTo(out) } }
            // Same 12 MB cap as link downloads.
            if (!target.isFile || target.length() < 32L || target.length() > 12L * 1024 * 1024) {
                // A file under 32 bytes or over 12 * 1024 * 1024 = 12,582,912 bytes is removed, so
                // a rejected picture leaves no file behind.
                target.delete()
                null
            } else {
                val bounds = fitBounds(target, sidePx)
                store(context, bookId, page, x, y, target, nextSerialTitle(context, bookId), source, style, bounds.first, bounds.second)
            }
        } catch (exception: Exception) {
            // Any exception while copying, sizing or inserting removes the new file, so callers
            // get null for every failure.
            target.delete()
            null
        }
    }

    fun keepBitmap(
        context: Context,
        bookId: Int,
        page: Int,
        x: Float,
        y: Float,
        bitmap: Bitmap,
        source: String = "camera",
        style: String = "plain",
        sidePx: Int = 320
    ): Clip? {
        val target = File(folder(context), "img" + System.currentTimeMillis() + ".jpg")
        return try {
            // JPEG quality 90 on the 0-100 scale. compress returns false when encoding fails.
            val ok = target.outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) }
            // Unlike keepUri there is no upper size limit here, only the 32-byte minimum.
            if (!ok || !target.isFile || target.length() < 32L) {
                target.delete()
                null
            } else {
                val bounds = fitBounds(target, sidePx)
                store(context, bookId, page, x, y, target, nextSerialTitle(context, bookId), source, style, bounds.first, bounds.second)
            }
        } catch (exception: Exception) {
            target.delete()
            null
        }
    }

    /**
     * Downloads an http(s) image link into the image folder and stores it
     * together with its link. The local file name is generated, never derived
     * from the URL.
     */
    fun keepLink(
        context: Context,
        bookId: Int,
        page: Int,
        x: Float,
        y: Float,
        url: String,
        style: String = "plain",
        sidePx: Int = 320
    ): Clip? {
        val clean = url.trim()
        if (!clean.startsWith("http://") && !clean.startsWith("https://")) return null
        val target = File(folder(context), "img" + System.currentTimeMillis() + ".jpg")
        // Nothing is stored unless the download wrote a file of at least 32 bytes.
        if (!download(clean, target)) return null
        val bounds = fitBounds(target, sidePx)
        // The source is always "link", and the trimmed URL goes into the source_url column, which
        // the returned Clip does not carry.
        return store(context, bookId, page, x, y, target, nextSerialTitle(context, bookId), "link", style, bounds.first, bounds.second, sourceUrl = clean)
    }

    /**
     * A lightweight check whether an http(s) link points to an image: the
     * server's content type, falling back to the link's file extension.
     */
    fun probeLink(url: String): Boolean {
        val clean = url.trim()
        if (!clean.startsWith("http://") && !clean.startsWith("https://")) return false
        val byExtension = clean.substringBefore('?').substringBefore('#')
            .lowercase()
            .let { it.endsWith(".jpg") || it.endsWith(".jpeg") || it.endsWith(".png") ||
                it.endsWith(".webp") || it.endsWith(".gif") || it.endsWith(".bmp") }
        // HEAD first; if it gives no answer, try GET.
        val result = probeCheck(clean, byExtension, "HEAD") ?: probeCheck(clean, byExtension, "GET")
        // The result is null only when neither HEAD nor GET gave a verdict.
        if (result != null) return result
        // No answer at all: judge by the extension alone.
        return byExtension
    }

    /** One HTTP probe; `null` = no answer or a rejected HEAD, `true`/`false` = the verdict. */
    private fun probeCheck(clean: String, byExtension: Boolean, method: String): Boolean? {
        // A URL that cannot be parsed or opened counts as no answer, so the caller moves on to the
        // next method or to the extension.
        val connection = try { URL(clean).openConnection() as HttpURLConnection } catch (exception: Exception) { return null }
        connection.requestMethod = method
        connection.connectTimeout = 12000
        connection.readTimeout = 12000
        connection.instanceFollowRedirects = true
        connection.setRequestProperty("Accept", "image/*,*/*")
        return try {
            // Reading responseCode is what sends the request, and redirects are followed here.
            val status = connection.responseCode
            // 3xx counts as an answer, so a redirect that was not followed still yields a verdict.
            // A rejected HEAD gives null, so GET is tried next.
            if (status !in 200..399) return if (method == "HEAD") null else false
            // A missing content type becomes an empty string, which the next line counts as an
            // image. For example, "text/html" passes only when the link ends in an image
            // extension.
            val type = (connection.contentType ?: "").lowercase()
            type.startsWith("image/") || type.isBlank() ||
                type.startsWith("application/octet-stream") || byExtension
        } catch (exception: Exception) {
            // Network or IO failures give null, so a failed HEAD leads to a GET and a failed GET
            // leads back to the extension check.
            null
        } finally {
            // Runs on every path, including the early return for a bad status.
            connection.disconnect()
        }
    }

    fun rename(context: Context, clip: Clip, title: String) {
        // A Clip with id 0 or below was never stored, so this and the other update calls do
        // nothing for it.
        if (clip.id <= 0L) return
        synchronized(gate) {
            database(context).execSQL("UPDATE own_image SET title=? WHERE id=?", arrayOf(title, clip.id))
        }
    }

    /** Bangla label with the next serial number - for a freshly kept picture. */
    fun nextSerialTitle(context: Context, bookId: Int): String {
        // Reads every title of the book, renamed ones included, and takes the highest serial among
        // them.
        val used = query(database(context), "SELECT title FROM own_image WHERE book_id=?", arrayOf(bookId.toString()))
            .map { it.text("title") }
        var highest = 0
        // Matches the same prefix that this method writes, optional spaces, an optional hyphen or
        // en dash, then Western or Bangla digits.
        val pattern = Regex("ইমেজ\\s*[-–]?\\s*([0-9০-৯]+)")
        for (title in used) {
            val hit = pattern.find(title) ?: continue
            // Digit runs that do not fit in an Int are skipped rather than counted.
            val number = fromBanglaDigits(hit.groupValues[1]) ?: continue
            if (number > highest) highest = number
        }
        // Example: titles numbered 1 and 3 give 4, written in Bangla digits. Gaps are never
        // refilled, and a book with no matching title starts at 1.
        return "ইমেজ -" + toBanglaDigits(highest + 1)
    }

    fun move(context: Context, clip: Clip, x: Float, y: Float) {
        if (clip.id <= 0L) return
        synchronized(gate) {
            database(context).execSQL("UPDATE own_image SET x=?, y=? WHERE id=?", arrayOf(x, y, clip.id))
        }
    }

    fun updateStyle(context: Context, clip: Clip, style: String) {
        if (clip.id <= 0L) return
        // Any style other than round or frame is stored as plain.
        val safe = normalizeStyle(style)
        synchronized(gate) {
            database(context).execSQL("UPDATE own_image SET style=? WHERE id=?", arrayOf(safe, clip.id))
        }
    }

    fun updateBounds(context: Context, clip: Clip, widthPx: Int, heightPx: Int) {
        if (clip.id <= 0L) return
        // Same ranges as store, with width 120..900 and height 80..900. The width goes into the
        // size column.
        val width = widthPx.coerceIn(120, 900)
        val height = heightPx.coerceIn(80, 900)
        synchronized(gate) {
            database(context).execSQL(
                "UPDATE own_image SET size=?, height_px=? WHERE id=?",
                arrayOf(width.toFloat(), height.toFloat(), clip.id)
            )
        }
    }

    /** New size of the picture with row [id]. */
    fun update(context: Context, id: Long, widthPx: Int, heightPx: Int) {
        // Same write as updateBounds, but it takes a bare row id instead of a Clip.
        if (id <= 0L) return
        synchronized(gate) {
            database(context).execSQL(
                "UPDATE own_image SET size=?, height_px=? WHERE id=?",
                arrayOf(widthPx.coerceIn(120, 900).toFloat(), heightPx.coerceIn(80, 900).toFloat(), id)
            )
        }
    }

    /** [total images, how many books have any]. */
    fun liveStats(context: Context): Pair<Int, Int> = synchronized(gate) {
        // Both counts are taken under one lock hold. An empty table gives 0 to 0.
        val db = database(context)
        var total = 0
        db.rawQuery("SELECT COUNT(*) FROM own_image", null).use { cursor ->
            if (cursor.moveToFirst()) total = cursor.getInt(0)
        }
        var books = 0
        db.rawQuery("SELECT COUNT(DISTINCT book_id) FROM own_image", null).use { cursor ->
            if (cursor.moveToFirst()) books = cursor.getInt(0)
        }
        total to books
    }

    /** Per-book image counts: (book id, count). */
    fun bookCounts(context: Context): List<Pair<Int, Int>> = synchronized(gate) {
        // Sorted by book id. Books without pictures do not appear at all.
        val result = mutableListOf<Pair<Int, Int>>()
        database(context).rawQuery(
            "SELECT book_id, COUNT(*) AS c FROM own_image GROUP BY book_id ORDER BY book_id", null
        ).use { cursor ->
            while (cursor.moveToNext()) result += cursor.getInt(0) to cursor.getInt(1)
        }
        result
    }

    /** All of a book's pictures, in the order they were placed. */
    fun read(context: Context, bookId: Int): List<Clip> {
        // Book id 0, and negative ids that UserOwnBook.phoneOnlyBook does not accept, return an
        // empty list before the database is opened.
        if (bookId == 0 || (bookId < 0 && !UserOwnBook.phoneOnlyBook(bookId))) return emptyList()
        val db = database(context)                 // creates the table if needed
        val folder = folder(context)
        return synchronized(gate) {
            query(
                db,
                "SELECT id, page_index, x, y, file_name, title, source, style, size, height_px FROM own_image " +
                    "WHERE book_id=? ORDER BY id ASC",
                arrayOf(bookId.toString())
            ).map { row ->
                // `size` may hold a 0-1 ratio instead of px; normalizeWidth turns it into px.
                val widthPx = normalizeWidth(row.real("size"))
                // A stored height below 80, including 0 from an unreadable value, is replaced by
                // the 320:220 shape of the width. For example, width 450 gives 450 * 220 / 320 =
                // 309.375, which rounds to 309.
                val storedHeight = row.real("height_px")
                Clip(
                    id = row.long("id"),
                    bookId = bookId,
                    pageIndex = row.int("page_index"),
                    x = row.real("x"),
                    y = row.real("y"),
                    file = File(folder, row.text("file_name")),
                    title = row.text("title"),
                    source = row.text("source").ifBlank { "file" },
                    style = normalizeStyle(row.text("style")),
                    widthPx = widthPx,
                    heightPx = if (storedHeight >= 80f) storedHeight.toInt().coerceIn(80, 900) else (widthPx * 220f / 320f).roundToInt().coerceIn(80, 900)
                )
            }
        }
    }

    /** Remove one picture (row + file). */
    fun delete(context: Context, clip: Clip) {
        if (clip.id <= 0L) return
        // Called with the kind "image" and the book id before the row is removed.
        PdfToolPass.noteDelete(context, "image", clip.bookId)
        synchronized(gate) {
            // The row goes first, and the result of the file delete that follows is not checked.
            database(context).delete("own_image", "id=?", arrayOf(clip.id.toString()))
        }
        clip.file.delete()
    }

    // ---- one row, however it was kept (file, camera or link) ----------------------------
    private fun store(
        context: Context,
        bookId: Int,
        pageIndex: Int,
        x: Float,
        y: Float,
        file: File,
        title: String,
        source: String,
        style: String,
        widthPx: Int,
        heightPx: Int,
        sourceUrl: String = ""
    ): Clip {
        // Width and height are clamped to the same ranges as updateBounds, and orient is always
        // written as "landscape".
        val db = database(context)
        val safeStyle = normalizeStyle(style)
        val width = widthPx.coerceIn(120, 900)
        val height = heightPx.coerceIn(80, 900)
        val storedId = synchronized(gate) {
            db.execSQL(
                "INSERT INTO own_image " +
                    "(book_id, page_index, x, y, file_name, title, source, style, orient, size, height_px, source_url) " +
                    "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
                arrayOf(bookId, pageIndex, x, y, file.name, title, source, safeStyle, "landscape", width.toFloat(), height.toFloat(), sourceUrl)
            )
            // The rowid is read on the same db handle and under the same lock hold as the INSERT,
            // so it is the id of that row.
            query(db, "SELECT last_insert_rowid() AS id", emptyArray()).first().long("id")
        }
        // The Clip holds the clamped sizes and the normalized style, which are exactly what was
        // written.
        return Clip(storedId, bookId, pageIndex, x, y, file, title, source, safeStyle, width, height)
    }

    private fun normalizeStyle(raw: String): String = when (raw) {
        "round", "frame" -> raw
        else -> "plain"
    }

    // Values below 100 are read as a 0-1 ratio and mapped to the matching px
    // preset; anything bigger is real px.
    private fun normalizeWidth(raw: Float): Int = when {
        // Examples: 250 stays 250 px, 0.3 gives 200, 0.5 gives 320, 0.6 gives 450, and 0.9 gives
        // 600. A value such as 50, which is neither a ratio nor at least 100, also falls through
        // to 600.
        raw >= 100f -> raw.toInt().coerceIn(120, 900)
        raw < 0.4f -> 200
        raw < 0.55f -> 320
        raw < 0.75f -> 450
        else -> 600
    }

    // Streams the link into [dest], giving up above 12 MB.
    private fun download(url: String, dest: File): Boolean {
        // The timeouts are longer than the 12 s probe timeouts, at 20 s to connect and 45 s
        // between reads.
        val connection = try { URL(url).openConnection() as HttpURLConnection } catch (exception: Exception) { return false }
        connection.connectTimeout = 20000
        connection.readTimeout = 45000
        connection.instanceFollowRedirects = true
        try {
            // Any status outside 2xx returns false before the output file is opened.
            if (connection.responseCode !in 200..299) return false
            var total = 0L
            FileOutputStream(dest).use { out ->
                connection.inputStream.use { input ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        total += read
                        // The limit is checked before the chunk is written, so the chunk that
                        // crosses 12,582,912 bytes is never written, and the partial file is
                        // removed.
                        if (total > 12L * 1024 * 1024) {
                            dest.delete()
                            return false
                        }
                        out.write(buffer, 0, read)
                    }
                }
            }
            // Success also needs at least 32 bytes on disk.
            return dest.isFile && dest.length() >= 32L
        } catch (exception: Exception) {
            dest.delete()
            return false
        } finally {
            connection.disconnect()
        }
    }

    private fun folder(context: Context): File {
        val folder = File(context.filesDir, "page_image")
        // The folder sits under filesDir and is created on first use.
        if (!folder.isDirectory) folder.mkdirs()
        return folder
    }

    private fun database(context: Context): SQLiteDatabase {
        // A handle is opened on every call, and the CREATE and ALTER statements below run each
        // time.
        val db = context.openOrCreateDatabase("page_image.db", Context.MODE_PRIVATE, null)
        // The full current schema. On a table made by this statement every ALTER below fails and
        // is ignored.
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS own_image (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                book_id INTEGER NOT NULL,
                page_index INTEGER NOT NULL,
                x REAL NOT NULL,
                y REAL NOT NULL,
                file_name TEXT NOT NULL,
                title TEXT NOT NULL DEFAULT '',
                source TEXT NOT NULL DEFAULT 'file',
                style TEXT NOT NULL DEFAULT 'plain',
                orient TEXT NOT NULL DEFAULT 'landscape',
                size REAL NOT NULL DEFAULT 320,
                height_px REAL NOT NULL DEFAULT 220,
                source_url TEXT NOT NULL DEFAULT ''
            )"""
        )
        // Older tables get the newer columns; a failure means the column already exists.
        try { db.execSQL("ALTER TABLE own_image ADD COLUMN style TEXT NOT NULL DEFAULT 'plain'") } catch (e: Exception) { }
        try { db.execSQL("ALTER TABLE own_image ADD COLUMN orient TEXT NOT NULL DEFAULT 'landscape'") } catch (e: Exception) { }
        try { db.execSQL("ALTER TABLE own_image ADD COLUMN size REAL NOT NULL DEFAULT 320") } catch (e: Exception) { }
        try { db.execSQL("ALTER TABLE own_image ADD COLUMN height_px REAL NOT NULL DEFAULT 220") } catch (e: Exception) { }
        // The link a picture was downloaded from.
        try { db.execSQL("ALTER TABLE own_image ADD COLUMN source_url TEXT NOT NULL DEFAULT ''") } catch (e: Exception) { }
        // The returned handle is not closed here.
        return db
    }

    private fun toBanglaDigits(value: Int): String {
        val digits = charArrayOf('০', '১', '২', '৩', '৪', '৫', '৬', '৭', '৮', '৯')
        // Only the digits are mapped, so 12 gives "১২" and a minus sign would be kept as it is.
        return buildString { for (c in value.toString()) append(if (c in '0'..'9') digits[c - '0'] else c) }
    }

    private fun fromBanglaDigits(raw: String): Int? {
        val mapped = buildString {
            // Bangla and Western digits can be mixed, so "১2" gives "12". Any other character
            // makes the whole function return null.
            for (c in raw) when (c) {
                in '০'..'৯' -> append('0' + (c - '০'))
                in '0'..'9' -> append(c)
                else -> return null
            }
        }
        // An empty string or a number beyond Int range gives null.
        return mapped.toIntOrNull()
    }

    private fun query(db: SQLiteDatabase, sql: String, args: Array<String>): List<Row> {
        val result = mutableListOf<Row>()
        db.rawQuery(sql, args).use { cursor ->
            while (cursor.moveToNext()) {
                val map = LinkedHashMap<String, String>()
                // Every column is read as text, and SQL NULL becomes an empty string.
                for (i in 0 until cursor.columnCount) map[cursor.getColumnName(i)] = cursor.getString(i) ?: ""
                result += Row(map)
            }
        }
        return result
    }

    /**
     * Missing or unparsable values read as "", 0 or 0f. An unreadable size therefore reaches
     * normalizeWidth as 0 and becomes 200.
     */
    private class Row(private val values: Map<String, String>) {
        fun text(name: String): String = values[name] ?: ""
        fun int(name: String): Int = text(name).toIntOrNull() ?: 0
        fun long(name: String): Long = text(name).toLongOrNull() ?: 0L
        fun real(name: String): Float = text(name).toFloatOrNull() ?: 0f
    }
}
