package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.lazy.LazyListState
import kotlin.math.roundToInt

/** Scrolls the list to the item nearest to the scrollbar's new index. */
internal suspend fun scrollToIndex(listState: LazyListState, newIndex: Float) {
    // Rounds to the nearest item, e.g. 2.5 goes to 3; NaN throws.
    listState.scrollToItem(newIndex.roundToInt())
}
