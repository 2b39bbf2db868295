/*
 * When invoked, turns the held bytes into UTF-8 text, parses it as a JSON array and passes the
 * array to SharedDataVault.mergeHistory.
 */
package com.prinetro.fununialibrary

import android.content.Context
import org.json.JSONArray

/**
 * Malformed or non-array text throws JSONException, so mergeHistory is never reached.
 */
internal class RestoreHistoryFromBytes(private val context: Context, private val bytes: ByteArray) { suspend operator fun invoke(undo: SharedDataVault.RestoreUndo) { SharedDataVault.mergeHistory(context, JSONArray(String(bytes, Charsets.UTF_8))) } }
