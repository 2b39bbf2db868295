package com.prinetro.fununialibrary.ui

// A tap on a page: page index, tap position and the page width it was measured against
data class PageTap(val pageIndex: Int, val x: Float, val y: Float, val pageWidth: Float)
