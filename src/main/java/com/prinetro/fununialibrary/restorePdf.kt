package com.prinetro.fununialibrary

import android.content.Context

// Only the file name after the last '/' of the archive entry is kept.
fun restorePdf(undo: SharedDataVault.RestoreUndo, context: Context, name: String, bytes: ByteArray) {
    // A name with no '/' is passed through whole.
    SharedDataVault.mergePdf(context, name.substringAfterLast('/'), bytes, undo)
}
