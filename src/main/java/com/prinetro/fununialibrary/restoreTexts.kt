/*
 * Parses the bytes as a UTF-8 JSON array and merges it as texts.
 */
package com.prinetro.fununialibrary

import android.content.Context

import kotlin.text.Charsets

import org.json.JSONArray

suspend fun restoreTexts(context: Context, bytes: ByteArray) {
    SharedDataVault.mergeTexts(context, JSONArray(String(bytes, Charsets.UTF_8)))
}
