package com.prinetro.fununialibrary.ui

// Inline text box on a PDF page: optional id, position (x, y) measured against `pageWidth`, text and its style, and the box width (0 by default).
data class InlineTextEdit(val id: Long?, val x: Float, val y: Float, val pageWidth: Float, val text: String, val font: String, val size: Float, val color: Int, val opacity: Float, val boxWidth: Float = 0f)
