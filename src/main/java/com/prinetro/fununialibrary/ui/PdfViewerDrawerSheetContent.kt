/*
 * Renders the bookmark drawer: a green header with a title and a per-book toggle, then a bookmark
 * tree. It holds no dialog logic itself; it fills the caller's state holders (selected bookmark,
 * parent id, dialog flags), and the caller shows the matching dialog. Navigation runs in the
 * caller's coroutine scope, scrolling the shared list and then closing the drawer.
 */
package com.prinetro.fununialibrary.ui

import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.DrawerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.data.BookmarkEntity
import com.prinetro.fununialibrary.data.BookmarkViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun ColumnScope.DrawerSheetContent(
    scope: CoroutineScope,
    listState: LazyListState,
    drawerState: DrawerState,
    preferences: SharedPreferences,
    bookId: Int,
    isBookmarkedPreference: MutableState<Boolean>,
    bookmarkList: State<List<BookmarkEntity>>,
    bookmarkToEdit: MutableState<BookmarkEntity?>,
    showEditDialog: MutableState<Boolean>,
    bookmarkToDelete: MutableState<BookmarkEntity?>,
    showDeleteConfirmDialog: MutableState<Boolean>,
    activeParentId: androidx.compose.runtime.MutableState<Long?>,
    showAddBookmarkDialog: androidx.compose.runtime.MutableState<Boolean>
) {
    // The status bar padding comes before the inner padding, so the green background extends under
    // the status bar while the content stays below it.
    Row(modifier = Modifier.fillMaxWidth().background(Color(0xFF2E7D32)).statusBarsPadding().padding(16.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        AppText("বুকমার্কসমূহ", Modifier.weight(1f), color = Color.White, fontWeight = FontWeight.Bold, fontSize = 18.sp)
        // The fixed 100 dp box right-aligns the toggle, and the title's weight takes the remaining
        // width.
        Box(modifier = Modifier.width(100.dp), contentAlignment = Alignment.CenterEnd) {
            // Toggles the per-book preference and persists it
            RadioButton(selected = isBookmarkedPreference.value, onClick = { isBookmarkedPreference.value = !isBookmarkedPreference.value; preferences.edit().putBoolean("pref_book_$bookId", isBookmarkedPreference.value).apply() }, colors = RadioButtonDefaults.colors(selectedColor = Color.White, unselectedColor = Color.White.copy(alpha = 0.6f)))
        }
    }
    // Separates the header from the bookmark tree.
    HorizontalDivider(thickness = 1.dp, color = Color.LightGray)
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so expandedIds
    // survives recomposition and stays shared with other callers in that scope.
    val bookmarkViewModel: BookmarkViewModel = viewModel()
    // Pages are 1-based and list items 0-based, so page 5 scrolls to item 4. scrollToItem
    // suspends, so the drawer closes only after the jump. Each edit, delete or add callback sets
    // its target before raising its dialog flag.
    BookmarkTreeContent(bookmarkList.value, bookmarkViewModel.expandedIds, { bookmarkViewModel.toggleExpansion(it) }, { page -> scope.launch { listState.scrollToItem(page - 1); drawerState.close() } }, { bookmarkToEdit.value = it; showEditDialog.value = true }, { bookmarkToDelete.value = it; showDeleteConfirmDialog.value = true }, { activeParentId.value = it; showAddBookmarkDialog.value = true })
}
