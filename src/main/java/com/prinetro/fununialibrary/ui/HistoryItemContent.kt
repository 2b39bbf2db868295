/*
 * Builds the Compose content for one history list entry in two forms. The first is a plain row
 * that looks up the entry's book in an Int-keyed map and passes it to HistoryItem. The second is a
 * swipeable row whose swipe confirmation writes the entry into the shared pendingDelete state
 * instead of dismissing the row. Both read their book maps through MutableState, so replacing a
 * map recomposes the row. The swipeable form is composed once per lazy-list index.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.HistoryEntity

import java.io.File
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.remember
import com.prinetro.fununialibrary.data.BookEntity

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
        // The lookup by item.bookId yields null when the map has no such key, and that null is
        // passed on as is.
        HistoryItem(
            item,
            booksById.value[item.bookId],
            selectedDbLang, onOpenPdf, onDownload,
            refreshTrigger)
    }
}

class HistorySwipeItemContent(
    private val items: List<HistoryEntity>,
    private val pendingDelete: MutableState<HistoryEntity?>,
    private val selectedDbLang: String,
    private val onOpenPdf: (HistoryEntity, BookEntity, String) -> Unit,
    private val onDownload: (HistoryEntity) -> Unit,
    private val refreshTrigger: Int,
    private val booksById: MutableState<Map<String, BookEntity?>>
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index must lie within items. The entry is the key of remember below, so when a
        // different entry reaches this index the callback is rebuilt around it.
        val item = items[index]
        // A swipe only marks the entry for a delete confirmation; the box never settles dismissed.
        val dismissState = rememberSwipeToDismissBoxState(
            confirmValueChange = remember(item) {
                { value: SwipeToDismissBoxValue ->
                    if (value == SwipeToDismissBoxValue.StartToEnd) {
                        // Only a start-to-end swipe records the entry.
                        pendingDelete.value = item
                        false
                    } else {
                        // Every other target value is refused without touching pendingDelete.
                        false
                    }
                }
            }
        )
        // The background and the row share dismissState, so the backdrop follows the live swipe.
        // The row gets the whole booksById state rather than one looked-up book.
        SwipeToDismissBox(
            state = dismissState,
            backgroundContent = { DismissBackground(dismissState) },
            content = {
                HistoryItemRow(
                    item = item,
                    selectedDbLang = selectedDbLang,
                    onOpenPdf = onOpenPdf,
                    onDownload = onDownload,
                    refreshTrigger = refreshTrigger,
                    booksById = booksById,
                )
            }
        )
    }
}
