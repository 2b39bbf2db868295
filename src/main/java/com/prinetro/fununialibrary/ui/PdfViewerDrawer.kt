/*
 * Jumps a lazy list to a page, then closes the drawer.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.DrawerState

suspend fun scrollToPageAndCloseDrawer(
    listState: LazyListState,
    page: Int,
    drawerState: DrawerState
) {
    // Pages are one-based, so page 1 is item 0.
    listState.scrollToItem(page - 1)
    drawerState.close()
}
