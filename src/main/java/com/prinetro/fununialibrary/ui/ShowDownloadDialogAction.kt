package com.prinetro.fununialibrary.ui

import androidx.compose.runtime.MutableState
import org.json.JSONObject

/** Shows the update dialog with the server response */
internal suspend fun showDownloadDialog(
    json: JSONObject,
    dialogState: MutableState<JSONObject?>
) {
    // checkDbVersion switches to the main thread before this state write.
    dialogState.value = json
}
