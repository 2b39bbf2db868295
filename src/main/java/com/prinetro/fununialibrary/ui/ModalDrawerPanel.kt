/*
 * Hosts the bookmark drawer content in a fixed-width modal sheet and turns each callback into a
 * view-model call or a change to shared dialog state. Tapping a non-favorite bookmark, or moving
 * an admin entry to the user list, inserts a copy through vm.insertWithParent. Tapping a favorite
 * launches a coroutine on scope that scrolls the reader list to the bookmark's page and then
 * closes the drawer. The edit, delete and add-child dialogs open by first setting the target
 * bookmark and then its show flag, which the caller renders.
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Modal bookmarks panel */
@Composable
fun ModalDrawerPanel(
    adminList: List<AdminBookmarkEntity>, vm: BookmarkViewModel,
    scope: CoroutineScope, listState: LazyListState,
    drawerState: DrawerState, onModeChange: (Boolean) -> Unit, bookId: Int,
    isAdminMode: MutableState<Boolean>, bookmarkList: State<List<BookmarkEntity>>,
    bookmarkToEdit: MutableState<BookmarkEntity?>,
    showEditDialog: MutableState<Boolean>,
    bookmarkToDelete: MutableState<BookmarkEntity?>,
    showDeleteConfirmDialog: MutableState<Boolean>,
    activeParentId: MutableState<Long?>,
    showAddBookmarkDialog: MutableState<Boolean>
) {
    // Zero window insets mean the sheet adds no system-bar padding of its own.
    ModalDrawerSheet(
        modifier = Modifier.fillMaxHeight().width(320.dp),
        drawerShape = RectangleShape,
        drawerContainerColor = Color.White,
        windowInsets = WindowInsets(0, 0, 0, 0)
    ) {
        // bookId is widened to Long both for the content and for every insert. The approve action
        // deletes a user bookmark already marked admin; otherwise it sends an approval request
        // together with adminList.
        BookmarkDrawerContent(
            internalHeight = 0.dp, isAdminMode = isAdminMode, onModeChange = onModeChange,
            adminList = adminList, bookmarkList = bookmarkList, bookId = bookId.toLong(),
            onAdminToUserCopy = { admin -> vm.insertWithParent(admin.title, admin.toRaw(), bookId.toLong(), null, true, admin.mode, admin.path) },
            onUserToApprove = { user ->
                if (user.isAdmin) vm.delete(user) else vm.requestApprove(user, adminList)
            },
            onItemClick = { b ->
                val item = b as BookmarkEntity
                if (!item.isFavorite) vm.insertWithParent(item.title, item.toRaw(), item.bookId, null, true, item.mode, item.path)
                else scope.launch { scrollAndCloseDrawerSecond(listState, item.page, drawerState) }
            },
            onItemLongClick = { b ->
                if (!b.isFavorite) {
                    // Long-pressing a non-favorite opens its edit dialog and records it as the
                    // parent for a new child bookmark.
                    bookmarkToEdit.value = b as BookmarkEntity; showEditDialog.value = true
                    activeParentId.value = b.id; showAddBookmarkDialog.value = false
                    // The add dialog is set false and then set true again only after 100 ms, so a
                    // dialog that is already showing is dismissed and shown again.
                    scope.launch { delay(100); showAddBookmarkDialog.value = true }
                }
            },
            onEditIconClick = { b -> bookmarkToEdit.value = b; showEditDialog.value = true },
            onDeleteCircleClick = { b -> bookmarkToDelete.value = b; showDeleteConfirmDialog.value = true },
            onSubCircleClick = { b -> bookmarkToEdit.value = b; showAddBookmarkDialog.value = true },
            onAdminToUser = { admin ->
                vm.insertWithParent(admin.title, admin.toRaw(), bookId.toLong(), null, true, admin.mode, admin.path)
                scope.launch {
                    // The copy is inserted first, and the same coroutine then jumps to the admin
                    // bookmark's page and closes the drawer.
                    scrollAndCloseDrawerFirst(listState, admin.page, drawerState)
                }
            }
        )
    }
}
