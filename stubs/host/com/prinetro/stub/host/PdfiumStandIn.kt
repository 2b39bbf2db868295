/*
 * Stand-in for pdfium's native library (com.shockwave.pdfium.PdfiumCore, under the simple viewer's
 * PDFView), which cannot load in this JVM; switched on for every Robolectric run by
 * src/test/resources/robolectric.properties. Only the members the view calls for a file: a document
 * is opened, counted, measured and drawn through the page renderer (PdfRenderer, see
 * PdfRendererStandIn).
 */
package com.prinetro.stub.host

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore
import com.shockwave.pdfium.util.Size
import java.util.WeakHashMap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers

@Implements(PdfiumCore::class)
class PdfiumStandIn {
    private val renderers = WeakHashMap<PdfDocument, PdfRenderer>()

    @Implementation
    fun newDocument(fd: ParcelFileDescriptor, password: String?): PdfDocument {
        val renderer = PdfRenderer(fd)
        return ReflectionHelpers.callConstructor(PdfDocument::class.java).also { renderers[it] = renderer }
    }

    @Implementation
    fun getPageCount(doc: PdfDocument): Int = renderers.getValue(doc).pageCount

    @Implementation
    fun openPage(doc: PdfDocument, pageIndex: Int): Long = pageIndex.toLong()

    @Implementation
    fun getPageSize(doc: PdfDocument, index: Int): Size =
        renderers.getValue(doc).openPage(index).use { Size(it.width, it.height) }

    @Implementation
    fun renderPageBitmap(doc: PdfDocument, bitmap: Bitmap, pageIndex: Int, startX: Int, startY: Int,
                         drawSizeX: Int, drawSizeY: Int, renderAnnot: Boolean) {
        renderers.getValue(doc).openPage(pageIndex).use { page ->
            val matrix = Matrix().apply {
                setScale(drawSizeX.toFloat() / page.width, drawSizeY.toFloat() / page.height)
                postTranslate(startX.toFloat(), startY.toFloat())
            }
            page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        }
    }

    @Implementation
    fun closeDocument(doc: PdfDocument) {
        renderers.remove(doc)?.close()
    }
}
