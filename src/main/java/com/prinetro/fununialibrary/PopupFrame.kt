package com.prinetro.fununialibrary

/** Icon position, bounding rect and scale of one popup frame. */
private data class PopupFrame(
    val iconX: Float, val iconY: Float,
    val left: Float, val top: Float, val right: Float, val bottom: Float,
    val scale: Float
)
