/*
 * When invoked, decodes the held bytes as UTF-8, parses them as a single JSON object rather than
 * an array, and passes it to SharedDataVault.mergeSettings.
 */
package com.prinetro.fununialibrary

import android.content.Context
import org.json.JSONObject

/**
 * Text whose top level is not a JSON object throws JSONException before mergeSettings runs.
 */
internal class RestoreSettingsFromBytes(private val context: Context, private val bytes: ByteArray) { suspend operator fun invoke(undo: SharedDataVault.RestoreUndo) { SharedDataVault.mergeSettings(context, JSONObject(String(bytes, Charsets.UTF_8))) } }
