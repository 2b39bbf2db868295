package com.prinetro.fununialibrary.ui

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.URL

/** Reads the remote version file and shows the update dialog when a new version exists */
internal suspend fun checkDbVersion(
    syncPrefs: SharedPreferences,
    dialogState: MutableState<JSONObject?>
) {
    try {
        val url = "https://api.example/student_api/bookmark_version_update.php"
        // This network read blocks, so callers must run it off the main thread.
        val response = URL(url).readText()
        val json = JSONObject(response)

        val sVersion = json.getInt("version")
        // A missing local version counts as 0, so any positive server version shows the dialog.
        val localVersion = syncPrefs.getInt("admin_db_version", 0)

        // Show a dialog box only when the server version is higher than this phone's version
        if (sVersion > localVersion) {
            withContext(Dispatchers.Main) {
                showDownloadDialog(json, dialogState)
            }
        }
    } catch (e: Exception) {
        // Network, parse or missing-key failures are only logged, and no dialog appears.
        e.printStackTrace()
    }
}
