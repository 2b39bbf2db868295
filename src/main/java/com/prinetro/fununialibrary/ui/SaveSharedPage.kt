/*
 * Writes a page bitmap to a share file and hands it on from the main thread, or saves it to the
 * gallery, returning whether that worked.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.graphics.Bitmap

import com.prinetro.fununialibrary.PdfPageShare

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveSharedPage(
    action: String, context: Context, bitmap: Bitmap,
    label: String, bookTitle: String, idx: Int
): Boolean = try {
    // The finally block recycles the bitmap on every exit, including the early return false and
    // any thrown exception, so callers must not reuse it; an unknown action gives false.
    when (action) {
        "share" -> {
            val f = PdfPageShare.saveShareFile(context, bitmap, label) ?: return false
            withContext(Dispatchers.Main) { onShareFileReady(context, f, bookTitle, idx) }
            true
        }
        "gallery" -> PdfPageShare.saveToGallery(context, bitmap, label) != null
        else -> false
    }
} finally { if (!bitmap.isRecycled) bitmap.recycle() }
