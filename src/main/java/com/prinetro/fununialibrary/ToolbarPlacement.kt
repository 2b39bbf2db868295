/*
 * Holds a floating toolbar's position, orientation, length fraction and icon scale.
 */
package com.prinetro.fununialibrary

data class ToolbarPlacement(
    val x: Float,
    val y: Float,
    val horizontal: Boolean,
    val lengthFrac: Float = 1f,
    val iconScale: Float = 1f,
)
