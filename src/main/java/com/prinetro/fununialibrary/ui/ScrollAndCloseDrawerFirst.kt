/*
 * Jumps the reader list to a one-based page, using item index page minus one, then closes the
 * drawer.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.DrawerState

suspend fun scrollAndCloseDrawerFirst(
    listState: LazyListState, page: Int, drawerState: DrawerState
) {
    listState.scrollToItem(page - 1)
    drawerState.close()
}
