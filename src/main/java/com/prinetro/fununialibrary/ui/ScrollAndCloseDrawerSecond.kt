/*
 * Scrolls to item page minus one, treating page as one-based, then closes the drawer.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.DrawerState

suspend fun scrollAndCloseDrawerSecond(
    listState: LazyListState, page: Int, drawerState: DrawerState
) {
    listState.scrollToItem(page - 1)
    drawerState.close()
}
