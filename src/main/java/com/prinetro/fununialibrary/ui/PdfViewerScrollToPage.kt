/*
 * Scrolls the lazy list to the item for a 1-based page, so page 5 shows item 4.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.lazy.LazyListState

/** Scrolls to [page] (1-based). */
suspend fun scrollToPdfPage(listState: LazyListState, page: Int) {
    listState.scrollToItem(page - 1)
}
