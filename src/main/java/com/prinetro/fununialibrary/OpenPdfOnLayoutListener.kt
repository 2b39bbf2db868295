/*
 * Loads a PDF into a PDFView once, on the view's first layout callback, and only if the view has a
 * non-zero size. The view's tag guards against stale requests: loading goes ahead only while the
 * tag still equals pending, and the tag is then switched to token. The load, page-change and error
 * callbacks write into the shared Compose states pageCount, pageIndex and failed.
 */
package com.prinetro.fununialibrary

import android.view.View

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.FitPolicy

import java.io.File

class OpenPdfOnLayoutListener(
    private val pdfView: PDFView,
    private val pending: String,
    private val token: String,
    private val file: File,
    private val openAt: Int,
    private val useHorizontal: Boolean,
    private val useSnap: Boolean,
    private val useNight: Boolean,
    private val failed: MutableState<Boolean>,
    private val pageCount: MutableIntState,
    private val pageIndex: MutableIntState,
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        // The listener is removed first, so an early return below leaves nothing registered and
        // nothing retries.
        v.removeOnLayoutChangeListener(this)
        // tag না মিললে অনুরোধটি পুরনো, তাই লোড হয় না
        if (pdfView.getTag() != pending) return
        if (pdfView.width <= 0 || pdfView.height <= 0) return
        // Switching the tag before loading means any other listener still holding the same pending
        // value sees a mismatch and skips.
        pdfView.setTag(token)
        failed.value = false
        pdfView
            .fromFile(file)
            .defaultPage(openAt)
            .enableSwipe(true)
            .swipeHorizontal(useHorizontal)
            .enableDoubletap(true)
            .enableAnnotationRendering(false)
            .enableAntialiasing(true)
            .spacing(if (useSnap) 0 else 8)
            .autoSpacing(useSnap)
            .nightMode(useNight)
            .pageSnap(useSnap)
            .pageFling(useSnap)
            .pageFitPolicy(if (useSnap) FitPolicy.BOTH else FitPolicy.WIDTH)
            .onLoad(PageCountLoadListener(pageCount))
            .onPageChange(PageChangeListener(pageIndex, pageCount))
            .onError(PdfErrorListener(pdfView, failed))
            .load()
    }
}
