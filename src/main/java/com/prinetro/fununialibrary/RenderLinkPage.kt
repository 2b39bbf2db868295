package com.prinetro.fununialibrary

import android.graphics.Bitmap
import java.io.File

// Renders one page of the kept file for the link preview.
fun renderLinkPage(file: File, pageIndex: Int, widthPx: Int): Bitmap? =
    renderLinkPreview(file, pageIndex, widthPx)
