package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.lazy.LazyListState
import com.prinetro.fununialibrary.PageLink

/**
 * Scrolls to the target item, then, if it is visible, turns the pin's targetY
 * into an offset within the item's height and scrolls again with that offset.
 */
internal suspend fun scrollToPinTarget(
    listState: LazyListState,
    target: Int,
    pin: PageLink.Pin
) {
    // The first scroll lays the item out so its size can be read.
    listState.scrollToItem(target)
    val visible = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == target }
    if (visible != null) {
        // E.g. targetY 0.25 on an item of size 800 gives offset 200; negative results clamp to 0.
        val offset = (pin.targetY * visible.size).toInt().coerceAtLeast(0)
        listState.scrollToItem(target, offset)
    }
}
