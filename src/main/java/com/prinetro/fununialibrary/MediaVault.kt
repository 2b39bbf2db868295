/*
 * Backs up the app's own audio, video and picture recordings (the files in the page_audio,
 * page_video and page_image folders plus the rows of the matching own_ tables) into one encrypted
 * file in a document folder the user picks, and restores them. Export runs buildZip to pack a
 * manifest, the files and JSON row dumps, then seals the zip with AES-GCM under a key hashed from
 * the stored email; writeVault then replaces any earlier vault file in the folder. Import goes the
 * other way through readVault, open and unpackZip. The PREFS preferences hold the folder URI and
 * the kinds chosen last time. Date-range variants filter files by last-modified time, and a range
 * recorded in the manifest makes a restore merge rows instead of replacing them.
 */
package com.prinetro.fununialibrary

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.DocumentsContract
import android.util.Base64
import com.prinetro.fununialibrary.data.AppDatabase
import com.prinetro.fununialibrary.data.Book
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

/**
 * Copies the user's own audio / video / picture recordings into a single file in a
 * folder the user chooses, so they can be restored on another phone.
 *
 * The whole export is sealed (AES-256-GCM) with a key derived from the account
 * email, so the contents cannot be read without that account. The same account
 * can restore it on another phone.
 */
object MediaVault {

    /**
     * Name of the preferences file that holds both the export folder URI and the last chosen
     * kinds.
     */
    const val PREFS = "media_vault"
    const val KEY_TREE_URI = "tree_uri"
    /**
     * Display name the vault is written under and searched for in the chosen folder; writeVault
     * and readVault both match it exactly.
     */
    const val VAULT_FILE = "fununia_media.vault"

    // Mixed into the key derived from the account email, so the key is not the
    // bare email itself.
    private val pepper = "REPLACE_WITH_VAULT_PEPPER".toByteArray(Charsets.UTF_8)

    // ---------------------------------------------------------------- export folder

    fun folderUri(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TREE_URI, "") ?: ""

    /**
     * Text to show for the chosen folder. It is the unset string resource when nothing is stored.
     * Otherwise it is the folder's display name from the provider, or the raw stored URI string
     * when that name is blank, null or the lookup throws.
     */
    fun folderLabel(context: Context): String {
        val stored = folderUri(context)
        if (stored.isBlank()) return context.getString(R.string.dbupdate_folder_unset)
        return try {
            val uri = Uri.parse(stored)
            queryTreeName(context, uri)?.ifBlank { stored } ?: stored
        } catch (_: Exception) { stored }
    }

    /**
     * Takes a lasting read and write grant on the picked tree first and stores the URI only if
     * that succeeds. Any exception gives false and leaves the old setting in place.
     */
    fun setFolderUri(context: Context, uri: Uri): Boolean {
        return try {
            context.contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(KEY_TREE_URI, uri.toString()).apply()
            true
        } catch (_: Exception) { false }
    }

    // ---------------------------------------------------------------- per-kind choice

    /** Remembers the kinds chosen in the last export, so they come up pre-ticked next time. */
    fun rememberExports(context: Context, audio: Boolean, video: Boolean, image: Boolean) {
        // exportSelected calls this only after the vault has been written, so a failed export
        // keeps the previous choice.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean("export_audio", audio)
            .putBoolean("export_video", video)
            .putBoolean("export_image", image)
            .apply()
    }

    /** Order: Audio, Video, Picture. */
    fun chosenExports(context: Context): Triple<Boolean, Boolean, Boolean> {
        // Every kind defaults to ticked when no export has been remembered yet.
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return Triple(
            p.getBoolean("export_audio", true),
            p.getBoolean("export_video", true),
            p.getBoolean("export_image", true)
        )
    }

    /** Record count and file size for each kind of own recording on the phone. */
    fun kindRows(context: Context): List<KindRow> {
        // Each count comes from the kind's table and each size from the files in its folder, so
        // the two can disagree when rows or files are missing. mediaDir also creates any folder
        // that does not exist yet.
        val audioDir = mediaDir(context, "page_audio")
        val videoDir = mediaDir(context, "page_video")
        val imageDir = mediaDir(context, "page_image")
        return listOf(
            KindRow("audio", "\u0985\u09a1\u09bf\u0993", countOwn(context, "page_audio.db", "own_audio"), dirBytes(audioDir)),
            KindRow("video", "\u09ad\u09bf\u09a1\u09bf\u0993", countOwn(context, "page_video.db", "own_video"), dirBytes(videoDir)),
            KindRow("image", "\u0987\u09ae\u09c7\u099c", countOwn(context, "page_image.db", "own_image"), dirBytes(imageDir))
        )
    }

    /** Human-readable size in bytes, KB or MB (Bengali unit labels). */
    fun formatSize(bytes: Long): String {
        // Below 1024 the exact byte count is shown. Locale.US keeps the decimal point a dot
        // whatever the phone's locale. Example: 1536 gives kb 1.5 and the KB form with one
        // decimal; 3145728 gives kb 3072, which divides to 3.00 in the MB form.
        if (bytes < 1024L) return "$bytes \u09ac\u09be\u0987\u099f"
        val kb = bytes / 1024.0
        if (kb < 1024.0) return String.format(Locale.US, "%.1f \u0995\u09c7\u09ac\u09bf", kb)
        return String.format(Locale.US, "%.2f \u098f\u09ae\u09ac\u09bf", kb / 1024.0)
    }

    /** One row per kind — audio, video or picture recordings, separately. */
    data class KindRow(
        val id: String,
        val labelBn: String,
        val count: Int,
        val bytes: Long
    )

    /** One book's contribution to a date-range slice of the local files. */
    data class RangeBookHit(
        val bookId: Int,
        val title: String,
        val count: Int,
        /** Locally stored book file, if any. */
        val file: java.io.File?
    )

    /**
     * One kind's slice for a date range. [count] counts actual recording rows
     * (audio lines, video clips, …) when known; [bookCount] is how many
     * distinct books those fall in. [bytes] is the total file size.
     */
    data class RangeKindStat(
        val kind: String,
        val count: Int,
        val bookCount: Int,
        val bytes: Long
    )

    /**
     * Per-kind slice counts: how many own audio / video / picture records have a
     * phone file modified inside [fromMs, toMs] (inclusive, both ends optional).
     * Orphan rows (file already deleted) won't count.
     */
    fun rangeKindStats(
        context: Context,
        selected: Set<String>,
        fromMsInclusive: Long?,
        toMsInclusive: Long?
    ): List<RangeKindStat> {
        /**
         * Kinds are reported in audio, video, image order and only when selected; any other names
         * in selected are ignored.
         */
        return listOf("audio", "video", "image").filter { it in selected }.map { kind ->
            val files = filesInRange(context, kind, fromMsInclusive, toMsInclusive)
            // The names feed the row lookup, and the bytes are summed over the in-range files.
            // These are the same non-empty files a ranged export would pack.
            val names = files.mapTo(HashSet<String>()) { it.name }
            val bytes = files.sumOf { it.length() }
            // Count actual recording rows in range, not just touched books; fall
            // back to the file count when no rows match.
            val perBook = bookIdsForFiles(context, kind, names)
            // Example: in-range files used by two rows of book 5 and one row of book 7 give
            // perBook {5:2, 7:1}, so count is 3 and bookCount is 2. With no matching rows,
            // bookCount is 0.
            val recorded = perBook.values.sum()
            val rows = if (recorded > 0) recorded else names.size
            RangeKindStat(kind, rows, perBook.size, bytes)
        }
    }

    /** Books + per-book record counts for one kind inside a date range (offline). */
    suspend fun rangeBooks(
        context: Context,
        kind: String,
        fromMsInclusive: Long?,
        toMsInclusive: Long?
    ): List<RangeBookHit> {
        // Uses the same file filter as rangeKindStats, so the books listed here agree with its
        // counts.
        val names = filesInRange(context, kind, fromMsInclusive, toMsInclusive)
            .mapTo(HashSet<String>()) { it.name }
        val bookIds = bookIdsForFiles(context, kind, names)
        if (bookIds.isEmpty()) return emptyList()
        // Only positive ids are looked up in the catalog database; other ids get their titles
        // through resolveBookTitle without it. A failing lookup just leaves the map empty, so
        // titles fall back.
        val catalogIds = bookIds.keys.filter { it > 0 }
        val books: Map<Int, Book> = if (catalogIds.isEmpty()) emptyMap() else try {
            AppDatabase.getDatabase(context).libraryDao().getBooksByIds(catalogIds).associateBy { it.bookId }
        } catch (_: Throwable) { emptyMap() }
        // The title language comes from the app_settings preference db_lang and defaults to bn.
        val lang = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            .getString("db_lang", "bn") ?: "bn"
        // Books come out in ascending id order. Each has its matching row count and the locally
        // stored book file, if UserOwnBook has one.
        return bookIds.entries.sortedBy { it.key }.map { (bookId, count) ->
            RangeBookHit(
                bookId = bookId,
                title = resolveBookTitle(context, bookId, books, lang),
                count = count,
                file = UserOwnBook.storedFile(context, bookId)
            )
        }
    }

    private fun filesInRange(
        context: Context,
        kind: String,
        fromMsInclusive: Long?,
        toMsInclusive: Long?
    ): List<java.io.File> {
        // Unknown kinds give an empty list rather than an error.
        val dir = when (kind) {
            "audio" -> mediaDir(context, "page_audio")
            "video" -> mediaDir(context, "page_video")
            "image" -> mediaDir(context, "page_image")
            else -> return emptyList()
        }
        if (!dir.isDirectory) return emptyList()
        val files = dir.listFiles() ?: return emptyList()
        // Only non-empty regular files at the top of the folder count. Both bounds are inclusive
        // and a null bound is open. Example: from 1000 and to 2000 keep a file modified at 2000
        // and drop one modified at 2001.
        return files.filter {
            if (!it.isFile || it.length() <= 0L) return@filter false
            val m = it.lastModified()
            (fromMsInclusive == null || m >= fromMsInclusive) &&
                (toMsInclusive == null || m <= toMsInclusive)
        }
    }

    /**
     * Maps each book id to the number of table rows whose file_name is in names, in first-seen
     * order. A missing table or any query error gives an empty map, and openOrCreateDatabase
     * creates the database file if it is absent.
     */
    private fun bookIdsForFiles(
        context: Context,
        kind: String,
        names: Set<String>
    ): Map<Int, Int> {
        if (names.isEmpty()) return emptyMap()
        val (dbFile, table) = when (kind) {
            "audio" -> "page_audio.db" to "own_audio"
            "video" -> "page_video.db" to "own_video"
            "image" -> "page_image.db" to "own_image"
            else -> return emptyMap()
        }
        val out = LinkedHashMap<Int, Int>()
        return try {
            context.applicationContext.openOrCreateDatabase(dbFile, Context.MODE_PRIVATE, null).use { db ->
                db.rawQuery("SELECT book_id, file_name FROM $table", null).use { c ->
                    val bi = c.getColumnIndex("book_id")
                    val fi = c.getColumnIndex("file_name")
                    while (c.moveToNext()) {
                        val fn = if (fi >= 0) c.getString(fi) ?: "" else ""
                        // Rows with a blank file name, or with a file outside the set, are
                        // skipped, so rows whose file was deleted never count.
                        if (fn.isBlank() || !names.contains(fn)) continue
                        val book = c.getInt(bi)
                        out[book] = (out[book] ?: 0) + 1
                    }
                }
            }
            out
        } catch (_: Exception) {
            emptyMap()
        }
    }

    /**
     * Back up the chosen recordings into the export folder.
     *
     * The result is sealed before it's written, so the file in the folder is never
     * readable without the key derived from the account email.
     */
    fun exportSelected(context: Context, selected: Set<String>): ExportResult {
        // A missing folder is reported before any sealing work is done.
        val tree = folderUri(context)
        if (tree.isBlank()) return ExportResult.NoFolder
        return when (val sealed = sealedExport(context, selected)) {
            is SealedExportResult.Ok -> {
                val uri = Uri.parse(tree)
                // A null URI from writeVault means the vault could not be created or written. The
                // remembered kinds change only after a successful write.
                if (writeVault(context, uri, sealed.bytes) != null) {
                    rememberExports(
                        context,
                        selected.contains("audio"),
                        selected.contains("video"),
                        selected.contains("image")
                    )
                    // bytes is the sealed size that was written. kinds is the size of selected,
                    // not the number of kinds that had data.
                    ExportResult.Ok(sealed.bytes.size.toLong(), sealed.kinds)
                } else {
                    ExportResult.Failed
                }
            }
            SealedExportResult.NeedLogin -> ExportResult.NeedLogin
            SealedExportResult.NoneSelected -> ExportResult.NoneSelected
            // With no date range, this case means none of the chosen kinds had a file or a row,
            // and it is reported as a plain failure.
            SealedExportResult.EmptyInRange -> ExportResult.Failed
            SealedExportResult.Failed -> ExportResult.Failed
        }
    }

    /** Sealed backup bytes — same format as [exportSelected]. */
    fun sealedExport(
        context: Context,
        selected: Set<String>,
        fromMsInclusive: Long? = null,
        toMsInclusive: Long? = null
    ): SealedExportResult {
        // The login check comes before the selection check, so a logged-out user gets NeedLogin
        // even with nothing selected.
        val email = userEmail(context)
        if (email.isEmpty()) return SealedExportResult.NeedLogin
        if (selected.isEmpty()) return SealedExportResult.NoneSelected
        return try {
            // buildZip returns null when no file and no row matched, which becomes EmptyInRange.
            // Exceptions while zipping or sealing become Failed.
            val zip = buildZip(context, selected, email, fromMsInclusive, toMsInclusive)
                ?: return SealedExportResult.EmptyInRange
            if (zip.isEmpty()) return SealedExportResult.Failed
            SealedExportResult.Ok(seal(zip, email), selected.size)
        } catch (_: Exception) {
            SealedExportResult.Failed
        }
    }

    /** Pull a previously exported backup from the folder (same account only). */
    fun importIfPossible(context: Context): Boolean {
        // Needs both a usable email and a chosen folder, and restores every kind. It returns false
        // when no vault file is found or anything throws.
        val email = userEmail(context)
        if (email.isEmpty()) return false
        val tree = folderUri(context)
        if (tree.isBlank()) return false
        return try {
            val sealed = readVault(context, Uri.parse(tree)) ?: return false
            importSealed(context, sealed, null)
        } catch (_: Exception) { false }
    }

    /** Restore from already-fetched backup bytes. */
    fun importSealed(context: Context, sealed: ByteArray, selected: Set<String>?): Boolean {
        // The key comes from the current account's email, so a backup sealed under another email
        // fails open's tag check and this returns false.
        val email = userEmail(context)
        if (email.isEmpty()) return false
        return try {
            val zip = open(sealed, email) ?: return false
            // unpackZip writes files as it reads them, so if it throws partway the files written
            // so far stay even though false is returned.
            unpackZip(context, zip, selected)
            true
        } catch (_: Exception) { false }
    }

    /** Summarizes the books inside a backup without restoring it. */
    suspend fun peekSealed(context: Context, sealed: ByteArray): VaultSummary? {
        // Decrypts the same way as importSealed but only reads the JSON row dumps to build counts;
        // nothing is written.
        val email = userEmail(context)
        if (email.isEmpty()) return null
        return try {
            val zip = open(sealed, email) ?: return null
            summarizeZip(context, zip)
        } catch (_: Exception) { null }
    }

    /**
     * Every entry is read fully into memory, media files included, although only the three JSON
     * dumps are parsed.
     */
    private suspend fun summarizeZip(context: Context, zip: ByteArray): VaultSummary {
        var audio = 0
        var video = 0
        var image = 0
        val perBook = mutableMapOf<String, MutableMap<Int, Int>>("audio" to mutableMapOf(), "video" to mutableMapOf(), "image" to mutableMapOf())
        ZipInputStream(zip.inputStream().buffered()).use { zin ->
            while (true) {
                val entry = zin.nextEntry ?: break
                if (!entry.isDirectory) {
                    val name = entry.name
                    val bytes = zin.readBytes()
                    val kind = when (name) {
                        "audio/own_audio.json" -> "audio"
                        "video/own_video.json" -> "video"
                        "image/own_image.json" -> "image"
                        else -> null
                    }
                    if (kind != null) {
                        // A dump that does not parse as a JSON array is ignored, leaving that
                        // kind's count at 0.
                        val rows = try {
                            JSONArray(bytes.toString(Charsets.UTF_8))
                        } catch (_: Throwable) { null }
                        if (rows != null) {
                            // Kind totals are the array lengths. Per-book counts skip rows whose
                            // book_id is 0 or missing, since optInt gives 0 in that case, so a
                            // total can exceed the sum of its book counts.
                            when (kind) {
                                "audio" -> audio = rows.length()
                                "video" -> video = rows.length()
                                "image" -> image = rows.length()
                            }
                            val hits = perBook.getValue(kind)
                            for (i in 0 until rows.length()) {
                                val row = rows.optJSONObject(i) ?: continue
                                val bookId = row.optInt("book_id")
                                if (bookId != 0) hits[bookId] = (hits[bookId] ?: 0) + 1
                            }
                        }
                    }
                }
                zin.closeEntry()
            }
        }

        // Only positive book ids are looked up in the catalog, once each, across all three kinds.
        val catalogIds = perBook.values.flatMap { it.keys }.filter { it > 0 }.distinct()
        val books: Map<Int, Book> = if (catalogIds.isEmpty()) emptyMap() else try {
            AppDatabase.getDatabase(context).libraryDao().getBooksByIds(catalogIds).associateBy { it.bookId }
        } catch (_: Throwable) { emptyMap() }
        val lang = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            .getString("db_lang", "bn") ?: "bn"
        val hits = mutableListOf<VaultBookHit>()
        // Hits are grouped audio, then video, then image. Within a kind, books keep the order in
        // which they first appeared in the dump.
        for (kind in listOf("audio", "video", "image")) {
            val map = perBook.getValue(kind)
            for ((bookId, count) in map) {
                hits += VaultBookHit(kind, bookId, resolveBookTitle(context, bookId, books, lang), count)
            }
        }
        return VaultSummary(audio, video, image, hits)
    }

    private fun resolveBookTitle(context: Context, bookId: Int, books: Map<Int, Book>, lang: String): String {
        // Phone-only books take their title from UserOwnBook, or the own-book string when that
        // title is null or blank.
        if (UserOwnBook.phoneOnlyBook(bookId)) {
            return (UserOwnBook.titleFor(context, bookId) ?: "").ifBlank {
                context.getString(R.string.sub_own_book)
            }
        }
        if (bookId > 0) {
            val book = books[bookId]
            // For catalog books, the title in the chosen language is tried first, then the bn
            // title, then the numbered fallback string. A book missing from the map goes straight
            // to the fallback.
            val title = when (lang) {
                "ar" -> book?.bookTitle_ar
                "en" -> book?.bookTitle_en
                else -> book?.bookTitle_bn
            } ?: ""
            return title
                .ifBlank { book?.bookTitle_bn ?: "" }
                .ifBlank { context.getString(R.string.sub_book_fallback, bookId) }
        }
        // Ids that are neither phone-only nor positive get the numbered fallback.
        return context.getString(R.string.sub_book_fallback, bookId)
    }

    /** What an export produced. */
    sealed class ExportResult {
        /**
         * bytes is the sealed vault size; kinds is how many names were in the selection.
         */
        data class Ok(val bytes: Long, val kinds: Int) : ExportResult()
        data object NoFolder : ExportResult()
        data object NeedLogin : ExportResult()
        data object NoneSelected : ExportResult()
        data object Failed : ExportResult()
    }

    /** Result of sealing a backup in memory (same as [exportSelected], minus disk write). */
    sealed class SealedExportResult {
        data class Ok(val bytes: ByteArray, val kinds: Int) : SealedExportResult()
        data object NeedLogin : SealedExportResult()
        data object NoneSelected : SealedExportResult()
        /**
         * Only sealedExport produces this; exportSelected turns it into Failed.
         */
        data object EmptyInRange : SealedExportResult()
        data object Failed : SealedExportResult()
    }

    /** One book inside a vault — same book number may contribute rows of several kinds. */
    data class VaultBookHit(
        /** "audio" / "video" / "image" */
        val kind: String,
        val bookId: Int,
        val title: String,
        val count: Int
    )

    /**
     * Summary of the recordings inside a backup. Built by parsing the exported JSON,
     * so the counts match what unpacking the backup will restore.
     */
    data class VaultSummary(
        val audio: Int,
        val video: Int,
        val image: Int,
        val books: List<VaultBookHit>
    ) {
        /**
         * Lists only kinds with a positive count. Example: audio 3, video 0, image 2 gives the
         * audio label with 3, a middle dot, then the image label with 2. All zero gives a dash.
         */
        fun countsLine(audioLabel: String, videoLabel: String, imageLabel: String): String {
            val parts = ArrayList<String>()
            if (audio > 0) parts += "$audioLabel $audio"
            if (video > 0) parts += "$videoLabel $video"
            if (image > 0) parts += "$imageLabel $image"
            return parts.joinToString(" · ").ifBlank { "—" }
        }

        /** Compact JSON description of the counts and books. */
        fun toDescriptionJson(): String =
            JSONObject()
                .put("v", 1)
                .put("audio", audio)
                .put("video", video)
                .put("image", image)
                .put(
                    "books",
                    JSONArray().apply {
                        // Books are written with the short keys k, id, t and c, which
                        // fromDescriptionJson reads back.
                        for (b in books) {
                            put(
                                JSONObject()
                                    .put("k", b.kind)
                                    .put("id", b.bookId)
                                    .put("t", b.title)
                                    .put("c", b.count)
                            )
                        }
                    }
                )
                .toString()

        companion object {
            // Returns null for blank text, text that does not parse, or an object with none of the
            // three count keys. The v field is written but not checked here.
            fun fromDescriptionJson(raw: String): VaultSummary? {
                if (raw.isBlank()) return null
                return try {
                    val o = JSONObject(raw)
                    if (!o.has("audio") && !o.has("video") && !o.has("image")) return null
                    val books = mutableListOf<VaultBookHit>()
                    o.optJSONArray("books")?.let { arr ->
                        for (i in 0 until arr.length()) {
                            val row = arr.optJSONObject(i) ?: continue
                            val bid = row.optInt("id")
                            val c = row.optInt("c")
                            // Book entries with id 0, or with a count of 0 or less, are dropped. A
                            // missing kind defaults to audio, and a missing title to Book followed
                            // by the id.
                            if (bid != 0 && c > 0) {
                                books += VaultBookHit(
                                    kind = row.optString("k").ifBlank { "audio" },
                                    bookId = bid,
                                    title = row.optString("t").ifBlank { "Book $bid" },
                                    count = c
                                )
                            }
                        }
                    }
                    VaultSummary(
                        audio = o.optInt("audio"),
                        video = o.optInt("video"),
                        image = o.optInt("image"),
                        books = books
                    )
                } catch (_: Exception) {
                    null
                }
            }
        }
    }

    // ---------------------------------------------------------------- build / unpack

    /** Bundle the chosen kinds into one zip (database rows + the recording files). */
    private fun buildZip(
        context: Context,
        selected: Set<String>,
        email: String,
        fromMsInclusive: Long?,
        toMsInclusive: Long?
    ): ByteArray? {
        // The manifest goes in first, then, for each chosen kind, its files followed by its row
        // dump.
        val out = ByteArrayOutputStream()
        var fileCount = 0
        var rowCount = 0

        ZipOutputStream(out.buffered()).use { zip ->
            zip.putBytes(
                "manifest.json",
                JSONObject()
                    .put("version", 1)
                    .put("email", email)
                    .put("kinds", JSONArray(selected.toList()))
                    .put("created", System.currentTimeMillis())
                    .apply {
                        // Range bounds are recorded only when given. unpackZip treats their
                        // presence as the mark of a ranged backup and merges rows instead of
                        // replacing them.
                        if (fromMsInclusive != null) put("fromMs", fromMsInclusive)
                        if (toMsInclusive != null) put("toMs", toMsInclusive)
                    }
                    .toString().toByteArray(Charsets.UTF_8)
            )

            if (selected.contains("audio")) {
                // Without a range, every non-empty file is packed and every row is dumped, even
                // rows whose file is gone. With a range, only rows whose file was packed are
                // dumped.
                val included = zip.putDirFiles(
                    "audio/files/",
                    mediaDir(context, "page_audio"),
                    fromMsInclusive,
                    toMsInclusive
                )
                fileCount += included.size
                val rows = dumpTable(
                    context, "page_audio.db", "own_audio",
                    fileNames = included,
                    filterByFiles = fromMsInclusive != null || toMsInclusive != null
                )
                rowCount += rows.length()
                zip.putBytes("audio/own_audio.json", rows.toString().toByteArray(Charsets.UTF_8))
            }
            if (selected.contains("video")) {
                val included = zip.putDirFiles(
                    "video/files/",
                    mediaDir(context, "page_video"),
                    fromMsInclusive,
                    toMsInclusive
                )
                fileCount += included.size
                val rows = dumpTable(
                    context, "page_video.db", "own_video",
                    fileNames = included,
                    filterByFiles = fromMsInclusive != null || toMsInclusive != null
                )
                rowCount += rows.length()
                zip.putBytes("video/own_video.json", rows.toString().toByteArray(Charsets.UTF_8))
            }
            if (selected.contains("image")) {
                val included = zip.putDirFiles(
                    "image/files/",
                    mediaDir(context, "page_image"),
                    fromMsInclusive,
                    toMsInclusive
                )
                fileCount += included.size
                val rows = dumpTable(
                    context, "page_image.db", "own_image",
                    fileNames = included,
                    filterByFiles = fromMsInclusive != null || toMsInclusive != null
                )
                rowCount += rows.length()
                zip.putBytes("image/own_image.json", rows.toString().toByteArray(Charsets.UTF_8))
            }
        }
        // This check and the read of out come after use has closed the zip stream, which writes
        // the archive's closing directory and flushes the buffered wrapper. Reading out any
        // earlier would give an incomplete archive.
        if (fileCount == 0 && rowCount == 0) return null
        return out.toByteArray()
    }

    /**
     * Write the recording files back and restore the saved rows.
     * When [selected] is given, only those kinds are restored.
     */
    private fun unpackZip(context: Context, zip: ByteArray, selected: Set<String>? = null) {
        // A null selection restores all three kinds; otherwise only the named ones are restored.
        val allowAudio = selected == null || selected.contains("audio")
        val allowVideo = selected == null || selected.contains("video")
        val allowImage = selected == null || selected.contains("image")
        var audioJson: ByteArray? = null
        var videoJson: ByteArray? = null
        var imageJson: ByteArray? = null
        var manifestJson: ByteArray? = null

        // Files are written as their entries are read, but the JSON dumps and manifest are only
        // held. Whether to merge or replace depends on the manifest, and this loop does not rely
        // on the order of entries in the zip.
        ZipInputStream(zip.inputStream().buffered()).use { zin ->
            while (true) {
                val entry = zin.nextEntry ?: break
                if (!entry.isDirectory) {
                    val name = entry.name
                    val bytes = zin.readBytes()
                    // Branches are tried in order and only the first match acts; unknown entry
                    // names are ignored.
                    when {
                        allowAudio && name.startsWith("audio/files/") ->
                            writeMediaFile(mediaDir(context, "page_audio"), name.removePrefix("audio/files/"), bytes)
                        allowVideo && name.startsWith("video/files/") ->
                            writeMediaFile(mediaDir(context, "page_video"), name.removePrefix("video/files/"), bytes)
                        allowImage && name.startsWith("image/files/") ->
                            writeMediaFile(mediaDir(context, "page_image"), name.removePrefix("image/files/"), bytes)
                        allowAudio && name == "audio/own_audio.json" -> audioJson = bytes
                        allowVideo && name == "video/own_video.json" -> videoJson = bytes
                        allowImage && name == "image/own_image.json" -> imageJson = bytes
                        name == "manifest.json" -> manifestJson = bytes
                    }
                }
                zin.closeEntry()
            }
        }

        // Replace, not merge — a full export is the whole truth at that moment;
        // a date-range export keeps the phone's rows it doesn't carry.
        // The create-if-missing guard has to run BEFORE any reads against the table.
        val ranged = manifestJson?.let {
            // A manifest that does not parse, or no manifest at all, counts as a full backup.
            try { JSONObject(String(it, Charsets.UTF_8)).let { m -> m.has("fromMs") || m.has("toMs") } } catch (_: Exception) { false }
        } ?: false
        // A kind whose dump is absent keeps its table untouched. rowsFor is evaluated before
        // replaceTable runs its prepare block; if the table does not exist yet, dumpTable returns
        // an empty array and only the backup rows are used.
        if (allowAudio) audioJson?.let {
            replaceTable(context, "page_audio.db", "own_audio", rowsFor(context, "page_audio.db", "own_audio", it, ranged)) { db ->
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS own_audio (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "book_id INTEGER NOT NULL, page_index INTEGER NOT NULL, x REAL NOT NULL, " +
                        "y REAL NOT NULL, duration_ms INTEGER NOT NULL, file_name TEXT NOT NULL)"
                )
                // Add the title column when the existing table lacks it.
                try { db.execSQL("ALTER TABLE own_audio ADD COLUMN title TEXT NOT NULL DEFAULT ''") } catch (_: Throwable) {}
            }
        }
        if (allowVideo) videoJson?.let {
            replaceTable(context, "page_video.db", "own_video", rowsFor(context, "page_video.db", "own_video", it, ranged)) { db ->
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS own_video (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "book_id INTEGER NOT NULL, page_index INTEGER NOT NULL, x REAL NOT NULL, " +
                        "y REAL NOT NULL, kind TEXT NOT NULL, target TEXT NOT NULL, " +
                        "duration_ms INTEGER NOT NULL, file_name TEXT NOT NULL)"
                )
            }
        }
        if (allowImage) imageJson?.let {
            replaceTable(context, "page_image.db", "own_image", rowsFor(context, "page_image.db", "own_image", it, ranged)) { db ->
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS own_image (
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
                    )
                    """.trimIndent()
                )
                // Adds source_url to a table created without it. When the column already exists
                // the ALTER throws and the error is ignored.
                try { db.execSQL("ALTER TABLE own_image ADD COLUMN source_url TEXT NOT NULL DEFAULT ''") } catch (_: Throwable) {}
            }
        }
    }

    /** Write a recording file under [dir], guarding against path escape. */
    private fun writeMediaFile(dir: File, relative: String, bytes: ByteArray) {
        // Entries with a blank name, or with a name containing two dots, are skipped.
        if (relative.isBlank() || relative.contains("..")) return
        if (!dir.isDirectory) dir.mkdirs()
        val target = File(dir, relative)
        // Nested names get their parent folders created, and an existing file with the same name
        // is overwritten.
        target.parentFile?.mkdirs()
        target.writeBytes(bytes)
    }

    /**
     * Add every file in [dir] to the zip under [prefix] (filtered by lastModified range).
     * Returns the file names actually included (used to scope the JSON dump too).
     */
    private fun ZipOutputStream.putDirFiles(
        prefix: String,
        dir: File,
        fromMsInclusive: Long? = null,
        toMsInclusive: Long? = null
    ): Set<String> {
        // Subfolders and empty files are skipped, matching filesInRange. Each file is read whole
        // into memory before it is added.
        val included = LinkedHashSet<String>()
        if (!dir.isDirectory) return included
        dir.listFiles()?.forEach { f ->
            if (!f.isFile || f.length() <= 0L) return@forEach
            val m = f.lastModified()
            if (fromMsInclusive != null && m < fromMsInclusive) return@forEach
            if (toMsInclusive != null && m > toMsInclusive) return@forEach
            // The entry name is the prefix plus the bare file name, which unpackZip strips off
            // again when restoring.
            putBytes(prefix + f.name, f.readBytes())
            included.add(f.name)
        }
        return included
    }

    /**
     * Each call writes exactly one complete entry.
     */
    private fun ZipOutputStream.putBytes(name: String, bytes: ByteArray) {
        putNextEntry(ZipEntry(name))
        write(bytes)
        closeEntry()
    }

    // ---------------------------------------------------------------- seal / open

    /** [version u8][iv 12][ciphertext + 16-byte GCM tag] */
    private fun seal(plain: ByteArray, email: String): ByteArray {
        // deriveKey yields 32 bytes, so this is AES-256.
        val key = SecretKeySpec(deriveKey(email), "AES")
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // No IV is passed, so the cipher picks its own for each seal; it is read back and stored
        // in the header, where open expects 12 bytes. Example: a 100-byte zip with a 12-byte IV
        // seals to 1 + 12 + 100 + 16 = 129 bytes.
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val iv = cipher.iv
        val body = cipher.doFinal(plain)
        return byteArrayOf(1) + iv + body
    }

    /** Returns null when the bytes aren't a Fununia vault or the key is wrong. */
    private fun open(sealed: ByteArray, email: String): ByteArray? {
        // Anything shorter than the version byte, the IV and one more byte, or with a version
        // other than 1, is rejected before any decryption.
        if (sealed.size < 14 || sealed[0] != 1.toByte()) return null
        return try {
            val iv = sealed.copyOfRange(1, 13)
            val body = sealed.copyOfRange(13, sealed.size)
            val key = SecretKeySpec(deriveKey(email), "AES")
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // doFinal checks a 128-bit tag. A wrong key or altered bytes make it throw, and the
            // catch turns that into null.
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, iv))
            cipher.doFinal(body)
        } catch (_: Exception) { null }
    }

    /** SHA-256(pepper ‖ normalizedEmail) — deterministic per account, no server needed. */
    private fun deriveKey(email: String): ByteArray {
        val md = MessageDigest.getInstance("SHA-256")
        // The pepper goes in first, then the trimmed, lowercased email, so differently cased or
        // padded forms of one address derive the same key.
        md.update(pepper)
        md.update(email.trim().lowercase(Locale.ROOT).toByteArray(Charsets.UTF_8))
        return md.digest()
    }

    // ---------------------------------------------------------------- folder file ops

    private fun writeVault(context: Context, treeUri: Uri, data: ByteArray): Uri? {
        val resolver = context.contentResolver
        // The child-documents URI lists the folder's contents, and each child with the vault's
        // display name is collected.
        val docId = DocumentsContract.getTreeDocumentId(treeUri)
        val dirUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, docId)
        // Find any previous vault file; it is deleted only after the new one is written.
        val old = ArrayList<Uri>()
        resolver.query(dirUri, arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME), null, null, null)?.use { c ->
            val idCol = c.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID)
            val nameCol = c.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME)
            while (c.moveToNext()) {
                if (c.getString(nameCol) == VAULT_FILE) {
                    old += DocumentsContract.buildDocumentUriUsingTree(treeUri, c.getString(idCol))
                }
            }
        }
        val parentDoc = DocumentsContract.buildDocumentUriUsingTree(treeUri, docId)
        // The new document is created and written before any old copy is removed, so a failed
        // write leaves the previous vault in place.
        val newUri = DocumentsContract.createDocument(
            resolver, parentDoc, "application/octet-stream", VAULT_FILE
        ) ?: return null
        // use returns Unit when a stream was opened, so null here means the provider gave no
        // stream, and the empty new document is deleted.
        if (resolver.openOutputStream(newUri, "w")?.use { it.write(data) } == null) {
            try { DocumentsContract.deleteDocument(resolver, newUri) } catch (_: Throwable) {}
            return null
        }
        // Every earlier copy with the vault's name is deleted except the new one; deletion errors
        // are ignored.
        for (fileUri in old) {
            if (fileUri == newUri) continue
            try { DocumentsContract.deleteDocument(resolver, fileUri) } catch (_: Throwable) {}
        }
        // With no old copy, the new document is returned as created. Otherwise it is renamed to
        // the vault name once the old copies are gone, and the URI from createDocument is kept if
        // the rename gives null or throws.
        if (old.isEmpty() || old.contains(newUri)) return newUri
        return try {
            DocumentsContract.renameDocument(resolver, newUri, VAULT_FILE) ?: newUri
        } catch (_: Throwable) { newUri }
    }

    private fun readVault(context: Context, treeUri: Uri): ByteArray? {
        val resolver = context.contentResolver
        val docId = DocumentsContract.getTreeDocumentId(treeUri)
        val dirUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, docId)
        var fileUri: Uri? = null
        resolver.query(dirUri, arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME), null, null, null)?.use { c ->
            val idCol = c.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID)
            val nameCol = c.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME)
            while (c.moveToNext()) {
                // Only the first child with the vault's display name is read. The whole file is
                // loaded into memory, and null means there was no such file or no stream.
                if (c.getString(nameCol) == VAULT_FILE) {
                    fileUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, c.getString(idCol))
                    break
                }
            }
        }
        val uri = fileUri ?: return null
        return resolver.openInputStream(uri)?.use { it.readBytes() }
    }

    /**
     * Reads the display name of the tree's root document; any failure gives null.
     */
    private fun queryTreeName(context: Context, treeUri: Uri): String? {
        return try {
            val docId = DocumentsContract.getTreeDocumentId(treeUri)
            val docUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, docId)
            context.contentResolver.query(
                docUri, arrayOf(DocumentsContract.Document.COLUMN_DISPLAY_NAME), null, null, null
            )?.use { c ->
                if (c.moveToFirst()) c.getString(0) else null
            }
        } catch (_: Exception) { null }
    }

    // ---------------------------------------------------------------- local storage

    private fun mediaDir(context: Context, sub: String): File {
        // Because the folder is created here when missing, callers see an empty folder rather than
        // a missing one unless mkdirs fails.
        val dir = File(context.applicationContext.filesDir, sub)
        if (!dir.isDirectory) dir.mkdirs()
        return dir
    }

    private fun dirBytes(dir: File): Long {
        if (!dir.isDirectory) return 0L
        // Only top-level regular files are summed, and a listing failure gives 0.
        return dir.listFiles()?.sumOf { if (it.isFile) it.length() else 0L } ?: 0L
    }

    /**
     * A missing table or any database error counts as 0 rows.
     */
    private fun countOwn(context: Context, dbName: String, table: String): Int {
        return try {
            context.applicationContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null).use { db ->
                db.rawQuery("SELECT COUNT(*) FROM $table", null).use { c ->
                    if (c.moveToFirst()) c.getInt(0) else 0
                }
            }
        } catch (_: Exception) { 0 }
    }

    /** Serialize a table's rows (optionally only those whose file is in [fileNames]). Blobs travel as Base64. */
    private fun dumpTable(
        context: Context,
        dbName: String,
        table: String,
        fileNames: Set<String>? = null,
        filterByFiles: Boolean = false
    ): JSONArray {
        val arr = JSONArray()
        try {
            context.applicationContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null).use { db ->
                db.rawQuery("SELECT * FROM $table", null).use { c ->
                    val cols = c.columnNames
                    // Filtering applies only when filterByFiles is set and a name set is given.
                    // Rows with a blank or unlisted file_name are then skipped.
                    val fileIdx = cols.indexOf("file_name")
                    while (c.moveToNext()) {
                        if (filterByFiles && fileNames != null) {
                            val fn = if (fileIdx >= 0) c.getString(fileIdx) ?: "" else ""
                            if (fn.isBlank() || !fileNames.contains(fn)) continue
                        }
                        val obj = JSONObject()
                        for (i in cols.indices) {
                            // Each column is stored by its SQLite type: integers as long, reals as
                            // double, NULL as JSON null, blobs as Base64 text and anything else as
                            // a string.
                            when (c.getType(i)) {
                                Cursor.FIELD_TYPE_NULL ->
                                    obj.put(cols[i], JSONObject.NULL)
                                Cursor.FIELD_TYPE_INTEGER ->
                                    obj.put(cols[i], c.getLong(i))
                                Cursor.FIELD_TYPE_FLOAT ->
                                    obj.put(cols[i], c.getDouble(i))
                                Cursor.FIELD_TYPE_BLOB ->
                                    obj.put(cols[i], Base64.encodeToString(
                                        c.getBlob(i), Base64.NO_WRAP))
                                else ->
                                    obj.put(cols[i], c.getString(i) ?: "")
                            }
                        }
                        arr.put(obj)
                    }
                }
            }
        } catch (_: Exception) { /* a missing table simply exports as empty */ }
        return arr
    }

    /** Replace a table's contents with [rows]. The id column is not carried across. */
    private fun replaceTable(
        context: Context,
        dbName: String,
        table: String,
        rows: JSONArray,
        prepare: (SQLiteDatabase) -> Unit
    ) {
        val db = context.applicationContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null)
        prepare(db)
        // The delete and the inserts share one transaction. If anything throws,
        // setTransactionSuccessful is never reached and endTransaction rolls back, leaving the old
        // rows.
        db.beginTransaction()
        try {
            db.delete(table, null, null)
            // Only columns the TARGET table actually has are written — an exported
            // row from another version may carry columns this install doesn't know,
            // and passing one unknown makes insert() throw inside the transaction.
            val known = HashSet<String>()
            db.rawQuery("PRAGMA table_info($table)", null).use { c ->
                val nameCol = c.getColumnIndex("name")
                while (c.moveToNext()) known.add(c.getString(nameCol))
            }
            for (i in 0 until rows.length()) {
                val obj = rows.optJSONObject(i) ?: continue
                val cv = ContentValues()
                for (key in known) {
                    // id is never copied, so restored rows get fresh ids from AUTOINCREMENT.
                    // Missing and null values are left to the column defaults.
                    if (key == "id" || !obj.has(key) || obj.isNull(key)) continue
                    val raw = obj.opt(key)
                    // Doubles and floats go in as REAL, other numbers as integers, strings as
                    // text, and any other JSON value, such as a boolean, as its toString text.
                    when (raw) {
                        is Number -> if (raw is Double || raw is Float) cv.put(key, raw.toDouble())
                                     else cv.put(key, raw.toLong())
                        is String -> cv.put(key, raw)
                        else -> cv.put(key, raw.toString())
                    }
                }
                // A row that shares no usable column with the table is skipped, and a conflict
                // replaces the existing row.
                if (cv.size() > 0) {
                    db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE)
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            db.close()
        }
    }

    /** Rows to restore; a date-range backup keeps the phone's rows it doesn't carry. */
    private fun rowsFor(context: Context, dbName: String, table: String, json: ByteArray, ranged: Boolean): JSONArray {
        // A dump that is not a JSON array throws here, which stops unpackZip; kinds that were
        // already replaced stay replaced.
        val rows = JSONArray(String(json, Charsets.UTF_8))
        if (!ranged) return rows
        // Phone rows are matched to backup rows by file_name. Example: phone rows a and b with
        // backup rows b and c give b and c from the backup plus a from the phone; the phone's own
        // b is dropped.
        val names = HashSet<String>()
        for (i in 0 until rows.length()) rows.optJSONObject(i)?.let { names.add(it.optString("file_name")) }
        val kept = dumpTable(context, dbName, table)
        for (i in 0 until kept.length()) {
            val row = kept.optJSONObject(i) ?: continue
            if (!names.contains(row.optString("file_name"))) rows.put(row)
        }
        return rows
    }

    // ---------------------------------------------------------------- account

    private fun userEmail(context: Context): String {
        // The stored student_id value is what serves as the account email.
        val raw = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE)
            .getString("student_id", "") ?: ""
        val e = raw.trim().lowercase(Locale.ROOT)
        // The value is trimmed and lowercased. Anything without an @ or longer than 200 characters
        // counts as logged out and gives an empty string.
        return if (e.contains("@") && e.length <= 200) e else ""
    }
}
