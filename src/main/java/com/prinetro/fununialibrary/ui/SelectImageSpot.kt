package com.prinetro.fununialibrary.ui

import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.PageImage

/**
 * Picks the place for an image. First, access to the paid
 * "image" tool is checked; if it is allowed, the point (x, y) on page index
 * is saved as a Spot.
 */
internal suspend fun selectImageSpot(
    index: Int,
    x: Float,
    y: Float,
    guardPaidTool: suspend (String) -> Boolean,
    imageSpot: MutableState<PageImage.Spot?>
) {
    // When access is denied, imageSpot keeps its previous value.
    if (!guardPaidTool("image")) return
    // Coordinates are stored as given, without clamping.
    imageSpot.value = PageImage.Spot(index, x, y)
}
