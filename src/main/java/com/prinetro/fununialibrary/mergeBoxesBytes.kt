/*
 * Decodes the bytes as UTF-8 JSON array text and merges it as boxes; malformed JSON throws
 * JSONException before merging.
 */
package com.prinetro.fununialibrary

import android.content.Context
import org.json.JSONArray

suspend fun SharedDataVault.RestoreUndo.mergeBoxesBytes(context: Context, bytes: ByteArray) {
    SharedDataVault.mergeBoxes(context, JSONArray(String(bytes, Charsets.UTF_8)))
}
