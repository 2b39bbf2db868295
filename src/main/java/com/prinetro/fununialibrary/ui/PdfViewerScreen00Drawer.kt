/*
 * Builds a modal bookmark drawer: a header band above a bookmark tree whose user actions become
 * writes to state holders supplied by the caller. The class implements the composable function
 * type, so it is built with those holders and then invoked. Page taps launch a coroutine on the
 * given scope with listState and drawerState. Edit, delete and add actions only set a target and
 * raise a dialog flag, and this drawer shows no dialog itself.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.DrawerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.data.BookmarkEntity
import com.prinetro.fununialibrary.data.BookmarkViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PdfViewerScreen00Drawer(
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val drawerState: DrawerState,
    private val bookmarkList: State<List<BookmarkEntity>>,
    private val bookmarkToEdit: MutableState<BookmarkEntity?>,
    private val showEditDialog: MutableState<Boolean>,
    private val bookmarkToDelete: MutableState<BookmarkEntity?>,
    private val showDeleteConfirmDialog: MutableState<Boolean>,
    private val activeParentId: MutableState<Long?>,
    private val showAddBookmarkDialog: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        // Zero window insets stop the sheet from padding itself. The header below handles the
        // status bar instead.
        ModalDrawerSheet(
                modifier = Modifier.fillMaxHeight().width(320.dp),
                drawerContainerColor = Color.White,
                drawerShape = RectangleShape,
                windowInsets = WindowInsets(0, 0, 0, 0)
        ) {
            Column(
                    modifier = Modifier.fillMaxWidth().background(Color(0xFF2E7D32)).statusBarsPadding().padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
            ) {
                AppText(
                        text = "বুকমার্কসমূহ",
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                )
            }
            HorizontalDivider(thickness = 1.dp, color = Color.LightGray)

            // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the
            // expansion state in expandedIds outlives recompositions of this drawer.
            val bookmarkViewModel: BookmarkViewModel = viewModel()
            // Reading value during composition makes the drawer recompose whenever the bookmark
            // list changes.
            val rootBookmarks = bookmarkList.value
            val expandedIdsState = bookmarkViewModel.expandedIds

            BookmarkTreeContent(
                    rootBookmarks = rootBookmarks,
                    expandedIds = expandedIdsState,
                    onToggleExpr = { bookmarkViewModel.toggleExpansion(it) },
                    onPageClick = { pageNum -> scope.launch { scrollToPageAndCloseDrawer(listState, pageNum, drawerState) } },
                    onEditBookmark = { bookmarkToEdit.value = it; showEditDialog.value = true },
                    onDeleteBookmark = { bookmarkToDelete.value = it; showDeleteConfirmDialog.value = true },
                    onAddBookmark = { parentId ->
                        activeParentId.value = parentId
                        showAddBookmarkDialog.value = true
                    }
            )
        }
    }
}
