package com.prinetro.fununialibrary.ui

import com.prinetro.fununialibrary.data.HistoryDao
import com.prinetro.fununialibrary.data.HistoryEntity

import java.io.File

/** Looks up the stored history record for a book by id, file name and title. */
suspend fun loadHistoryForRecord(
    historyDao: HistoryDao,
    historyBookId: Int,
    file: File,
    bookTitle: String,
): HistoryEntity? {
    // Only the file's name, not its directory, is part of the lookup key.
    val filename = file.name
    return historyDao.getHistoryForBook(historyBookId, filename, bookTitle)
}
