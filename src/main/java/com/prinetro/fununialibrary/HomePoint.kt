/*
 * Immutable home-page entry pairing an id and title with its icon and visibility.
 */
package com.prinetro.fununialibrary

import androidx.compose.ui.graphics.vector.ImageVector

data class HomePoint(val id: String, val title: String, val icon: ImageVector, val shown: Boolean)
