package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.DrawerState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.data.AdminBookmarkEntity
import com.prinetro.fununialibrary.data.BookmarkEntity
import com.prinetro.fununialibrary.data.BookmarkViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Content of the bookmark drawer sheet: header with admin/user toggle, then the bookmark tree
private class PdfViewerDrawerContent(
    private val adminList: List<AdminBookmarkEntity>,
    private val bookmarkViewModel: BookmarkViewModel,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val drawerState: DrawerState,
    private val onModeChange: (Boolean) -> Unit,
    private val bookId: Int,
    private val isAdminMode: MutableState<Boolean>,
    private val bookmarkList: State<List<BookmarkEntity>>,
    private val bookmarkToEdit: MutableState<BookmarkEntity?>,
    private val showEditDialog: MutableState<Boolean>,
    private val bookmarkToDelete: MutableState<BookmarkEntity?>,
    private val showDeleteConfirmDialog: MutableState<Boolean>,
    private val activeParentId: MutableState<Long>,
    private val showAddBookmarkDialog: MutableState<Boolean>
) {
    /**
     * This reads isAdminMode.value throughout, so flipping the mode recomposes the header and
     * swaps the list body.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // --- Toggle Row ---
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF2E7D32))
                .statusBarsPadding()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Title and book id
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppText(
                    text = if (isAdminMode.value) "অ্যাডমিন বুকমার্ক" else "ইউজার বুকমার্ক",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White
                )
                Spacer(modifier = Modifier.width(8.dp))
                // The title row has weight(1f) and the toggle is a fixed 80dp, so a long book id
                // is cut to one ellipsized line.
                AppText(
                    text = "($bookId)",
                    fontSize = 14.sp,
                    color = Color.White.copy(alpha = 0.8f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }

            // The toggle never writes isAdminMode itself. It passes the negated value to
            // onModeChange, so the caller must update the state for the switch to move.
            Box(
                modifier = Modifier
                    .width(80.dp)
                    .height(35.dp)
                    .clip(CircleShape)
                    .background(if (isAdminMode.value) Color.Yellow.copy(alpha = 0.8f) else Color.White.copy(alpha = 0.3f))
                    .clickable { onModeChange(!isAdminMode.value) }
                    .padding(4.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The thumb is 35dp minus 2×4dp padding, a 27dp circle. Its align overrides the
                // parent's TopStart, putting it at the end in admin mode and at the start
                // otherwise.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .aspectRatio(1f)
                        .align(if (isAdminMode.value) Alignment.CenterEnd else Alignment.CenterStart)
                        .clip(CircleShape)
                        .background(if (isAdminMode.value) Color.DarkGray else Color.White)
                )
            }
        }
        HorizontalDivider(thickness = 1.dp, color = Color.LightGray)

        // --- List Body ---
        if (isAdminMode.value) {
            // >>> Admin Bookmark List Body <<<
            if (adminList.isNotEmpty()) {
                // Admin bookmarks get only expand and navigate callbacks, so they cannot be
                // edited, deleted or given children from here. Both trees share
                // bookmarkViewModel.expandedIds, so an expanded id stays expanded after switching
                // mode.
                AdminBookmarkTreeContent(
                    adminList = adminList,
                    expandedIds = bookmarkViewModel.expandedIds,
                    onToggleExpand = { id -> bookmarkViewModel.toggleExpansion(id) },
                    onNavigateToPage = { targetPage ->
                        scope.launch {
                            // Both calls suspend, so they run in a launched coroutine. The target
                            // page is used directly as the LazyList item index, and the drawer
                            // closes only after the list has jumped.
                            listState.scrollToItem(targetPage)
                            drawerState.close()
                        }
                    }
                )
            } else {
                // This shows only in admin mode when the admin list is empty.
                AppText(
                    text = "কোন অ্যাডমিন বুকমার্ক নেই",
                    modifier = Modifier.padding(16.dp)
                )
            }
        } else {
            // >>> User Bookmark List Body <<<
            BookmarkTreeContent(
                bookmarkList = bookmarkList.value,
                expandedIds = bookmarkViewModel.expandedIds,
                onToggleExpand = { id -> bookmarkViewModel.toggleExpansion(id) },
                onNavigateToPage = { targetPage ->
                    scope.launch {
                        // The same order as the admin tree applies: jump the list to the page's
                        // item index first, then close the drawer.
                        listState.scrollToItem(targetPage)
                        drawerState.close()
                    }
                },
                onEditBookmark = { bookmark ->
                    bookmarkToEdit.value = bookmark
                    showEditDialog.value = true
                },
                onDeleteClicked = { bookmark ->
                    bookmarkToDelete.value = bookmark
                    showDeleteConfirmDialog.value = true
                },
                onAddSubBookmark = { parentId ->
                    activeParentId.value = parentId
                    showAddBookmarkDialog.value = true
                }
            )
        }
    }
}
