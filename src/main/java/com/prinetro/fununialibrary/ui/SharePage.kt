package com.prinetro.fununialibrary.ui

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun sharePage(
    bookTitle: String, context: Context, action: String,
    currentPage: State<Int>,
    bitmap: Bitmap,
    shareBusy: MutableState<Boolean>
) {
    // currentPage is 1-based and idx 0-based, clamped at 0. Page 3 gives idx 2 and label
    // "Title_p3".
    val idx = (currentPage.value - 1).coerceAtLeast(0)
    val label = "${bookTitle}_p${idx + 1}"
    // Writing the image is file work, so it runs on IO, off the main thread.
    val ok = withContext(Dispatchers.IO) {
        saveSharedPage(action, context, bitmap, label, bookTitle, idx)
    }
    shareBusy.value = false
    Toast.makeText(
        context,
        when {
            // Failure is checked first, so a failed gallery save never shows the gallery text.
            !ok -> "\u09b8\u09cd\u0995\u09cd\u09b0\u09bf\u09a8\u09b6\u099f \u09b8\u09c7\u09ad/\u09b6\u09c7\u09df\u09be\u09b0 \u09b9\u09af\u09bc\u09a8\u09bf"
            action == "gallery" -> "\u0997\u09cd\u09af\u09be\u09b2\u09be\u09b0\u09bf\u09a4\u09c7 \u09b8\u09c7\u09ad \u09b9\u09af\u09bc\u09c7\u099b\u09c7 (Pictures/FununiaLibrary)"
            else -> "\u09b6\u09c7\u09df\u09be\u09b0 \u09a4\u09c8\u09b0\u09bf \u09b9\u09af\u09bc\u09c7\u099b\u09c7"
        },
        if (action == "gallery") Toast.LENGTH_LONG else Toast.LENGTH_SHORT
    ).show()
}
