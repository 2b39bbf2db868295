/*
 * Pulls plain text from one page of a PDF file with the PDFBox Android port, either the whole page
 * or the part inside a selection given as page fractions.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.graphics.RectF
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.text.PDFTextStripper
import com.tom_roush.pdfbox.text.PDFTextStripperByArea
import java.io.File
import java.io.IOException

object PdfTextExtract {
    /**
     * The volatile flag and the recheck inside synchronized make resource loading run once across
     * threads.
     */
    @Volatile private var ready = false
    private fun init(context: Context) {
        if (ready) return
        synchronized(this) {
            if (!ready) { PDFBoxResourceLoader.init(context.applicationContext); ready = true }
        }
    }

    @Throws(IOException::class)
    fun pageText(context: Context, file: File, pageIndex: Int, region: FloatArray?): String {
        init(context)
        val doc = PDDocument.load(file)
        return try {
            // An out-of-range index yields an empty string; finally still closes the document.
            if (pageIndex !in 0 until doc.numberOfPages) return ""
            val page = doc.getPage(pageIndex)
            // Region holds left, top, right, bottom fractions; fewer than four values fall back to
            // whole-page text.
            if (region != null && region.size >= 4) {
                val rect = uprightRegion(page, region[0], region[1], region[2], region[3])
                val stripper = PDFTextStripperByArea().apply {
                    setSortByPosition(true)
                    addRegion("sel", rect)
                }
                stripper.extractRegions(page)
                stripper.getTextForRegion("sel")?.trim().orEmpty()
            } else {
                val s = PDFTextStripper().apply {
                    // The stripper counts pages from 1.
                    startPage = pageIndex + 1
                    endPage = pageIndex + 1
                    setSortByPosition(true)
                }
                s.getText(doc).trim()
            }
        } finally {
            doc.close()
        }
    }
}

/**
 * Scales the fractions to the crop box as displayed: at rotation 90 or 270 width and height swap,
 * so a 612 x 792 page rotated -90 (normalised to 270) counts as 792 wide. Clamping keeps values in
 * [0, 1], and min/max accepts corners in either order.
 */
private fun uprightRegion(page: PDPage, l: Float, t: Float, r: Float, b: Float): RectF {
    val crop = page.cropBox
    var wView = crop.width
    var hView = crop.height
    val rot = ((page.rotation % 360) + 360) % 360
    if (rot == 90 || rot == 270) {
        wView = hView.also { hView = wView }
    }
    val l2 = l.coerceIn(0f, 1f) * wView
    val t2 = t.coerceIn(0f, 1f) * hView
    val r2 = r.coerceIn(0f, 1f) * wView
    val b2 = b.coerceIn(0f, 1f) * hView
    return RectF(minOf(l2, r2), minOf(t2, b2), maxOf(l2, r2), maxOf(t2, b2))
}
