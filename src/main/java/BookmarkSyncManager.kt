/*
 * Keeps a local bookmark database current against a server version. checkServerVersion fetches a
 * JSON document. startDownload queues a newer database file through the system DownloadManager
 * into the app's external files folder. finalizeUpdate then copies that file over the app database
 * path. All state lives in "sync_prefs": admin_db_version holds the installed version, while
 * pending_version and pending_download_id track the download in flight. finalizeUpdate does not
 * check download status itself, so it should run only after the download has completed, with the
 * same version number.
 */
import android.app.DownloadManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import java.io.File
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class BookmarkSyncManager(val context: Context) {

    /**
     * Shared by every method here; nothing clears the pending keys once an update is finalized.
     */
    private val prefs = context.getSharedPreferences("sync_prefs", Context.MODE_PRIVATE)

    /**
     * ইন্টারনেট কানেকশন চেক করার ফাংশন
     */
    fun isOnline(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, counts as offline.
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * সার্ভার থেকে জেএসন আপডেট ডাটা আনার ফাংশন (Coroutines ব্যবহার করে)
     */
    suspend fun checkServerVersion(apiUrl: String): JSONObject? = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher, and any failure (bad URL, I/O error, malformed JSON) becomes
        // null rather than an exception.
        try {
            val url = URL(apiUrl)
            val json = url.readText()
            JSONObject(json)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * আপডেট পাওয়া গেলে ডাউনলোড শুরু করার ফাংশন
     */
    fun startDownload(url: String, version: Int) {
        val pendingVersion = prefs.getInt("pending_version", 0)
        
        // With local version 3 and pending 4: version 4 while that download is still running is
        // skipped, and version 4 after it failed or finished is queued again. Version 3 or lower
        // is always skipped.
        if (version > getLocalVersion() && (version != pendingVersion || !isDownloadActive())) {
            // ডাউনলোড করার আগে আগের ভার্সনটি ডিলিট করে ফেলি
            val file = File(context.getExternalFilesDir(null), "bookmarks_admin.db")
            // Removes any earlier copy so that finalizeUpdate only ever reads the file from this
            // download.
            if (file.exists()) {
                file.delete()
            }

            // Recorded before enqueueing, so a repeated call for the same version is suppressed
            // while the download is active.
            prefs.edit().putInt("pending_version", version).apply()

            val request = DownloadManager.Request(Uri.parse(url))
                .setTitle("আপডেট হচ্ছে...")
                .setDescription("বুকমার্ক ডাটাবেজ ডাউনলোড হচ্ছে")
                .setDestinationInExternalFilesDir(context, null, "bookmarks_admin.db")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)

            val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val downloadId = dm.enqueue(request)
            // Stored so isDownloadActive can look this download up later.
            prefs.edit().putLong("pending_download_id", downloadId).apply()
        }
    }

    /**
     * True only for pending, running or paused. No stored id, no matching row, a null cursor,
     * success or failure all give false.
     */
    private fun isDownloadActive(): Boolean {
        val id = prefs.getLong("pending_download_id", -1L)
        if (id == -1L) return false
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        dm.query(DownloadManager.Query().setFilterById(id))?.use { c ->
            if (!c.moveToFirst()) return false
            val status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            return status == DownloadManager.STATUS_PENDING ||
                status == DownloadManager.STATUS_RUNNING ||
                status == DownloadManager.STATUS_PAUSED
        }
        return false
    }

    /**
     * ডাউনলোড সম্পূর্ণ হওয়ার পর ফাইলটি ডাটাবেসে বসানোর ফাংশন
     */
    fun finalizeUpdate(version: Int): Boolean {
        // Any exception during the copy is logged and returns false, and admin_db_version then
        // stays unchanged.
        return try {
            val tempFile = File(context.getExternalFilesDir(null), "bookmarks_admin.db")
            val dbPath = context.getDatabasePath("bookmarks_admin.db")

            // With no downloaded file, nothing is touched and the result is false.
            if (tempFile.exists()) {
                // পুরোনো ডাটাবেসের ভেতরের ফাইলটি রিপ্লেস করা
                dbPath.parentFile?.mkdirs()
                // Overwrites the database file byte for byte with the downloaded copy.
                tempFile.inputStream().use { input ->
                    dbPath.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
                // ভার্সন সেভ করে অস্থায়ী ফাইল ডিলিট করা
                prefs.edit().putInt("admin_db_version", version).apply()
                // Deleted only after the new version is saved, so a later call finds no file and
                // returns false.
                tempFile.delete()
                true
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * A default of 0 means any server version of 1 or more counts as newer.
     */
    fun getLocalVersion(): Int = prefs.getInt("admin_db_version", 0)
}
