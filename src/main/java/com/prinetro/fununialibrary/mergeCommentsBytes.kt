/*
 * Decodes the bytes as UTF-8 JSON array text and merges the entries as comments; malformed JSON
 * throws before merging.
 */
package com.prinetro.fununialibrary

import android.content.Context
import org.json.JSONArray

suspend fun SharedDataVault.RestoreUndo.mergeCommentsBytes(context: Context, bytes: ByteArray) {
    SharedDataVault.mergeComments(context, JSONArray(String(bytes, Charsets.UTF_8)))
}
