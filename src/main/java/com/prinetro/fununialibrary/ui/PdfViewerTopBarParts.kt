package com.prinetro.fununialibrary.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import kotlinx.coroutines.CoroutineScope

/** The reader's title: one line, ending in an ellipsis. */
@Composable
internal fun PdfViewerTitle(bookTitle: String) = PdfTitleText(bookTitle)()

/** The back arrow of the reader's top bar. */
@Composable
internal fun PdfViewerNavigationIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "ফিরে যান", tint = Color.White)
    }
}

/** A white icon button of the reader's top bar. */
@Composable
internal fun ReaderToolButton(icon: ImageVector, contentDescription: String, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(icon, contentDescription = contentDescription, tint = Color.White)
    }
}

/** The items of the reader's overflow menu ([PdfViewerMenuContent]) in the menu's column. */
@Composable
internal fun ColumnScope.PdfViewerMenuItems(
    onAddToFolder: () -> Unit,
    bookId: Int,
    ownMarkId: Int,
    context: Context,
    scope: CoroutineScope,
    bookTitle: String,
    onOpenAuthor: () -> Unit,
    hideVideoTool: Boolean,
    readerMenu: MutableState<Boolean>,
    showReaderTheme: MutableState<Boolean>,
    toolDetailKind: MutableState<String?>,
) = PdfViewerMenuContent(
    onAddToFolder, bookId, ownMarkId, context, scope, bookTitle, onOpenAuthor, hideVideoTool,
    readerMenu, showReaderTheme, toolDetailKind,
)(this)
