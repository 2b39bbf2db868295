/*
 * Merges an entry's bytes into page_audio, named by the text after its last '/'.
 */
package com.prinetro.fununialibrary

import android.content.Context

fun restoreAudio(undo: SharedDataVault.RestoreUndo, context: Context, name: String, bytes: ByteArray) {
    SharedDataVault.mergeNamedFile(context, "page_audio", name.substringAfterLast('/'), bytes, undo)
}
