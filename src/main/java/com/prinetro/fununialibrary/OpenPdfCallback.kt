/*
 * Wraps a PDF-opening handler in a lambda that forwards the file, title and id unchanged.
 */
package com.prinetro.fununialibrary

import java.io.File

private fun openPdfCallback(onOpenPdf: (File, String, Int) -> Unit): ((File, String, Int) -> Unit) = { file, title, id -> onOpenPdf(file, title, id) }
