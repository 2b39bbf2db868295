/*
 * Lays out the PDF viewer screen as a Material 3 scaffold on a white background, with a top bar
 * above a body. The caller creates and owns every state holder; the scaffold keeps no state and
 * passes the holders through. The dialog flags, the active parent id and the coroutine scope go to
 * both the bar and the body, so a value written through one part is read by the other on
 * recomposition.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.gestures.TransformableState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntSize
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.BookmarkEntity
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Most of the parameters are MutableState holders rather than plain values, so the top bar and
 * body can write into state that the caller keeps.
 */
@Composable
fun PdfViewerScaffold(
    bookTitle: String,
    onBack: () -> Unit,
    scope: CoroutineScope,
    drawerState: DrawerState,
    activeParentId: MutableState<Long?>,
    showAddBookmarkDialog: MutableState<Boolean>,
    showJumpDialog: MutableState<Boolean>,
    transformState: TransformableState,
    pdfPageCount: Int,
    listState: LazyListState,
    bookmarkList: State<List<BookmarkEntity>>,
    file: File,
    scale: MutableState<Float>,
    containerSize: MutableState<IntSize>,
    offsetX: MutableState<Float>,
    offsetY: MutableState<Float>,
    openedPdf: OpenPdf?,
    isDragging: MutableState<Boolean>,
    currentPage: State<Int>,
    bookmarkDb: BookmarkDatabase,
    showEditDialog: MutableState<Boolean>,
    bookmarkToEdit: MutableState<BookmarkEntity?>,
    showDeleteConfirmDialog: MutableState<Boolean>,
    bookmarkToDelete: MutableState<BookmarkEntity?>
) {
    // Both content builders return functions: the top bar's result is called with no arguments
    // inside topBar, and the body's result is called with the scaffold's padding values.
    Scaffold(
        topBar = {
            PdfViewerTopBarContent(
                bookTitle = bookTitle,
                onBack = onBack,
                scope = scope,
                drawerState = drawerState,
                activeParentId = activeParentId,
                showAddBookmarkDialog = showAddBookmarkDialog,
                showJumpDialog = showJumpDialog
            )()
        },
        containerColor = Color.White
    ) { paddingValues ->
        PdfViewerBodyContent(
            transformState = transformState,
            pdfPageCount = pdfPageCount,
            scope = scope,
            listState = listState,
            bookmarkList = bookmarkList,
            file = file,
            scale = scale,
            containerSize = containerSize,
            offsetX = offsetX,
            offsetY = offsetY,
            openedPdf = openedPdf,
            isDragging = isDragging,
            currentPage = currentPage,
            showJumpDialog = showJumpDialog,
            showAddBookmarkDialog = showAddBookmarkDialog,
            activeParentId = activeParentId,
            bookmarkDb = bookmarkDb,
            showEditDialog = showEditDialog,
            bookmarkToEdit = bookmarkToEdit,
            showDeleteConfirmDialog = showDeleteConfirmDialog,
            bookmarkToDelete = bookmarkToDelete
        )(paddingValues)
    }
}
