/*
 * Merges an entry's bytes into page_video, named by the text after its last '/'.
 */
package com.prinetro.fununialibrary

import android.content.Context

fun restoreVideo(undo: SharedDataVault.RestoreUndo, context: Context, name: String, bytes: ByteArray) {
    SharedDataVault.mergeNamedFile(context, "page_video", name.substringAfterLast('/'), bytes, undo)
}
