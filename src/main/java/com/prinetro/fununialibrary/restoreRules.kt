/*
 * Parses the bytes as a UTF-8 JSON array and merges it as rules.
 */
package com.prinetro.fununialibrary

import android.content.Context

import kotlin.text.Charsets

import org.json.JSONArray

suspend fun restoreRules(context: Context, bytes: ByteArray) {
    SharedDataVault.mergeRules(context, JSONArray(String(bytes, Charsets.UTF_8)))
}
