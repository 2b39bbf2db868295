package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.HistoryEntity

import java.io.File

/**
 * Represents the inner content row of a [HistoryScreen] list item.
 */
internal class HistoryItemContent(
    private val item: HistoryEntity,
    private val selectedDbLang: String,
    private val onOpenPdf: (File, String, Int) -> Unit,
    private val onDownload: (Book) -> Unit,
    private val refreshTrigger: Int,
    private val booksById: MutableState<Map<Int, Book>>,
) {
    @Composable
    fun RowScope.Content() {
        // A missing bookId in booksById passes null for the book. Reading booksById.value here
        // recomposes the row when the map is replaced.
        HistoryItem(
            item,
            booksById.value[item.bookId],
            selectedDbLang, onOpenPdf, onDownload,
            refreshTrigger)
    }
}
