package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.DrawerState

private suspend fun scrollToPageAndCloseDrawer(
    listState: LazyListState,
    page: Int,
    drawerState: DrawerState
) {
    // Pages are 1-based and list items 0-based: page 5 is item 4.
    listState.scrollToItem(page - 1)
    drawerState.close()
}
