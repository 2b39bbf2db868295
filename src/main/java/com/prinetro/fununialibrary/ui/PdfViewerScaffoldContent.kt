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

/**
 * State arrives as MutableState holders rather than values so the top bar and the content can
 * write to them and recompose each other.
 */
@Composable
internal fun PdfViewerScaffoldContent(
    bookTitle: String,
    onBack: () -> Unit,
    scope: CoroutineScope,
    drawerState: DrawerState,
    isAdminMode: MutableState<Boolean>,
    activeParentId: MutableState<Long>,
    showAddBookmarkDialog: MutableState<Boolean>,
    showJumpDialog: MutableState<Boolean>,
    file: File,
    historyDao: HistoryDao,
    bookId: Int,
    pdfViewRef: MutableState<PDFView?>,
    totalPages: MutableState<Int>,
    currentPage: MutableState<Int>
) {
    // The Scaffold's innerPadding must reach the content, or the PDF would draw beneath the top
    // bar.
    Scaffold(
        topBar = {
            PdfViewerTopBar(
                bookTitle = bookTitle,
                onBack = onBack,
                scope = scope,
                drawerState = drawerState,
                isAdminMode = isAdminMode,
                activeParentId = activeParentId,
                showAddBookmarkDialog = showAddBookmarkDialog,
                showJumpDialog = showJumpDialog
            )
        },
        containerColor = Color.White
    ) { innerPadding ->
        PdfViewerContent(
            innerPadding = innerPadding,
            file = file,
            scope = scope,
            historyDao = historyDao,
            bookTitle = bookTitle,
            bookId = bookId,
            pdfViewRef = pdfViewRef,
            totalPages = totalPages,
            currentPage = currentPage
        )
    }
}
