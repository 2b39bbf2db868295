/*
 * Handles a PDF load failure by setting the shared failed flag to true and showing a long toast
 * through the view's context. The throwable is ignored.
 */
package com.prinetro.fununialibrary

import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnErrorListener

internal class PdfErrorListener(
    private val pdfView: PDFView,
    private val failed: MutableState<Boolean>,
) : OnErrorListener {

    override fun onError(t: Throwable?) {
        failed.value = true
        Toast.makeText(
            pdfView.context,
            "\u09aa\u09bf\u09a1\u09bf\u098f\u09ab \u0996\u09cb\u09b2\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf\u0964",
            Toast.LENGTH_LONG,
        ).show()
    }
}
