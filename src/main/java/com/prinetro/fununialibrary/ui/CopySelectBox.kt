/*
 * Describes a rectangle on one page, given by its left, top, right and bottom edges.
 */
package com.prinetro.fununialibrary.ui

data class CopySelectBox(
    val pageIndex: Int,
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
)
