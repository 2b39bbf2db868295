package com.prinetro.fununialibrary.ui

import android.content.Context

import com.prinetro.fununialibrary.PdfPageShare

import java.io.File

/* Save kora page image share — title-e boi-er nam ar page number (1 theke). */
fun shareOk(context: Context, saved: File, bookTitle: String, pageIdx: Int) {
    // pageIdx is zero-based, so index 0 shows as page 1 in the title.
    PdfPageShare.shareImageFile(context, saved, "$bookTitle — পৃষ্ঠা ${pageIdx + 1}")
}
