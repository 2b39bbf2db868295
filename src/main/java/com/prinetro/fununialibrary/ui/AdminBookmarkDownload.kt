/*
 * Checks for, downloads and installs a newer admin bookmarks database. syncModeDownloads runs the
 * version check into a local state and passes any answer to a callback, which opens the download
 * dialog. That dialog is built from the four composables here, which share isDownloading,
 * downloadProgress and showDownloadDialog. The confirm button runs downloadAdminBookmarks on the
 * dialog's JSONObject; while it runs, both buttons are disabled and the title and body switch to a
 * progress view. On success it bumps refreshTrigger and clears the dialog state.
 */
package com.prinetro.fununialibrary.ui

import BookmarkSyncManager
import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.prinetro.fununialibrary.AppText
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/*
 * The admin bookmarks database update: the server's version answer (bookmark_version_update.php:
 * version, url, note) is offered in a dialog; its download goes to the app's files and
 * BookmarkSyncManager.finalizeUpdate puts it in place as databases/bookmarks_admin.db and keeps
 * the version in sync_prefs.
 */

/** Asks the server for a newer admin bookmarks version and hands its answer to [show]. */
suspend fun syncModeDownloads(syncPrefs: SharedPreferences, show: (JSONObject) -> Unit) {
    // A local holder that checkBookmarkVersion fills; if it stays null, show is never called.
    val dialog = mutableStateOf<JSONObject?>(null)
    checkBookmarkVersion(syncPrefs, dialog)
    dialog.value?.let(show)
}

/** Downloads the database of [info], reporting 0..1 to [progress]; true once it is in place. */
internal suspend fun downloadAdminBookmarks(context: Context, info: JSONObject, progress: (Float) -> Unit): Boolean =
    withContext(Dispatchers.IO) {
        try {
            // optString gives an empty string for a missing key, so an answer without a url fails
            // here before any file is touched.
            val url = info.optString("url").trim()
            if (url.isEmpty()) return@withContext false
            // The download writes straight over any earlier file of this name in the app's
            // external files folder.
            val temp = File(context.getExternalFilesDir(null), "bookmarks_admin.db")
            val conn = URL(url).openConnection() as HttpURLConnection
            try {
                // Reading responseCode sends the request; any status but 200 returns false, and
                // the finally block still disconnects.
                if (conn.responseCode != 200) return@withContext false
                // This is -1 when the server sends no length; then progress is never called and
                // the bar stays at 0.
                val total = conn.contentLengthLong
                var soFar = 0L
                conn.inputStream.use { input ->
                    temp.outputStream().use { out ->
                        val buf = ByteArray(16 * 1024)
                        while (true) {
                            val n = input.read(buf)
                            if (n < 0) break
                            out.write(buf, 0, n)
                            soFar += n
                            // For example, with total 100000, the first 16384-byte read reports
                            // 0.16384.
                            if (total > 0) progress(soFar.toFloat() / total)
                        }
                    }
                }
            } finally {
                conn.disconnect()
            }
            // The result of finalizeUpdate is the result of the whole call; getInt throws on a
            // missing version, which the catch turns into false.
            BookmarkSyncManager(context).finalizeUpdate(info.getInt("version"))
        } catch (e: Exception) {
            // Any failure, whether network, file or JSON, is only logged and reported as false.
            e.printStackTrace()
            false
        }
    }

@Composable
internal fun DownloadConfirmButton(
    scope: CoroutineScope,
    context: Context,
    syncPrefs: SharedPreferences,
    isDownloading: MutableState<Boolean>,
    showDownloadDialog: MutableState<JSONObject?>,
    downloadProgress: MutableState<Float>,
    refreshTrigger: MutableState<Int>,
) {
    TextButton(
        enabled = !isDownloading.value,
        onClick = {
            val info = showDownloadDialog.value ?: return@TextButton
            isDownloading.value = true
            downloadProgress.value = 0f
            // the toasts below need the main thread
            scope.launch(Dispatchers.Main) {
                // downloadAdminBookmarks switches to IO itself, so this coroutine can stay on
                // Main.
                val ok = downloadAdminBookmarks(context, info) { downloadProgress.value = it }
                // Cleared before the result is checked, so after a failure both buttons are
                // enabled again for a retry.
                isDownloading.value = false
                if (ok) {
                    // Any reader keyed on this counter reloads the newly installed database.
                    refreshTrigger.value += 1
                    showDownloadDialog.value = null
                    Toast.makeText(context, "অ্যাডমিন বুকমার্ক হালনাগাদ হয়েছে", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "ডাউনলোড হয়নি। পরে চেষ্টা করুন।", Toast.LENGTH_SHORT).show()
                }
            }
        },
    ) { Text("ডাউনলোড") }
}

@Composable
internal fun DownloadDismissButton(isDownloading: MutableState<Boolean>, showDownloadDialog: MutableState<JSONObject?>) {
    // Disabled during a download, so the dialog cannot be closed halfway through.
    TextButton(enabled = !isDownloading.value, onClick = { showDownloadDialog.value = null }) { Text("পরে") }
}

@Composable
internal fun DownloadTitle(isDownloading: MutableState<Boolean>) {
    AppText(if (isDownloading.value) "ডাউনলোড হচ্ছে..." else "অ্যাডমিন বুকমার্কের নতুন সংস্করণ")
}

@Composable
internal fun DownloadText(isDownloading: MutableState<Boolean>, downloadProgress: MutableState<Float>) {
    Column {
        // The progress is passed as a lambda, so only the indicator reads downloadProgress as it
        // changes.
        if (isDownloading.value) LinearProgressIndicator(progress = { downloadProgress.value })
        else AppText("নতুন অ্যাডমিন বুকমার্ক ডাউনলোড করবেন?")
    }
}
