/*
 * Parses the bytes as a UTF-8 JSON object and merges it into settings.
 */
package com.prinetro.fununialibrary

import android.content.Context

import kotlin.text.Charsets

import org.json.JSONObject

fun restoreSettings(context: Context, bytes: ByteArray) {
    SharedDataVault.mergeSettings(context, JSONObject(String(bytes, Charsets.UTF_8)))
}
