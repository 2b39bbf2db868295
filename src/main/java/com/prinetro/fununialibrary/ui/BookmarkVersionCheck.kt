/*
 * Fetches a JSON document with an integer "version" from the server and compares it with the
 * "admin_db_version" value stored in the given preferences. When the remote value is higher, it
 * publishes the whole JSON object to a Compose state on the main thread.
 */
package com.prinetro.fununialibrary.ui

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Shows the download dialog when the server's bookmark version is newer than the local one.
internal suspend fun checkBookmarkVersion(
    syncPrefs: SharedPreferences,
    showDownloadDialog: MutableState<JSONObject?>
) {
    try {
        val url = URL("https://library-backend.example/student_api/bookmark_version_update.php")
        // readText blocks the current thread, and this function does not switch dispatcher itself,
        // so the caller picks the thread the request runs on.
        val response = url.readText()
        val json = JSONObject(response)
        val sVersion = json.getInt("version")
        // A missing key reads as 0, so any positive server version counts as newer.
        val localVersion = syncPrefs.getInt("admin_db_version", 0)

        if (sVersion > localVersion) {
            withContext(Dispatchers.Main) {
                showDownloadDialog.value = json
            }
        }
    } catch (e: Exception) {
        // Any network, parsing or missing-key failure is only printed, and the dialog state is
        // left as it was.
        e.printStackTrace()
    }
}
