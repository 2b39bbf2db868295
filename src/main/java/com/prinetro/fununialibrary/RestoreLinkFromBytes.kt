/*
 * When invoked, decodes the held bytes as UTF-8, parses them as a JSON array and passes that array
 * to SharedDataVault.mergeLink.
 */
package com.prinetro.fununialibrary

import android.content.Context
import org.json.JSONArray

/**
 * Text that is not a JSON array throws JSONException before mergeLink runs.
 */
internal class RestoreLinkFromBytes(private val context: Context, private val bytes: ByteArray) { suspend operator fun invoke(undo: SharedDataVault.RestoreUndo) { SharedDataVault.mergeLink(context, JSONArray(String(bytes, Charsets.UTF_8))) } }
