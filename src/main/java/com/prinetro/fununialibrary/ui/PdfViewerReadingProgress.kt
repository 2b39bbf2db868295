/*
 * Saves the current page of a PDF to history, keeping the read time already stored for that book.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.runtime.State
import com.prinetro.fununialibrary.data.HistoryDao
import com.prinetro.fununialibrary.data.saveReadingProgress

suspend fun savePdfReadingProgress(
    historyDao: HistoryDao,
    bookTitle: String,
    bookId: Int,
    pdfPageCount: Int,
    currentPage: State<Int>
) {
    val page = currentPage.value
    // When no time is stored yet, the save starts from zero.
    val readDurationMs = historyDao.getReadDurationMs(bookId) ?: 0L

    historyDao.saveReadingProgress(
        bookTitle,
        bookId,
        page,
        pdfPageCount,
        readDurationMs
    )
}
