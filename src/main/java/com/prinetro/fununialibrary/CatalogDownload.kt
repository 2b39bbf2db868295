package com.prinetro.fununialibrary

import android.app.DownloadManager
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import com.prinetro.fununialibrary.data.AppDatabase
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Where the catalogue download lands before replaceDatabase moves it in. */
private const val CATALOG_DOWNLOAD_NAME = "fununia_library_catalog.db"

private fun catalogDownloadFile(context: Context): File =
    File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), CATALOG_DOWNLOAD_NAME)

/**
 * Enqueues the catalogue file at [url] with DownloadManager into the app's Downloads folder,
 * deleting any earlier copy first. Returns the download id, or -1L when it cannot be enqueued.
 */
fun startDownload(context: Context, url: String): Long {
    return try {
        val file = catalogDownloadFile(context)
        if (file.exists()) file.delete()
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle("Fununia Library বইয়ের তালিকা")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, CATALOG_DOWNLOAD_NAME)
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        dm.enqueue(request)
    } catch (e: Exception) {
        -1L
    }
}

/**
 * Puts the downloaded catalogue in place of databases/fununia_library.db. The download must be an
 * SQLite file with book rows; otherwise the old catalogue stays and false is returned. The open
 * Room instance is closed first, so the next AppDatabase.getDatabase opens (and patches) the new file.
 */
fun replaceDatabase(context: Context): Boolean {
    val source = catalogDownloadFile(context)
    if (!source.isFile || source.length() == 0L) return false
    val readable = try {
        SQLiteDatabase.openDatabase(source.absolutePath, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT bookId FROM books LIMIT 1", null).use { it.moveToFirst() }
        }
    } catch (_: Exception) {
        false
    }
    if (!readable) {
        source.delete()
        return false
    }
    return try {
        AppDatabase.destroyInstance()
        val target = context.getDatabasePath("fununia_library.db")
        target.parentFile?.mkdirs()
        for (suffix in listOf("-wal", "-shm", "-journal")) File(target.path + suffix).delete()
        source.copyTo(target, overwrite = true)
        source.delete()
        LibraryAccess.cachedBookCount = -1
        LibraryAccess.cachedDownloadCount = -1
        true
    } catch (_: Exception) {
        false
    }
}

/**
 * After a whole-catalogue replace, the new rows know nothing of this phone: books whose PDF is
 * already in filesDir are marked downloaded again, and the catalogue's listeners are told.
 */
suspend fun syncAfterDatabaseReplace(context: Context) {
    withContext(Dispatchers.IO) {
        val dao = AppDatabase.getDatabase(context).libraryDao()
        context.filesDir.listFiles()?.forEach { f ->
            val id = Regex("^book_(\\d+)\\.pdf$").find(f.name)?.groupValues?.get(1)?.toIntOrNull()
            if (id != null) dao.updateDownloadStatus(id, 1)
        }
    }
    LibraryAccess.bump()
}

/**
 * Follows DownloadManager download [id] until it succeeds (true) or fails (false), passing the
 * share done so far to [onProgress].
 */
suspend fun awaitCatalogDownload(context: Context, id: Long, onProgress: (Float) -> Unit): Boolean {
    val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    while (true) {
        manager.query(DownloadManager.Query().setFilterById(id))?.use { cursor ->
            if (cursor.moveToFirst()) {
                val soFar = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                val total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                if (total > 0) onProgress(soFar.toFloat() / total.toFloat())
                when (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))) {
                    DownloadManager.STATUS_SUCCESSFUL -> { onProgress(1f); return true }
                    DownloadManager.STATUS_FAILED -> return false
                }
            } else {
                return false
            }
        }
        kotlinx.coroutines.delay(500)
    }
}
