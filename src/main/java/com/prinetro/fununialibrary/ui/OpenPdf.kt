package com.prinetro.fununialibrary.ui

import android.graphics.pdf.PdfRenderer
import kotlinx.coroutines.ExecutorCoroutineDispatcher

// The open PDF: its render thread, renderer, page count and cached page bitmaps
class OpenPdf(
    val thread: ExecutorCoroutineDispatcher,
    val renderer: PdfRenderer,
    val pageCount: Int,
    val pages: PageBitmaps,
)
