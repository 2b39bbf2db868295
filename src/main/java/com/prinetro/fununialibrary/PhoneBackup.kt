package com.prinetro.fununialibrary

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import androidx.sqlite.db.SupportSQLiteDatabase
import com.prinetro.fununialibrary.data.BookmarkDatabase
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

/**
 * Uploads and restores this phone's local reading data — bookmarks, reading
 * history, highlights, reading routines, documents AND the app's
 * per-student state (PREF files listed below) — as one compressed payload. A
 * restore only overwrites a phone that already holds data when it is forced.
 */
object PhoneBackup {

    private const val prefsName = "phone_backup"

    private val gate = Mutex()

    /** Room tables captured in the payload. */
    private val tables = listOf(
        "bookmarks", "history", "highlights", "ink_strokes",
        "pdf_texts", "pdf_comments",
        "student_folders", "student_docs",
        "reading_schedules", "reading_completions", "reading_day_logs",
        "reading_day_slices", "reading_total_cursors", "reading_routine_days",
        "routine_students", "routine_mentor",
    )

    /** SharedPreferences files captured in the payload. */
    private val prefFiles = listOf(
        "app_settings", "ink_draw_prefs", "download_times", "read_time_sync",
        "download_quota", "user_profile", "guest_downloads", "book_prefs",
        "media_vault", "reading_alarm_prefs", "author_book_wishlist",
        "top_readers_sync", "popular_authors_prefs", "pdf_toolbar_float",
        "pdf_page_reader",
    )

    /**
     * Media links that do NOT live in Room or SharedPreferences but in their
     * own SQLite files (see the media_meta section below), so the generic
     * table/prefs sweep above never sees them — they are backed up separately.
     */
    private val mediaMetaKeys = listOf("audio_pins", "video_links", "image_links", "book_links")

    // ── visibility parts ──────────────────────────────────────────────────
    // The reader can choose what to upload. Everything is on by default and
    // the choice is remembered; a part the reader leaves off is never taken
    // from this phone — the copy already stored for it on the server is kept
    // instead.

    val partIds = listOf(
        "hand", "box", "text", "comment", "bookmark",
        "audio_link", "video_link", "image_link", "book_link",
        "read_time", "settings", "routine", "history", "downloads", "documents",
        "page_visibility", "page_order", "folder_dir", "routine_slice", "students",
        "mentors", "routine_alarm", "wishlist", "best_period", "author_period",
        "toolbar_place", "page_snap",
    )

    /** Which part each data table belongs to. Tables without a part are
     *  always taken from this phone. */
    private val tablePart = mapOf(
        "ink_strokes" to "hand",
        "highlights" to "box",
        "pdf_texts" to "text",
        "pdf_comments" to "comment",
        "bookmarks" to "bookmark",
        "reading_total_cursors" to "read_time",
        "reading_schedules" to "routine",
        "reading_completions" to "routine",
        "reading_day_logs" to "routine",
        "reading_day_slices" to "routine_slice",
        "reading_routine_days" to "routine",
        "routine_students" to "students",
        "routine_mentor" to "mentors",
        "history" to "history",
        "student_folders" to "documents",
        "student_docs" to "documents",
    )

    /** Which part each media-link file belongs to ([mediaMetaKeys]). */
    private val mediaMetaPart = mapOf(
        "audio_pins" to "audio_link",
        "video_links" to "video_link",
        "image_links" to "image_link",
        "book_links" to "book_link",
    )

    /** Whole prefs files that belong to exactly one part. app_settings is
     *  merged key by key instead (see [mergeSettings]). */
    private val filePart = mapOf(
        "read_time_sync" to "read_time",
        "ink_draw_prefs" to "settings",
        "book_prefs" to "settings",
        "download_times" to "downloads",
        "download_quota" to "downloads",
        "guest_downloads" to "downloads",
        "media_vault" to "folder_dir",
        "reading_alarm_prefs" to "routine_alarm",
        "author_book_wishlist" to "wishlist",
        "top_readers_sync" to "best_period",
        "popular_authors_prefs" to "author_period",
        "pdf_toolbar_float" to "toolbar_place",
        "pdf_page_reader" to "page_snap",
    )

    /** Prefs files of which only the listed keys are backed up. */
    private val prefKeepKeys = mapOf(
        "top_readers_sync" to setOf("preferred_period"),
    )

    /** app_settings keys that are part of the two page-tuning parts, so a
     *  reader can ask to upload those without the rest of their settings. */
    private val visibilityKeys = setOf("home_hidden", "nisab_darse", "nisab_madani")
    private val orderKeys = setOf("home_order")

    /** Video rows of these kinds are backed up; other rows are left alone. */
    private val videoLinkKinds = setOf("youtube", "ytbrowser", "mp4", "mp4browser")

    /** Parts chosen for the next upload; defaults to everything. */
    fun chosenParts(context: Context): Set<String> {
        val stored = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            .getStringSet("upload_parts", null)
        return if (stored != null) stored.toSet() else partIds.toSet()
    }

    /** Stores the parts chosen for upload. */
    fun rememberParts(context: Context, selected: Set<String>) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            .edit().putStringSet("upload_parts", selected.toSet()).apply()
    }

    /** Payload format; v3 payloads may carry only some parts. */
    private const val formatVersion = 3

    sealed class UploadResult {
        data class Saved(val bytes: Long, val ink: Int, val texts: Int, val parts: Int) : UploadResult()
        data object NeedLogin : UploadResult()
        data object NoneSelected : UploadResult()
        data object Failed : UploadResult()
        data object Moved : UploadResult()
    }

    /**
     * Captures local data (every submitted stroke and text box included) and
     * uploads it as this student's one backup, with every part included.
     */
    fun upload(context: Context): UploadResult = uploadSelected(context, partIds.toSet())

    /**
     * Uploads the [selected] parts of the backup, keeping the cloud copy of
     * every part left out. The caller presents the result.
     */
    fun uploadSelected(context: Context, selected: Set<String>): UploadResult { return try {
        val email = userEmail(context)
        if (email.isEmpty()) {
            UploadResult.NeedLogin
        } else if (selected.isEmpty()) {
            UploadResult.NoneSelected
        } else {
        // An account that has moved to another phone does not upload from here.
        if (AccountSession.check(context) == AccountSession.Check.Displaced) {
            UploadResult.Moved
        } else {
        // Any part left out keeps what is already in the cloud. Parts the
        // reader ticked are taken from this phone — an empty local table is
        // what "clear this" means.
        val local = buildPayload(context)
        val remote = fetchServer(email, AccountSession.token(context)) ?: return UploadResult.Failed
        val payload = mergedPayload(local.json, remote.json, selected)
        val json = payload.toString()
        val gz = gzip(json)
        val resp = post(
            "action=savePhoneBackup" +
                "&email=" + enc(email) +
                "&sessionToken=" + enc(AccountSession.token(context)) +
                "&payload=" + enc(Base64.encodeToString(gz, Base64.NO_WRAP)),
        ) ?: return UploadResult.Failed

        if (resp.optBoolean("moved")) return UploadResult.Moved
        if (!resp.optBoolean("ok")) return UploadResult.Failed
        val size = resp.optLong("bytes", gz.size.toLong())
        val updatedAt = resp.optString("updatedAt")
        // The phone now holds exactly what it uploaded, so a later restore has
        // nothing left to bring down over it.
        if (updatedAt.isNotBlank()) {
            context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .edit().putString(appliedKey(email), updatedAt).apply()
        }
        UploadResult.Saved(
            bytes = size,
            ink = payload.optJSONObject("tables")?.optJSONArray("ink_strokes")?.length() ?: 0,
            texts = payload.optJSONObject("tables")?.optJSONArray("pdf_texts")?.length() ?: 0,
            parts = selected.size,
        )
        }
        }
    } catch (_: Exception) {
        UploadResult.Failed
    } }

    /**
     * Rebuilds this phone's data from the stored backup. Runs only when a
     * reader is signed in or [knownEmail] names one; a phone that already
     * holds data is only overwritten when [force] is set. Returns true when
     * anything was restored.
     */
    suspend fun restoreIfNeeded(context: Context, knownEmail: String = "", force: Boolean = false): Boolean = gate.withLock {
        val restored = try {
            val known = cleanEmail(knownEmail)
            val email = known.ifBlank { userEmail(context) }
            if (email.isEmpty()) return@withLock false

            // An already-used phone is only touched when asked. Forcing the
            // restore makes the cloud copy win outright.
            val hasRows = localHasRows(context)
            if (hasRows && !force) return@withLock false

            val resp = post("action=loadPhoneBackup&email=" + enc(email) + "&sessionToken=" + enc(AccountSession.token(context)))
                ?: return@withLock false
            if (!resp.optBoolean("ok") || !resp.optBoolean("found")) return@withLock false
            val updatedAt = resp.optString("updatedAt")

            // A backup this phone already took is not applied again over
            // local data.
            val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            if (updatedAt.isNotBlank() && updatedAt == prefs.getString(appliedKey(email), "")
                && hasRows
            ) return@withLock false

            val payload = ungzip(resp.optString("payload")) ?: return@withLock false
            if (!payload.has("tables") && !payload.has("prefs") && !payload.has("media_meta")) return@withLock false
            applyPayload(context, payload)
            // Tell Room observers that the tables changed.
            BookmarkDatabase.getDatabase(context).invalidationTracker.refreshAsync()

            if (updatedAt.isNotBlank()) prefs.edit().putString(appliedKey(email), updatedAt).commit()
            // Caches hold copies of what was just overwritten — refresh them.
            ReadingTimeSync.load(context)
            TopReadersSync.load(context)
            PopularAuthorsPrefs.load(context)
            ReadingAlarmScheduler.rescheduleAll(context)
            true
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            return@withLock false
        }
        if (!restored) return@withLock false

        // Media files are not in the payload; rebuild what can be rebuilt
        // on this phone.
        runCatching { MediaVault.importIfPossible(context) }
        runCatching { PdfToolPass.warmCacheSync(context) }
        true
    }

    fun formatSize(bytes: Long): String = when {
        bytes < 1024 -> "$bytes বাইট"
        bytes < 1024 * 1024 -> String.format(Locale.US, "%.1f কেবি", bytes / 1024.0)
        else -> String.format(Locale.US, "%.2f এমবি", bytes / (1024.0 * 1024.0))
    }

    private fun appliedKey(email: String) = "applied:$email"

    private fun enc(value: String) = URLEncoder.encode(value, "UTF-8")

    /** Only an address containing "@" and at most 200 characters counts. */
    private fun cleanEmail(raw: String): String {
        val email = raw.trim().lowercase(Locale.ROOT)
        return if (email.contains("@") && email.length <= 200) email else ""
    }

    private fun userEmail(context: Context): String =
        cleanEmail(context.getSharedPreferences("user_profile", Context.MODE_PRIVATE)
            .getString("student_id", "") ?: "")

    private data class RemoteBackup(val json: JSONObject?)

    /** Loads the stored backup; null when the server could not be reached or
     *  refused, an empty [RemoteBackup] when nothing is stored yet. */
    private fun fetchServer(email: String, token: String): RemoteBackup? {
        val resp = post("action=loadPhoneBackup&email=" + enc(email) + "&sessionToken=" + enc(token)) ?: return null
        if (!resp.optBoolean("ok")) return null
        if (!resp.optBoolean("found")) return RemoteBackup(null)
        return RemoteBackup(ungzip(resp.optString("payload")))
    }

    /**
     * The payload to upload: every part the reader left ticked is built from
     * this phone, every part left out is kept exactly as the cloud already
     * holds it. A partial copy replaces the cloud copy wholesale, so the part
     * checked empty must be uploaded empty — and a part the reader never
     * touched must not be wiped by that.
     */
    private fun mergedPayload(local: JSONObject, server: JSONObject?, selected: Set<String>): JSONObject {
        val localTables = local.optJSONObject("tables") ?: JSONObject()
        val serverTables = server?.optJSONObject("tables") ?: JSONObject()
        val tablesOut = JSONObject()
        for (name in tables) {
            val part = tablePart[name]
            val mine = part != null && part in selected
            // Ticked parts and tables without a part come from this phone; an
            // unticked part keeps the server copy when there is one.
            if (mine || (part != null && !mine && serverTables.has(name)) || part == null) {
                tablesOut.put(name, (if (mine || part == null) localTables else serverTables).optJSONArray(name) ?: JSONArray())
            }
        }
        val localPrefs = local.optJSONObject("prefs") ?: JSONObject()
        val serverPrefs = server?.optJSONObject("prefs") ?: JSONObject()
        val prefs = JSONObject()
        for (name in prefFiles) {
            if (name == "app_settings") {
                // app_settings mixes several parts: every key belongs to the
                // cloud unless its part was ticked here.
                val merged = mergeSettings(
                    localPrefs.optJSONObject(name) ?: JSONObject(),
                    serverPrefs.optJSONObject(name) ?: JSONObject(),
                    selected,
                )
                if (merged.length() > 0) prefs.put(name, merged)
                continue
            }
            val part = filePart[name]
            val mine = part != null && part in selected
            if (mine || (part != null && !mine && serverPrefs.has(name)) || part == null) {
                prefs.put(name, (if (mine || part == null) localPrefs else serverPrefs).optJSONObject(name) ?: JSONObject())
            }
        }
        val localMeta = local.optJSONObject("media_meta") ?: JSONObject()
        val serverMeta = server?.optJSONObject("media_meta") ?: JSONObject()
        val meta = JSONObject()
        for (name in mediaMetaKeys) {
            val part = mediaMetaPart[name] ?: continue
            val mine = part in selected
            // Stored under its part only: a part left without a stored copy is
            // left absent, so a later restore does not treat it as uploaded.
            if (!mine && !serverMeta.has(name)) continue
            meta.put(name, (if (mine) localMeta else serverMeta).optJSONArray(name) ?: JSONArray())
        }
        return JSONObject().put("version", formatVersion).put("tables", tablesOut).put("prefs", prefs).put("media_meta", meta)
    }

    /** One app_settings, hybrid: each key is taken from this phone when its
     *  part was ticked and from the cloud copy when it was not. */
    private fun mergeSettings(local: JSONObject, server: JSONObject, selected: Set<String>): JSONObject {
        val merged = JSONObject()
        for (key in (local.keys().asSequence() + server.keys().asSequence()).toSet()) {
            val part = when (key) {
                in visibilityKeys -> "page_visibility"
                in orderKeys -> "page_order"
                else -> "settings"
            }
            when {
                part in selected && local.has(key) -> merged.put(key, local.get(key))
                part !in selected && server.has(key) -> merged.put(key, server.get(key))
            }
        }
        return merged
    }

    private data class BackupPayload(val json: JSONObject, val ink: Int, val texts: Int)

    private fun buildPayload(context: Context): BackupPayload {
        // Flush the WAL so the snapshot below is complete on its own.
        val db = BookmarkDatabase.getDatabase(context).openHelper.writableDatabase
        db.query("PRAGMA wal_checkpoint(PASSIVE)").close()

        val tablesJson = JSONObject()
        for (table in tables) {
            val rows = dumpTable(db, table)
            // A card photo is device-local; only the words survive a phone move.
            if (table == "routine_students" || table == "routine_mentor") clearImagePath(rows)
            tablesJson.put(table, rows)
        }

        val prefs = JSONObject()
        for (file in prefFiles) prefs.put(file, dumpPrefs(context, file))

        // Media links/pins live in their own files, not in Room/prefs, so they
        // are captured separately.
        val mediaMeta = JSONObject()
            .put("audio_pins", dumpAudioPins(context))
            .put("video_links", dumpVideoLinks(context))
            .put("image_links", dumpImageLinks(context))
            .put("book_links", dumpBookLinks(context))

        val json = JSONObject().put("version", formatVersion).put("tables", tablesJson).put("prefs", prefs).put("media_meta", mediaMeta)
        val ink = tablesJson.optJSONArray("ink_strokes")?.length() ?: 0
        val texts = tablesJson.optJSONArray("pdf_texts")?.length() ?: 0
        return BackupPayload(json, ink, texts)
    }

    private fun dumpTable(db: SupportSQLiteDatabase, table: String): JSONArray {
        val rows = JSONArray()
        if (!tableReady(db, table)) return rows
        // Rows are read one at a time by rowid.
        val ids = ArrayList<Long>()
        db.query("SELECT rowid FROM \"$table\"").use { c ->
            while (c.moveToNext()) ids.add(c.getLong(0))
        }
        for (id in ids) {
            db.query("SELECT * FROM \"$table\" WHERE rowid = ?", arrayOf<Any>(id)).use { c ->
                if (!c.moveToFirst()) return@use
                val names = c.columnNames
                val row = JSONObject()
                for (i in names.indices) {
                    when (c.getType(i)) {
                        Cursor.FIELD_TYPE_NULL -> row.put(names[i], JSONObject.NULL)
                        Cursor.FIELD_TYPE_INTEGER -> row.put(names[i], c.getLong(i))
                        Cursor.FIELD_TYPE_FLOAT -> row.put(names[i], c.getDouble(i))
                        Cursor.FIELD_TYPE_BLOB -> row.put(
                            names[i], Base64.encodeToString(c.getBlob(i), Base64.NO_WRAP),
                        )
                        else -> row.put(names[i], c.getString(i) ?: "")
                    }
                }
                rows.put(row)
            }
        }
        return rows
    }

    /** Card-photo paths point into this device's storage, so they are blanked
     *  before upload. */
    private fun clearImagePath(rows: JSONArray) {
        for (i in 0 until rows.length()) {
            rows.optJSONObject(i)?.put("imagePath", "")
        }
    }

    private fun tableReady(db: SupportSQLiteDatabase, table: String): Boolean =
        db.query("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", arrayOf(table))
            .use { it.moveToFirst() }

    private fun dumpPrefs(context: Context, file: String): JSONObject {
        val out = JSONObject()
        // For files in prefKeepKeys only the listed keys are kept.
        val keep = prefKeepKeys[file]
        for ((key, value) in context.getSharedPreferences(file, Context.MODE_PRIVATE).all) {
            // The session token stays on this device.
            if (key == "session_token") continue
            if (keep != null && key !in keep) continue
            val typed = when (value) {
                is Boolean -> JSONObject().put("t", "b").put("v", value)
                is Int -> JSONObject().put("t", "i").put("v", value)
                is Long -> JSONObject().put("t", "l").put("v", value)
                is Float -> JSONObject().put("t", "f").put("v", value.toDouble())
                is String -> JSONObject().put("t", "s").put("v", value)
                is Set<*> -> JSONObject().put("t", "ss").put("v", JSONArray(value.map { it.toString() }))
                else -> null
            }
            if (typed != null) out.put(key, typed)
        }
        return out
    }

    private fun localHasRows(context: Context): Boolean {
        val db = BookmarkDatabase.getDatabase(context).openHelper.readableDatabase
        for (table in tables) {
            if (!tableReady(db, table)) continue
            if (db.query("SELECT 1 FROM \"$table\" LIMIT 1").use { it.moveToFirst() }) return true
        }
        return false
    }

    private fun applyPayload(context: Context, payload: JSONObject) {
        val db = BookmarkDatabase.getDatabase(context).openHelper.writableDatabase
        db.beginTransaction()
        try {
            val tablesJson = payload.optJSONObject("tables") ?: JSONObject()
            // v3 backups say, part by part, which tables were really uploaded.
            val partial = payload.optInt("version", 2) >= 3
            for (table in tables) {
                if (partial && !tablesJson.has(table)) continue
                replaceTable(db, table, tablesJson.optJSONArray(table) ?: JSONArray())
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }

        val prefs = payload.optJSONObject("prefs") ?: JSONObject()
        val partial = payload.optInt("version", 2) >= 3
        for (file in prefFiles) {
            val bag = prefs.optJSONObject(file)
            // A v3 payload leaves files it does not carry alone.
            if (partial && bag == null) continue
            // A pre-v3 file, or a v3 whole-file part other than the download
            // counts, replaces what is here wholesale; any other v3 file only
            // sets the keys it carries.
            applyPrefs(context, file, bag, replaceAll = !partial ||
                (file in filePart && file !in prefKeepKeys && file != "guest_downloads" && file != "download_quota"))
        }

        // Media links/pins live in their own files — write them back as
        // complete parts. A restore without the audio/video parts must leave
        // that part exactly as it was, not empty it out.
        payload.optJSONObject("media_meta")?.let { meta ->
            if (!partial || meta.has("audio_pins")) restoreAudioPins(context, meta.optJSONArray("audio_pins") ?: JSONArray())
            if (!partial || meta.has("video_links")) restoreVideoLinks(context, meta.optJSONArray("video_links") ?: JSONArray())
            if (!partial || meta.has("image_links")) restoreImageLinks(context, meta.optJSONArray("image_links") ?: JSONArray())
            if (!partial || meta.has("book_links")) restoreBookLinks(context, meta.optJSONArray("book_links") ?: JSONArray())
        }
    }

    /**
     * Replaces a table with the payload rows, matching columns BY NAME so a
     * schema that gained or dropped columns in an update never corrupts the
     * restore.
     */
    private fun replaceTable(db: SupportSQLiteDatabase, table: String, rows: JSONArray) {
        val columns = tableColumns(db, table)
        db.execSQL("DELETE FROM $table")
        for (i in 0 until rows.length()) {
            val row = rows.optJSONObject(i) ?: continue
            val used = columns.filter { row.has(it.name) }
            if (used.isEmpty()) continue
            val sql = "INSERT INTO $table (" +
                used.joinToString(",") { "\"${it.name}\"" } +
                ") VALUES (" + used.joinToString(",") { "?" } + ")"
            val args = used.map { col ->
                when {
                    row.isNull(col.name) -> null
                    col.real -> row.getDouble(col.name)
                    col.integer -> row.getLong(col.name)
                    else -> row.getString(col.name)
                }
            }
            db.execSQL(sql, args.toTypedArray())
        }
    }

    private data class Column(val name: String, val integer: Boolean, val real: Boolean)

    private fun tableColumns(db: SupportSQLiteDatabase, table: String): List<Column> {
        val out = ArrayList<Column>()
        db.query("PRAGMA table_info($table)").use { c ->
            val nameIndex = c.getColumnIndex("name")
            val typeIndex = c.getColumnIndex("type")
            while (c.moveToNext()) {
                val type = (c.getString(typeIndex) ?: "").uppercase(Locale.ROOT)
                out.add(
                    Column(
                        name = c.getString(nameIndex),
                        integer = "INT" in type,
                        real = "REAL" in type || "FLOA" in type || "DOUB" in type,
                    ),
                )
            }
        }
        return out
    }

    private fun applyPrefs(context: Context, file: String, bag: JSONObject?, replaceAll: Boolean) {
        if (bag == null) return
        val editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
        // A whole-file part is exactly what is in the cloud now, so anything
        // on this phone that the cloud does not hold must not survive.
        if (replaceAll) editor.clear()
        for (key in bag.keys()) {
            if (key == "session_token") continue
            val typed = bag.optJSONObject(key) ?: continue
            when (typed.optString("t")) {
                "b" -> editor.putBoolean(key, typed.optBoolean("v"))
                "i" -> editor.putInt(key, typed.optInt("v"))
                "l" -> editor.putLong(key, typed.optLong("v"))
                "f" -> editor.putFloat(key, typed.optDouble("v").toFloat())
                "s" -> editor.putString(key, typed.optString("v"))
                "ss" -> {
                    val arr = typed.optJSONArray("v")
                    val set = LinkedHashSet<String>()
                    if (arr != null) for (j in 0 until arr.length()) set.add(arr.optString(j))
                    editor.putStringSet(key, set)
                }
            }
        }
        editor.apply()
    }

    // ── media links (audio pins / video / image / book links) ──────────────
    // These live in their own SQLite files (separate from the Room DB), so
    // they are captured as explicit rows and restored by column-name matching
    // — exactly like the Room tables. Each table is created first if missing,
    // so dump and restore work on a fresh install too.

    private fun openPageDb(context: Context, name: String, create: (SQLiteDatabase) -> Unit): SQLiteDatabase {
        val db = context.applicationContext.openOrCreateDatabase(name, Context.MODE_PRIVATE, null)
        create(db)
        return db
    }

    private fun dumpAndroidTable(db: SQLiteDatabase, table: String, where: String? = null, args: Array<String>? = null): JSONArray {
        val rows = JSONArray()
        val sql = if (where.isNullOrBlank()) "SELECT * FROM \"$table\"" else "SELECT * FROM \"$table\" WHERE $where"
        db.rawQuery(sql, args).use { c ->
            val names = c.columnNames
            while (c.moveToNext()) {
                val row = JSONObject()
                for (i in names.indices) {
                    when (c.getType(i)) {
                        Cursor.FIELD_TYPE_NULL -> row.put(names[i], JSONObject.NULL)
                        Cursor.FIELD_TYPE_INTEGER -> row.put(names[i], c.getLong(i))
                        Cursor.FIELD_TYPE_FLOAT -> row.put(names[i], c.getDouble(i))
                        Cursor.FIELD_TYPE_BLOB -> {} // blobs are skipped
                        else -> row.put(names[i], c.getString(i) ?: "")
                    }
                }
                rows.put(row)
            }
        }
        return rows
    }

    /** Inserts object rows into a freshly-cleared Android table, by column name. */
    private fun insertAndroidRows(db: SQLiteDatabase, table: String, rows: JSONArray, skipCols: Set<String>) {
        val cols = androidTableColumns(db, table)
        for (i in 0 until rows.length()) {
            val row = rows.optJSONObject(i) ?: continue
            val cv = ContentValues()
            for (c in cols) {
                if (c in skipCols || !row.has(c) || row.isNull(c)) continue
                when (val v = row.opt(c)) {
                    is Double, is Float -> cv.put(c, (v as Number).toDouble())
                    is Number -> cv.put(c, v.toLong())
                    else -> cv.put(c, v.toString())
                }
            }
            if (cv.size() != 0) db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    private fun androidTableColumns(db: SQLiteDatabase, table: String): List<String> {
        val out = ArrayList<String>()
        db.rawQuery("PRAGMA table_info($table)", null).use { c ->
            val n = c.getColumnIndex("name")
            while (c.moveToNext()) out.add(c.getString(n))
        }
        return out
    }

    private fun dumpAudioPins(context: Context): JSONArray {
        val db = openPageDb(context, "page_audio.db") {
            it.execSQL("CREATE TABLE IF NOT EXISTS own_audio (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER NOT NULL, page_index INTEGER NOT NULL, x REAL NOT NULL, y REAL NOT NULL, duration_ms INTEGER NOT NULL, file_name TEXT NOT NULL)")
            runCatching { it.execSQL("ALTER TABLE own_audio ADD COLUMN title TEXT NOT NULL DEFAULT ''") }
        }
        return db.use { dumpAndroidTable(it, "own_audio") }
    }

    private fun restoreAudioPins(context: Context, rows: JSONArray) {
        val db = openPageDb(context, "page_audio.db") {
            it.execSQL("CREATE TABLE IF NOT EXISTS own_audio (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER NOT NULL, page_index INTEGER NOT NULL, x REAL NOT NULL, y REAL NOT NULL, duration_ms INTEGER NOT NULL, file_name TEXT NOT NULL)")
            runCatching { it.execSQL("ALTER TABLE own_audio ADD COLUMN title TEXT NOT NULL DEFAULT ''") }
        }
        db.beginTransaction()
        try {
            db.delete("own_audio", null, null)
            insertAndroidRows(db, "own_audio", rows, setOf("id"))
            db.setTransactionSuccessful()
        } finally { db.endTransaction(); db.close() }
    }

    private fun dumpVideoLinks(context: Context): JSONArray {
        val db = openPageDb(context, "page_video.db") {
            it.execSQL("CREATE TABLE IF NOT EXISTS own_video (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER NOT NULL, page_index INTEGER NOT NULL, x REAL NOT NULL, y REAL NOT NULL, kind TEXT NOT NULL, target TEXT NOT NULL, duration_ms INTEGER NOT NULL, file_name TEXT NOT NULL)")
        }
        // Only rows of the kinds in videoLinkKinds are backed up.
        val kinds = videoLinkKinds.joinToString(",") { "'$it'" }
        return db.use { dumpAndroidTable(it, "own_video", "kind IN ($kinds)") }
    }

    private fun restoreVideoLinks(context: Context, rows: JSONArray) {
        val db = openPageDb(context, "page_video.db") {
            it.execSQL("CREATE TABLE IF NOT EXISTS own_video (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER NOT NULL, page_index INTEGER NOT NULL, x REAL NOT NULL, y REAL NOT NULL, kind TEXT NOT NULL, target TEXT NOT NULL, duration_ms INTEGER NOT NULL, file_name TEXT NOT NULL)")
        }
        // Wipe ONLY the backed-up kinds before re-inserting, so other rows
        // stay untouched.
        val kinds = videoLinkKinds.joinToString(",") { "'$it'" }
        db.beginTransaction()
        try {
            db.delete("own_video", "kind IN ($kinds)", null)
            insertAndroidRows(db, "own_video", rows, setOf("id"))
            db.setTransactionSuccessful()
        } finally { db.endTransaction(); db.close() }
    }

    private fun dumpImageLinks(context: Context): JSONArray {
        val db = openPageDb(context, "page_image.db") { ensureImageTable(it) }
        return db.use { dumpAndroidTable(it, "own_image", "source = ?", arrayOf("link")) }
    }

    private fun restoreImageLinks(context: Context, rows: JSONArray) {
        val db = openPageDb(context, "page_image.db") { ensureImageTable(it) }
        db.beginTransaction()
        try {
            db.delete("own_image", "source = ?", arrayOf("link"))
            insertAndroidRows(db, "own_image", rows, setOf("id"))
            db.setTransactionSuccessful()
        } finally { db.endTransaction(); db.close() }
    }

    /** Tolerates both a fresh install and an old build that lacks the newer columns. */
    private fun ensureImageTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS own_image (\n    id INTEGER PRIMARY KEY AUTOINCREMENT,\n    book_id INTEGER NOT NULL,\n    page_index INTEGER NOT NULL,\n    x REAL NOT NULL,\n    y REAL NOT NULL,\n    file_name TEXT NOT NULL,\n    title TEXT NOT NULL DEFAULT '',\n    source TEXT NOT NULL DEFAULT 'file',\n    style TEXT NOT NULL DEFAULT 'plain',\n    orient TEXT NOT NULL DEFAULT 'landscape',\n    size REAL NOT NULL DEFAULT 320,\n    height_px REAL NOT NULL DEFAULT 220\n)")
        runCatching { db.execSQL("ALTER TABLE own_image ADD COLUMN style TEXT NOT NULL DEFAULT 'plain'") }
        runCatching { db.execSQL("ALTER TABLE own_image ADD COLUMN orient TEXT NOT NULL DEFAULT 'landscape'") }
        runCatching { db.execSQL("ALTER TABLE own_image ADD COLUMN size REAL NOT NULL DEFAULT 320") }
        runCatching { db.execSQL("ALTER TABLE own_image ADD COLUMN height_px REAL NOT NULL DEFAULT 220") }
        // Not in the CREATE statement above, so every table gains it here.
        runCatching { db.execSQL("ALTER TABLE own_image ADD COLUMN source_url TEXT NOT NULL DEFAULT ''") }
    }

    private fun dumpBookLinks(context: Context): JSONArray {
        val db = openPageDb(context, "page_link.db") {
            it.execSQL("CREATE TABLE IF NOT EXISTS own_link (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER NOT NULL, page_index INTEGER NOT NULL, x REAL NOT NULL, y REAL NOT NULL, kind TEXT NOT NULL, target_book_id INTEGER NOT NULL, target_title TEXT NOT NULL, target_page INTEGER NOT NULL, target_y REAL NOT NULL, target_file TEXT NOT NULL)")
        }
        return db.use { dumpAndroidTable(it, "own_link") }
    }

    private fun restoreBookLinks(context: Context, rows: JSONArray) {
        val db = openPageDb(context, "page_link.db") {
            it.execSQL("CREATE TABLE IF NOT EXISTS own_link (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER NOT NULL, page_index INTEGER NOT NULL, x REAL NOT NULL, y REAL NOT NULL, kind TEXT NOT NULL, target_book_id INTEGER NOT NULL, target_title TEXT NOT NULL, target_page INTEGER NOT NULL, target_y REAL NOT NULL, target_file TEXT NOT NULL)")
        }
        db.beginTransaction()
        try {
            db.delete("own_link", null, null)
            insertAndroidRows(db, "own_link", rows, setOf("id"))
            db.setTransactionSuccessful()
        } finally { db.endTransaction(); db.close() }
    }

    private fun gzip(text: String): ByteArray {
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(text.toByteArray(Charsets.UTF_8)) }
        return out.toByteArray()
    }

    private fun ungzip(encoded: String): JSONObject? {
        if (encoded.isBlank()) return null
        return try {
            val gz = Base64.decode(encoded, Base64.NO_WRAP)
            val text = GZIPInputStream(ByteArrayInputStream(gz)).use { it.readBytes() }
                .toString(Charsets.UTF_8)
            JSONObject(text)
        } catch (_: Exception) {
            null
        }
    }

    private fun post(body: String): JSONObject? = try {
        val conn = URL("https://backup-api.example/student_api/api.php").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.connectTimeout = 20000
        conn.readTimeout = 120000
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
        try {
            conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val code = conn.responseCode
            if (code !in 200..299) {
                null
            } else {
                val response = conn.inputStream.use { it.readBytes() }.toString(Charsets.UTF_8)
                JSONObject(response)
            }
        } finally {
            conn.disconnect()
        }
    } catch (_: Exception) {
        null
    }
}
