package com.prinetro.fununialibrary.ui

// A marked rectangle on a page: left, top, right, bottom
data class PageMark(val left: Float, val top: Float, val right: Float, val bottom: Float)
