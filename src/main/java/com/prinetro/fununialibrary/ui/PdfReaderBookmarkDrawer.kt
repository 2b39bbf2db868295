/*
 * Returns the drawer as a composable lambda instead of emitting UI directly. Each run asks
 * PdfViewerDrawerContent for the content and gives it a page-jump callback that launches a scroll
 * of the page list on the passed scope, clamping negative indices to 0 (for example, -1 scrolls to
 * item 0). The content is then placed in a full-height, 320 dp wide, square-cornered white sheet
 * with zero window insets. All state holders pass straight through, so edit, delete and add
 * dialogs opened from the drawer are driven by the caller's states.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp
import com.prinetro.fununialibrary.data.AdminBookmarkEntity
import com.prinetro.fununialibrary.data.BookmarkEntity
import com.prinetro.fununialibrary.data.BookmarkViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The reader's bookmark drawer: user or admin bookmarks with the mode switch
 * ([PdfViewerDrawerContent]); a picked page scrolls the page list to it.
 */
internal fun PdfReaderBookmarkDrawer(
    adminList: List<AdminBookmarkEntity>,
    bookmarkViewModel: BookmarkViewModel,
    scope: CoroutineScope,
    listState: LazyListState,
    drawerState: DrawerState,
    onModeChange: (Boolean) -> Unit,
    bookId: Int,
    isAdminMode: MutableState<Boolean>,
    bookmarkList: State<List<BookmarkEntity>>,
    bookmarkToEdit: MutableState<BookmarkEntity?>,
    showEditDialog: MutableState<Boolean>,
    bookmarkToDelete: MutableState<BookmarkEntity?>,
    showDeleteConfirmDialog: MutableState<Boolean>,
    activeParentId: MutableState<Long?>,
    showAddBookmarkDialog: MutableState<Boolean>,
): @Composable () -> Unit = {
    val content = PdfViewerDrawerContent(
        adminList, bookmarkViewModel, scope, drawerState, onModeChange, bookId, isAdminMode,
        { index -> scope.launch { listState.scrollToItem(index.coerceAtLeast(0)) } },
        bookmarkList, bookmarkToEdit, showEditDialog, bookmarkToDelete, showDeleteConfirmDialog,
        activeParentId, showAddBookmarkDialog,
    )
    ModalDrawerSheet(
        modifier = Modifier.fillMaxHeight().width(320.dp),
        drawerShape = RectangleShape,
        drawerContainerColor = Color.White,
        windowInsets = WindowInsets(0, 0, 0, 0),
    ) {
        // The content lambda is invoked inside the sheet's content block, so everything it emits
        // is laid out within the sheet.
        with(content) { invoke() }
    }
}
