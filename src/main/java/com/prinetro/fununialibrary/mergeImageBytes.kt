/*
 * Decodes the bytes as a UTF-8 JSON array and merges it as image entries, without suspending.
 */
package com.prinetro.fununialibrary

import android.content.Context
import org.json.JSONArray

fun SharedDataVault.RestoreUndo.mergeImageBytes(context: Context, bytes: ByteArray) {
    SharedDataVault.mergeImage(context, JSONArray(String(bytes, Charsets.UTF_8)))
}
