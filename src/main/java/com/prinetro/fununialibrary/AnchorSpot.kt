/*
 * Module-internal immutable value holding a side string plus eight integer coordinates and sizes.
 */
package com.prinetro.fununialibrary

internal data class AnchorSpot(
    val side: String,
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
    val cardX: Int,
    val cardY: Int,
    val arrowX: Int,
    val arrowY: Int
)
