/*
 * Parses the bytes as a UTF-8 JSON array and merges it as boxes.
 */
package com.prinetro.fununialibrary

import android.content.Context

import kotlin.text.Charsets

import org.json.JSONArray

suspend fun restoreBoxes(context: Context, bytes: ByteArray) {
    SharedDataVault.mergeBoxes(context, JSONArray(String(bytes, Charsets.UTF_8)))
}
