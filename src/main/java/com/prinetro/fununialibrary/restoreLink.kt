/*
 * Merges an entry's bytes into page_link, named by the text after its last '/'.
 */
package com.prinetro.fununialibrary

import android.content.Context

fun restoreLink(undo: SharedDataVault.RestoreUndo, context: Context, name: String, bytes: ByteArray) {
    SharedDataVault.mergeNamedFile(context, "page_link", name.substringAfterLast('/'), bytes, undo)
}
