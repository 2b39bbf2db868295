package com.prinetro.fununialibrary.ui

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.runBlocking

internal class OpenPdfDisposeResult(private val openedPdf: OpenPdf?) : DisposableEffectResult {
    override fun dispose() {
        openedPdf?.let { pdf ->
            try {
                // Closes the renderer on the PDF's own thread and blocks until it finishes. This
                // must happen before that thread is closed below.
                runBlocking(context = pdf.thread) { ClosePdfAction(pdf = pdf)() }
            } catch (e: Exception) {
                // Failures while closing the renderer are ignored; the thread is closed regardless
            }
            pdf.thread.close()
        }
    }
}
