package com.prinetro.fununialibrary

import android.content.Context
import org.json.JSONArray

/** Merges audio entries from backup bytes holding a UTF-8 JSON array. */
suspend fun SharedDataVault.RestoreUndo.restoreAudioMerge(context: Context, bytes: ByteArray) {
    // JSONArray throws JSONException if the decoded text is not a JSON array, and then mergeAudio
    // is never called.
    SharedDataVault.mergeAudio(context, JSONArray(String(bytes, Charsets.UTF_8)))
}
