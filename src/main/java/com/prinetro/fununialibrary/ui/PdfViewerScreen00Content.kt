/*
 * Renders an opened PDF as a zoomable, pannable vertical list of page images, with a scrollbar, a
 * page counter and the bookmark dialogs. All state is hoisted: the caller owns the scale, offsets,
 * container size, dialog flags and the selected bookmarks, and this composable only reads and
 * writes them. Mouse-wheel events go through applyScrollZoom, and the resulting scale and offsets
 * are applied to the whole list as a graphics layer. Dialog callbacks start coroutines in the
 * caller's scope; bookmark writes run on Dispatchers.IO, and each dialog closes right away without
 * waiting for its job to finish.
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.BookmarkEntity

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * PDF viewer main content: LazyColumn, scrollbar, indicator, dialogs
 */
@Composable
internal fun PdfViewerScreen00Content(
    padding: PaddingValues,
    transformState: TransformableState,
    pdfPageCount: Int,
    scope: CoroutineScope,
    listState: LazyListState,
    bookmarkList: State<List<BookmarkEntity>>,
    file: File,
    scale: MutableState<Float>,
    containerSize: MutableState<IntSize>,
    offsetX: MutableState<Float>,
    offsetY: MutableState<Float>,
    openedPdf: OpenPdf,
    isDragging: MutableState<Boolean>,
    currentPage: State<Int>,
    showJumpDialog: MutableState<Boolean>,
    showAddBookmarkDialog: MutableState<Boolean>,
    activeParentId: MutableState<Long?>,
    bookmarkDb: BookmarkDatabase,
    showEditDialog: MutableState<Boolean>,
    bookmarkToEdit: MutableState<BookmarkEntity?>,
    showDeleteConfirmDialog: MutableState<Boolean>,
    bookmarkToDelete: MutableState<BookmarkEntity?>,
    marks: PdfMarkState? = null,
) {
    // Eases the displayed zoom toward scale.value over 300 ms. Only graphicsLayer uses this eased
    // value; PageImage and userScrollEnabled read the raw scale, so they change at once while the
    // visual zoom is still animating.
    val animatedScale by animateFloatAsState(
        targetValue = scale.value,
        animationSpec = tween(durationMillis = 300),
        label = "ZoomAnimation"
    )

    // containerSize is rewritten after every layout, so applyScrollZoom always gets the current
    // padded size of this Box.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .background(Color.White)
            .onGloballyPositioned { containerSize.value = it.size }
            .pointerInput(Unit) {
                // Because the key is Unit, this loop starts once and runs for as long as the
                // modifier stays attached. It reacts only to Scroll events and consumes nothing,
                // so other pointer events still reach transformable.
                awaitPointerEventScope {
                    while (true) {
                        val event = awaitPointerEvent()
                        if (event.type == PointerEventType.Scroll) {
                            // Only the first pointer change's scroll delta is used.
                            val delta = event.changes.first().scrollDelta
                            scale.applyScrollZoom(delta, containerSize, offsetX, offsetY)
                        }
                    }
                }
            }
            .transformable(state = transformState),
        contentAlignment = Alignment.TopStart
    ) {
        // The graphics layer scales and translates the list's drawing without changing its layout.
        // List scrolling stays enabled only while the raw scale is at most 1.1, so at 1.5 the list
        // stops scrolling.
        LazyColumn(
            state = listState,
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Gray)
                .graphicsLayer(
                    scaleX = animatedScale,
                    scaleY = animatedScale,
                    translationX = offsetX.value,
                    translationY = offsetY.value
                ),
            userScrollEnabled = scale.value <= 1.1f
        ) {
            // Creates one item for each page index from 0 to pdfPageCount - 1. Each item receives
            // the target scale instead of the animated one.
            items(pdfPageCount) { index ->
                PageImage(
                    openedPdf = openedPdf,
                    index = index,
                    scale = scale.value,
                    marks = marks,
                )
            }
        }

        // The dragging flag lives in the caller, and the scrollbar updates it only through this
        // callback.
        CustomVerticalScrollbar(
            listState = listState,
            totalItemsCount = pdfPageCount,
            isDragging = isDragging.value,
            onIsDraggingChange = { isDragging.value = it }
        )

        // A translucent pill sits 60 dp above the bottom edge and shows currentPage over the page
        // total, for example "3/120".
        Surface(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 60.dp)
                .clip(CircleShape),
            color = Color.Black.copy(alpha = 0.6f)
        ) {
            Text(
                text = "${currentPage.value}/$pdfPageCount",
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                color = Color.White,
                style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold)
            )
        }
    }

    // Dialogs
    if (showJumpDialog.value) {
        // The scroll is launched without being awaited, and the dialog closes in the same click.
        JumpToPageDialog(
            maxPage = pdfPageCount,
            onDismiss = { showJumpDialog.value = false },
            onJump = { targetPage ->
                scope.launch { scrollToPdfPage(listState, targetPage) }
                showJumpDialog.value = false
            }
        )
    }

    if (showAddBookmarkDialog.value) {
        // When no parent folder is active, 0L is passed as the parent id.
        AddBookmarkDialog(
            parentId = activeParentId.value ?: 0L,
            currentPage = currentPage.value,
            onDismiss = { showAddBookmarkDialog.value = false },
            onSave = { title, pId, isFolder ->
                scope.launch(Dispatchers.IO) {
                    // Runs off the main thread. The currentPage State object itself is passed, so
                    // the page value is read whenever the task reads it, not when Save was
                    // clicked.
                    insertBookmarkTask(pId, bookmarkDb, file, title, isFolder, bookmarkList, currentPage)
                }
                showAddBookmarkDialog.value = false
            }
        )
    }

    // Checking both conditions lets the !! on the next line rely on a non-null bookmarkToEdit.
    if (showEditDialog.value && bookmarkToEdit.value != null) {
        EditBookmarkDialog(
            currentTitle = bookmarkToEdit.value!!.title,
            onDismiss = { showEditDialog.value = false },
            onSave = { newTitle ->
                scope.launch(Dispatchers.IO) {
                    // bookmarkToEdit is read again when the coroutine runs, not when Save was
                    // clicked. The dialog does not clear it after saving.
                    bookmarkToEdit.value?.let { item ->
                        val updated = item.copy(title = newTitle)
                        // Writes a copy with only the title changed back through insertBookmark,
                        // so every other field keeps its old value.
                        bookmarkDb.bookmarkDao().insertBookmark(updated)
                    }
                }
                showEditDialog.value = false
            }
        )
    }

    if (showDeleteConfirmDialog.value) {
        // Dismissing, confirming and cancelling all reset both the flag and bookmarkToDelete, so
        // the next open starts with no selection.
        AlertDialog(
            onDismissRequest = {
                showDeleteConfirmDialog.value = false
                bookmarkToDelete.value = null
            },
            title = { Text("Hapus Bookmark", fontWeight = FontWeight.Bold) },
            text = { Text("Hapus bookmark atau folder '${bookmarkToDelete.value?.title}'?") },
            confirmButton = {
                TextButton(
                    onClick = {
                        bookmarkToDelete.value?.let { itemToDelete ->
                            scope.launch(Dispatchers.IO) {
                                // itemToDelete is captured before bookmarkToDelete is set to null
                                // just below, so the coroutine still holds the entity after the
                                // state has been cleared.
                                deleteBookmarkRecursively(itemToDelete, bookmarkDb)
                            }
                        }
                        showDeleteConfirmDialog.value = false
                        bookmarkToDelete.value = null
                    }
                ) { Text("Hapus", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteConfirmDialog.value = false; bookmarkToDelete.value = null }) {
                    Text("Batal")
                }
            }
        )
    }
}
