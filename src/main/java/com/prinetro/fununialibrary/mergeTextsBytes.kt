/*
 * Decodes the bytes as UTF-8 JSON array text and merges the entries as texts.
 */
package com.prinetro.fununialibrary

import android.content.Context
import org.json.JSONArray

suspend fun SharedDataVault.RestoreUndo.mergeTextsBytes(context: Context, bytes: ByteArray) {
    SharedDataVault.mergeTexts(context, JSONArray(String(bytes, Charsets.UTF_8)))
}
