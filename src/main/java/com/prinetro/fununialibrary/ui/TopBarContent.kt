package com.prinetro.fununialibrary.ui

import androidx.compose.material3.DrawerState
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope

/**
 * The actions get the MutableState holders themselves, so they can open dialogs, switch admin mode
 * or set activeParentId without callbacks back to the caller.
 */
@Composable
fun TopBarContent(
    bookTitle: String,
    onBack: () -> Unit,
    scope: CoroutineScope,
    drawerState: DrawerState,
    isAdminMode: MutableState<Boolean>,
    activeParentId: MutableState<Long>,
    showAddBookmarkDialog: MutableState<Boolean>,
    showJumpDialog: MutableState<Boolean>
) {
    // Title, navigation and actions are separate composables; only the container colour differs
    // from the defaults.
    TopAppBar(
        title = { TopBarTitle(bookTitle) },
        navigationIcon = { TopBarNavigation(onBack) },
        actions = {
            TopBarActions(
                scope = scope,
                drawerState = drawerState,
                isAdminMode = isAdminMode,
                activeParentId = activeParentId,
                showAddBookmarkDialog = showAddBookmarkDialog,
                showJumpDialog = showJumpDialog
            )
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = Color(0xFF2E7D32)
        )
    )
}
