/*
 * Decodes the bytes as a UTF-8 JSON array and merges it as link entries, without suspending.
 */
package com.prinetro.fununialibrary

import android.content.Context
import org.json.JSONArray

fun SharedDataVault.RestoreUndo.mergeLinkBytes(context: Context, bytes: ByteArray) {
    SharedDataVault.mergeLink(context, JSONArray(String(bytes, Charsets.UTF_8)))
}
