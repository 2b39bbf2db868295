package com.prinetro.fununialibrary.ui

// A row in a PDF tool's detail list: id, name, size text, page index and whether it can be deleted
data class PdfToolDetailRow(val id: Long, val name: String, val size: String, val pageIndex: Int, val canDelete: Boolean)
