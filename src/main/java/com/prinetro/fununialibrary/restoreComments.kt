/*
 * Parses the bytes as a UTF-8 JSON array, then merges them as comments; malformed JSON throws.
 */
package com.prinetro.fununialibrary

import android.content.Context

import kotlin.text.Charsets

import org.json.JSONArray

suspend fun restoreComments(context: Context, bytes: ByteArray) {
    SharedDataVault.mergeComments(context, JSONArray(String(bytes, Charsets.UTF_8)))
}
