package com.prinetro.fununialibrary

import android.content.Context
import org.json.JSONArray

/** Merges video entries from backup bytes holding a UTF-8 JSON array. */
suspend fun SharedDataVault.RestoreUndo.restoreVideoMerge(context: Context, bytes: ByteArray) {
    // JSONArray throws JSONException if the decoded text is not a JSON array, and then mergeVideo
    // is never called.
    SharedDataVault.mergeVideo(context, JSONArray(String(bytes, Charsets.UTF_8)))
}
