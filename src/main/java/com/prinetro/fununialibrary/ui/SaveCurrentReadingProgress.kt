/*
 * Stores the book's current page and page count, along with its recorded reading duration, through
 * the history DAO.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.runtime.State
import com.prinetro.fununialibrary.data.HistoryDao
import com.prinetro.fununialibrary.data.saveReadingProgress

private suspend fun saveCurrentReadingProgress(
    historyDao: HistoryDao,
    bookTitle: String,
    bookId: Int,
    pdfPageCount: Int,
    currentPage: State<Int>
) {
    val lastPage = currentPage.value
    // A book with no stored duration is saved with zero.
    val totalDuration = historyDao.getReadDurationMs(bookId) ?: 0L
    historyDao.saveReadingProgress(
        bookTitle,
        bookId,
        lastPage,
        pdfPageCount,
        totalDuration
    )
}
