/*
 * Draws the bookmark drawer of a PDF reader: a green header with the mode title, the book id and a
 * pill-shaped mode switch, then either the admin bookmark tree or the editable user bookmark tree.
 * The class only holds state holders and callbacks from its caller, and invoke reads them during
 * composition, so changes to isAdminMode or bookmarkList recompose the drawer. Picking a page
 * calls jumpTo and then closes the drawer on the given scope. Edit, delete and add actions change
 * no data here: each stores its target in a state and raises a dialog flag.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.DrawerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alamin5g.pdf.PDFView
import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.data.AdminBookmarkEntity
import com.prinetro.fununialibrary.data.BookmarkEntity
import com.prinetro.fununialibrary.data.BookmarkViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The secondary constructor builds jumpTo from a PDFView holder. It calls jumpTo(index, true) on
 * the view the holder has at call time and does nothing while the holder is null. Because
 * activeParentId is declared with in Long, a state of Long or any supertype can be passed, and
 * this class only writes to it.
 */
internal class PdfViewerDrawerContent(
    private val adminList: List<AdminBookmarkEntity>,
    private val bookmarkViewModel: BookmarkViewModel,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val onModeChange: (Boolean) -> Unit,
    private val bookId: Int,
    private val isAdminMode: MutableState<Boolean>,
    private val jumpTo: (Int) -> Unit,
    private val bookmarkList: State<List<BookmarkEntity>>,
    private val bookmarkToEdit: MutableState<BookmarkEntity?>,
    private val showEditDialog: MutableState<Boolean>,
    private val bookmarkToDelete: MutableState<BookmarkEntity?>,
    private val showDeleteConfirmDialog: MutableState<Boolean>,
    private val activeParentId: MutableState<in Long>,
    private val showAddBookmarkDialog: MutableState<Boolean>
) {
    /** The drawer of the PDFView reader: a picked page is shown by the view. */
    constructor(
        adminList: List<AdminBookmarkEntity>, bookmarkViewModel: BookmarkViewModel, scope: CoroutineScope,
        drawerState: DrawerState, onModeChange: (Boolean) -> Unit, bookId: Int, isAdminMode: MutableState<Boolean>,
        pdfViewRef: MutableState<PDFView?>, bookmarkList: State<List<BookmarkEntity>>,
        bookmarkToEdit: MutableState<BookmarkEntity?>, showEditDialog: MutableState<Boolean>,
        bookmarkToDelete: MutableState<BookmarkEntity?>, showDeleteConfirmDialog: MutableState<Boolean>,
        activeParentId: MutableState<in Long>, showAddBookmarkDialog: MutableState<Boolean>,
    ) : this(
        adminList, bookmarkViewModel, scope, drawerState, onModeChange, bookId, isAdminMode,
        { index -> pdfViewRef.value?.jumpTo(index, true) }, bookmarkList, bookmarkToEdit, showEditDialog,
        bookmarkToDelete, showDeleteConfirmDialog, activeParentId, showAddBookmarkDialog,
    )

    /**
     * As an extension on ColumnScope it can only be called inside a Column, for example
     * content.run { invoke() }, and its children stack vertically there.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // statusBarsPadding comes after background, so the green fills the area under the status
        // bar while the row content sits below it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF2E7D32))
                .statusBarsPadding()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the title every width the 80dp switch leaves over, so a long id
            // ellipsizes instead of pushing the switch off the row.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppText(
                    text = if (isAdminMode.value) "অ্যাডমিন বুকমার্ক" else "ইউজার বুকমার্ক",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    fontSize = 18.sp
                )
                Spacer(Modifier.width(8.dp))
                // The id is concatenated into parentheses: bookId 12 shows "(12)".
                AppText(
                    text = "(" + bookId + ")",
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // The lambda reads isAdminMode when clicked, not when remembered, so it always passes
            // the opposite of the current mode. This class never writes isAdminMode, so the switch
            // only moves if onModeChange updates that state.
            val onModeToggle = remember(onModeChange) {
                {
                    onModeChange(!isAdminMode.value)
                }
            }
            val toggleColor = if (isAdminMode.value) {
                Color.Yellow.copy(alpha = 0.8f)
            } else {
                Color.White.copy(alpha = 0.3f)
            }
            // clickable comes before padding, so the whole 80 by 35 dp pill takes taps, and the
            // 4dp padding leaves a 27dp high inner area for the knob.
            val toggleModifier = Modifier
                .width(80.dp)
                .height(35.dp)
                .clip(CircleShape)
                .background(toggleColor)
                .clickable(onClick = onModeToggle)
                .padding(4.dp)
            
            Box(
                modifier = toggleModifier,
                contentAlignment = Alignment.TopStart
            ) {
                // Switch knob: right side in admin mode, left side in user mode
                val knobModifier = Modifier
                    .fillMaxHeight()
                    .aspectRatio(1f)
                    .align(if (isAdminMode.value) Alignment.CenterEnd else Alignment.CenterStart)
                    .clip(CircleShape)
                    .background(if (isAdminMode.value) Color.DarkGray else Color.White)
                // fillMaxHeight with aspectRatio(1f) makes the knob a 27 by 27 dp circle, and its
                // own align takes precedence over the Box's TopStart alignment.
                Box(modifier = knobModifier)
            }
        }
        HorizontalDivider(thickness = 1.dp, color = Color.LightGray)
        // Both branches take expandedIds and toggleExpansion from the same view model, so the
        // admin and user trees share one expansion state.
        if (isAdminMode.value) {
            // An empty admin list shows a message instead of the tree. The user branch has no such
            // check and passes an empty list on to BookmarkTreeContent.
            if (adminList.isEmpty()) {
                AppText("কোন অ্যাডমিন বুকমার্ক নেই", Modifier.padding(16.dp))
            } else {
                val expandedIds = bookmarkViewModel.expandedIds
                val onToggleExpansion = remember(bookmarkViewModel) {
                    {
                        id: Long -> bookmarkViewModel.toggleExpansion(id)
                    }
                }
                // The jump is made when a page is picked.
                val onPageSelected = remember<(Int) -> Unit>(
                    scope,
                    drawerState
                ) {
                    {
                        // Pages arrive one-based while jumpTo takes a zero-based index, so picking
                        // page 5 jumps to index 4.
                        page: Int ->
                        jumpTo(page - 1)
                        // drawerState.close suspends while the drawer animates, so it runs in a
                        // coroutine on the caller's scope, and the jump is issued first without
                        // waiting for it.
                        scope.launch {
                            drawerState.close()
                        }
                    }
                }
                AdminBookmarkTreeContent(
                    adminList,
                    expandedIds,
                    onToggleExpansion,
                    onPageSelected
                )
            }
        } else {
            val expandedIds = bookmarkViewModel.expandedIds
            val onToggleExpansion = remember(bookmarkViewModel) {
                {
                    id: Long -> bookmarkViewModel.toggleExpansion(id)
                }
            }
            // Same behaviour as the admin branch: jump to page minus one, then close the drawer.
            val onPageSelected = remember<(Int) -> Unit>(
                scope,
                drawerState
            ) {
                {
                    page: Int ->
                    jumpTo(page - 1)
                    scope.launch {
                        drawerState.close()
                    }
                }
            }
            // These three callbacks are remembered without keys, so the same lambda objects are
            // reused on every recomposition.
            val onEditBookmark = remember {
                {
                    // The bookmark is stored before the flag is raised, so anything reacting to
                    // showEditDialog already finds bookmarkToEdit set.
                    b: BookmarkEntity ->
                    bookmarkToEdit.value = b
                    showEditDialog.value = true
                }
            }
            val onDeleteBookmark = remember {
                {
                    // Deletion follows the same order: the target first, then the confirmation
                    // flag.
                    b: BookmarkEntity ->
                    bookmarkToDelete.value = b
                    showDeleteConfirmDialog.value = true
                }
            }
            val onAddBookmark = remember {
                {
                    // The given id is saved in activeParentId before the add dialog flag is
                    // raised.
                    id: Long ->
                    activeParentId.value = id
                    showAddBookmarkDialog.value = true
                }
            }
            // bookmarkList.value is read here, during composition, so a new list in that state
            // recomposes the tree.
            BookmarkTreeContent(
                bookmarkList.value,
                expandedIds,
                onToggleExpansion,
                onPageSelected,
                onEditBookmark,
                onDeleteBookmark,
                onAddBookmark
            )
        }
    }
}
