/*
 * Closes the renderer of an opened PDF as a suspend call.
 */
package com.prinetro.fununialibrary.ui

internal class ClosePdfAction(private val pdf: OpenPdf) {
    suspend operator fun invoke() {
        pdf.renderer.close()
    }
}
