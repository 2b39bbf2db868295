/*
 * Merges an entry's bytes into page_image, named by the text after its last '/'.
 */
package com.prinetro.fununialibrary

import android.content.Context

fun restoreImage(undo: SharedDataVault.RestoreUndo, context: Context, name: String, bytes: ByteArray) {
    SharedDataVault.mergeNamedFile(context, "page_image", name.substringAfterLast('/'), bytes, undo)
}
