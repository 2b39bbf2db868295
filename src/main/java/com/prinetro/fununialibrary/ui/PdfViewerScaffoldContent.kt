/*
 * Builds the PDF viewer screen as a Material3 Scaffold with a white background and hands the
 * caller's state holders on to PdfViewerTopBarContent and PdfViewerBodyContent. The class is
 * itself a composable function object, so an instance can be passed wherever a @Composable () ->
 * Unit is expected. showJumpDialog, showAddBookmarkDialog, activeParentId and scope go to both the
 * bar and the body. A change made through one of them is therefore seen by the other on
 * recomposition. The class keeps no state of its own and neither reads nor writes any value; it
 * only forwards references.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.material3.DrawerState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.alamin5g.pdf.PDFView
import com.prinetro.fununialibrary.data.HistoryDao
import java.io.File
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.gestures.TransformableState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.unit.IntSize
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.BookmarkEntity

/**
 * Every parameter belongs to the caller, and the MutableState holders are shared by reference, so
 * writes made by the bar or the body reach the caller's state.
 */
internal class PdfViewerScaffoldContent(
    private val bookTitle: String,
    private val onBack: () -> Unit,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val activeParentId: MutableState<Long?>,
    private val showAddBookmarkDialog: MutableState<Boolean>,
    private val showJumpDialog: MutableState<Boolean>,
    private val transformState: TransformableState,
    private val pdfPageCount: Int,
    private val listState: LazyListState,
    private val bookmarkList: androidx.compose.runtime.State<List<BookmarkEntity>>,
    private val file: File,
    private val scale: MutableState<Float>,
    private val containerSize: MutableState<IntSize>,
    private val offsetX: MutableState<Float>,
    private val offsetY: MutableState<Float>,
    private val openedPdf: OpenPdf?,
    private val isDragging: MutableState<Boolean>,
    private val currentPage: androidx.compose.runtime.State<Int>,
    private val bookmarkDb: BookmarkDatabase,
    private val showEditDialog: MutableState<Boolean>,
    private val bookmarkToEdit: MutableState<BookmarkEntity?>,
    private val showDeleteConfirmDialog: MutableState<Boolean>,
    private val bookmarkToDelete: MutableState<BookmarkEntity?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // New top bar and body content objects are built on each call of invoke, so they always
        // take the current field references.
        Scaffold(topBar = PdfViewerTopBarContent(this.bookTitle, this.onBack, this.scope, this.drawerState, this.activeParentId, this.showAddBookmarkDialog, this.showJumpDialog), containerColor = Color.White, content = PdfViewerBodyContent(this.transformState, this.pdfPageCount, this.scope, this.listState, this.bookmarkList, this.file, this.scale, this.containerSize, this.offsetX, this.offsetY, this.openedPdf, this.isDragging, this.currentPage, this.showJumpDialog, this.showAddBookmarkDialog, this.activeParentId, this.bookmarkDb, this.showEditDialog, this.bookmarkToEdit, this.showDeleteConfirmDialog, this.bookmarkToDelete))
    }
}
