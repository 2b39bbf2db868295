/*
 * When invoked, decodes the held bytes as UTF-8, parses a JSON array from them and passes it to
 * SharedDataVault.mergeHistory.
 */
package com.prinetro.fununialibrary

import android.content.Context
import org.json.JSONArray

/**
 * The merge runs only after the whole byte array parses as a JSON array.
 */
internal class RestoreHistoryBytesSecond(private val context: Context, private val bytes: ByteArray) { suspend operator fun invoke(undo: SharedDataVault.RestoreUndo) { SharedDataVault.mergeHistory(context, JSONArray(String(bytes, Charsets.UTF_8))) } }
