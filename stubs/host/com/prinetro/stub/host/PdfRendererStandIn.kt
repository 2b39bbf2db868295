/*
 * Stand-in for the phone's page renderer (android.graphics.pdf.PdfRenderer and its Page), switched on
 * for every Robolectric run by src/test/resources/robolectric.properties: Robolectric's SDK 35
 * PdfRenderer cannot open a descriptor (PdfProcessor needs a native fd), so page count and page
 * sizes come from the file through pdfbox-android, and a page is drawn plain (white).
 */
package com.prinetro.stub.host

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import com.tom_roush.pdfbox.pdmodel.PDDocument
import java.io.FileInputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers

@Implements(PdfRenderer::class)
class PdfRendererStandIn {
    @RealObject lateinit var real: PdfRenderer
    var sizes: List<Pair<Int, Int>> = emptyList()

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        val bytes = FileInputStream(input.fileDescriptor).use { it.readBytes() }
        sizes = PDDocument.load(bytes).use { d -> d.pages.map { it.mediaBox.width.toInt() to it.mediaBox.height.toInt() } }
        if (sizes.isEmpty()) throw java.io.IOException("not a PDF")
    }

    @Implementation
    fun getPageCount(): Int = sizes.size

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(
        PdfRenderer.Page::class.java,
        ReflectionHelpers.ClassParameter.from(PdfRenderer::class.java, real),
        ReflectionHelpers.ClassParameter.from(Int::class.javaPrimitiveType, index),
    )

    @Implementation
    fun close() {}
}

@Implements(PdfRenderer.Page::class)
class PdfPageStandIn {
    var w = 0
    var h = 0

    @Implementation
    fun __constructor__(renderer: PdfRenderer, index: Int) {
        val size = Shadow.extract<PdfRendererStandIn>(renderer).sizes[index]
        w = size.first
        h = size.second
    }

    @Implementation fun getWidth() = w
    @Implementation fun getHeight() = h

    @Implementation
    fun render(bitmap: Bitmap, clip: android.graphics.Rect?, m: android.graphics.Matrix?, mode: Int) {
        bitmap.eraseColor(android.graphics.Color.WHITE)
    }

    @Implementation fun close() {}
}
