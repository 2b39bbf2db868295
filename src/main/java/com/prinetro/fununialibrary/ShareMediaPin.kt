/*
 * Holds a pin position with an optional title and a tip placement that defaults to "top".
 */
package com.prinetro.fununialibrary

data class ShareMediaPin(
    val x: Float,
    val y: Float,
    val title: String = "",
    val tipPlace: String = "top"
)
