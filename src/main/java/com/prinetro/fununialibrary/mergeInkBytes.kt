/*
 * Decodes the bytes as UTF-8 JSON array text and merges the entries as ink.
 */
package com.prinetro.fununialibrary

import android.content.Context
import org.json.JSONArray

suspend fun SharedDataVault.RestoreUndo.mergeInkBytes(context: Context, bytes: ByteArray) {
    SharedDataVault.mergeInk(context, JSONArray(String(bytes, Charsets.UTF_8)))
}
