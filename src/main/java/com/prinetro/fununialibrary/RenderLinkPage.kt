package com.prinetro.fununialibrary

import android.graphics.Bitmap
import java.io.File
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor

// Renders one page of the kept file for the link preview.
fun renderLinkPage(file: File, pageIndex: Int, widthPx: Int): Bitmap? =
    renderLinkPreview(file, pageIndex, widthPx)

/** Page [pageIndex] of the PDF [file] drawn on white at [widthPx] wide; null when it can't be read. */
private fun renderLinkPreview(file: File, pageIndex: Int, widthPx: Int): Bitmap? = try {
    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { pfd ->
        PdfRenderer(pfd).use { renderer ->
            if (pageIndex !in 0 until renderer.pageCount) null
            else renderer.openPage(pageIndex).use { page ->
                val w = widthPx.coerceIn(1, 2048)
                val h = (w.toFloat() * page.height / page.width.coerceAtLeast(1)).toInt().coerceAtLeast(1)
                val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                bitmap.eraseColor(Color.WHITE)
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                bitmap
            }
        }
    }
} catch (e: Exception) {
    null
}
