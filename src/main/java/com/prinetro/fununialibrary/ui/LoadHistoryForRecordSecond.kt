/*
 * Fetches the stored history record for a book by its id, the file's name and its title.
 */
package com.prinetro.fununialibrary.ui

import com.prinetro.fununialibrary.data.HistoryDao
import com.prinetro.fununialibrary.data.HistoryEntity

import java.io.File

suspend fun loadHistoryForRecordSecond(
    historyDao: HistoryDao,
    historyBookId: Int,
    file: File,
    bookTitle: String
): HistoryEntity? {
    // Only the name is passed, so the file's directory plays no part in the lookup.
    val filename = file.name
    return historyDao.getHistoryForBook(historyBookId, filename, bookTitle)
}
