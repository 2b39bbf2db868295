/*
 * Decodes the bytes as UTF-8 JSON array text and merges the entries as rules.
 */
package com.prinetro.fununialibrary

import android.content.Context
import org.json.JSONArray

suspend fun SharedDataVault.RestoreUndo.mergeRulesBytes(context: Context, bytes: ByteArray) {
    SharedDataVault.mergeRules(context, JSONArray(String(bytes, Charsets.UTF_8)))
}
