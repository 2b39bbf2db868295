/*
 * Holds a background color, a tint color and a vector icon together as one value.
 */
package com.prinetro.fununialibrary

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class SectionStyle(
    val bg: Color,
    val tint: Color,
    val icon: ImageVector,
)
