/*
 * Renders a PDF as a vertical list of page images that can be zoomed and panned, with a scrollbar,
 * a page counter, and dialogs for jumping to a page and adding, renaming and deleting bookmarks.
 * The caller owns every piece of state and passes it in. This code mostly reads that state, except
 * for writing the container size, the drag flag, and the dialog flags and targets. Zoom and pan
 * share scale, offsetX, offsetY and containerSize with the drag handler. Bookmark writes run on
 * the IO dispatcher, and each dialog closes as soon as its action is launched.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.TransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.AppText

import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.BookmarkEntity

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds no state of its own; every field is a caller-owned holder or collaborator, so each
 * recomposition reads their current values and writes here are seen by the caller.
 */
internal class PdfViewerScreen11Content(
    val transformState: TransformableState,
    val pdfPageCount: Int,
    val scope: CoroutineScope,
    val listState: LazyListState,
    val bookmarkList: State<List<BookmarkEntity>>,
    val file: File,
    val scale: MutableState<Float>,
    val containerSize: MutableState<IntSize>,
    val offsetX: MutableState<Float>,
    val offsetY: MutableState<Float>,
    val openedPdf: OpenPdf,
    val isDragging: MutableState<Boolean>,
    val currentPage: State<Int>,
    val showJumpDialog: MutableState<Boolean>,
    val showAddBookmarkDialog: MutableState<Boolean>,
    val activeParentId: MutableState<Long?>,
    val bookmarkDb: BookmarkDatabase,
    val showEditDialog: MutableState<Boolean>,
    val bookmarkToEdit: MutableState<BookmarkEntity?>,
    val showDeleteConfirmDialog: MutableState<Boolean>,
    val bookmarkToDelete: MutableState<BookmarkEntity?>
) {
    /**
     * Only the drawn zoom is animated, over 300 ms. Scroll locking and PageImage read the raw
     * scale.value, so during a zoom they act on the target scale right away.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {

        // Zoom animation
        val animatedScale by animateFloatAsState(
            targetValue = scale.value,
            animationSpec = tween(300),
            label = "ZoomAnimation"
        )

        // onGloballyPositioned stores the size after each layout, so the drag handler always has
        // current bounds. pointerInput is keyed on Unit and never restarts, but it is given the
        // MutableState holders themselves, so it still reads live values.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(Color.White)
                .onGloballyPositioned { containerSize.value = it.size }
                .pointerInput(Unit, PdfViewerScreen11DragHandler(scale, offsetX, offsetY, containerSize))
                .transformable(state = transformState)
        ) {
            // Show all pages at the animated scale and offset; list scrolling is disabled while zoomed in
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White)
                    .graphicsLayer(
                        scaleX = animatedScale,
                        scaleY = animatedScale,
                        translationX = offsetX.value,
                        translationY = offsetY.value
                    ),
                state = listState,
                userScrollEnabled = scale.value <= 1.1f
            ) {
                // Builds one item per index from 0 until pdfPageCount. The scroll threshold treats
                // 1.1 as unzoomed, so a scale of 1.05 still scrolls and 1.2 does not.
                items(pdfPageCount) { pageIndex ->
                    PageImage(openedPdf, pageIndex, scale.value)
                }
            }

            // The scrollbar shares listState with the list and both reads and sets isDragging
            // through this callback.
            CustomVerticalScrollbar(
                listState,
                pdfPageCount,
                isDragging.value
            ) { isDragging.value = it }
            // Puts a semi-transparent pill at the bottom centre, 60 dp above the edge, on top of
            // the list.
            Surface(
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 60.dp).clip(CircleShape),
                color = Color.Black.copy(alpha = 0.6f)
            ) {
                // Shows currentPage exactly as given, so whatever numbering currentPage uses is
                // what the reader sees.
                AppText(
                    "${currentPage.value} / $pdfPageCount",
                    Modifier.padding(horizontal = 12.dp, vertical = 6.dp), Color.White, fontSize = 12.sp,
                )
            }

        }

        // --- Popup management ---
        if (showJumpDialog.value) {
            // onJump launches the scroll and closes the dialog in the same step, without waiting
            // for the scroll to finish.
            JumpToPageDialog(
                maxPage = pdfPageCount,
                onDismiss = { showJumpDialog.value = false },
                onJump = { page ->
                    scope.launch { scrollToPdfPage(listState, page) }
                    showJumpDialog.value = false
                }
            )
        }

        if (showAddBookmarkDialog.value) {
            // A null active parent is passed to the dialog as 0L.
            val currentParent = activeParentId.value ?: 0L
            // This is read again on every recomposition, so the page offered tracks currentPage
            // while the dialog is open.
            val pageToBookmark = currentPage.value
            AddBookmarkDialog(
                parentId = currentParent,
                currentPage = pageToBookmark,
                onDismiss = { showAddBookmarkDialog.value = false },
                onSave = { title, pId, isFolder ->
                    scope.launch(Dispatchers.IO) {
                        // Uses the pId returned by the dialog, not currentParent. The dialog is
                        // already closed by the time this runs on the IO dispatcher.
                        insertBookmarkTask(pId, bookmarkDb, file, title, isFolder, bookmarkList, currentPage)
                    }
                    showAddBookmarkDialog.value = false
                }
            )
        }

        // Requires a target as well as the flag, which is what keeps the !! below from failing at
        // composition.
        if (showEditDialog.value && bookmarkToEdit.value != null) {
            EditBookmarkDialog(
                currentTitle = bookmarkToEdit.value!!.title,
                onDismiss = { showEditDialog.value = false },
                onSave = { newTitle ->
                    scope.launch(Dispatchers.IO) {
                        // Receives the holder rather than the entity, so the task reads whichever
                        // bookmark bookmarkToEdit contains when it runs.
                        updateBookmarkTitleTask(bookmarkDb, newTitle, bookmarkToEdit)
                    }
                    showEditDialog.value = false
                }
            )
        }

        if (showDeleteConfirmDialog.value) {
            // Every way out of this dialog clears both the flag and bookmarkToDelete. The message
            // text changes according to isFolder.
            AlertDialog(
                onDismissRequest = {
                    showDeleteConfirmDialog.value = false
                    bookmarkToDelete.value = null
                },
                confirmButton = {
                    androidx.compose.material3.TextButton(onClick = {
                        scope.launch(Dispatchers.IO) {
                            // If the target is already null, nothing is deleted and the dialog
                            // just closes.
                            bookmarkToDelete.value?.let { deleteBookmarkRecursively(it, bookmarkDb) }
                            // Resets the flag only after the deletion returns, so the dialog stays
                            // open until the delete finishes.
                            showDeleteConfirmDialog.value = false
                            bookmarkToDelete.value = null
                        }
                    }) { Text("确定", color = Color.Red) }
                },
                dismissButton = {
                    androidx.compose.material3.TextButton(onClick = {
                        showDeleteConfirmDialog.value = false
                        bookmarkToDelete.value = null
                    }) { Text("取消") }
                },
                title = { Text("确认删除") },
                text = {
                    val name = bookmarkToDelete.value?.title ?: "该书签"
                    val isF = bookmarkToDelete.value?.isFolder == true
                    Text(if (isF) "确定删除目录 '$name' 及所有子书签？" else "确定删除书签 '$name'？")
                }
            )
        }
    }
}
