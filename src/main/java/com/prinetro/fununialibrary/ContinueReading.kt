package com.prinetro.fununialibrary

import android.content.Context
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import com.prinetro.fununialibrary.data.HistoryEntity

/** A history row together with its book */
internal data class ContinueReading(
    val row: HistoryEntity,
    val book: Book?,
    val ownTitle: String = "",
    val ownFile: String = "",
    val ownCover: String = ""
)

/**
 * The book of a history row: from the catalogue by its id, else the reader's own file (own_*.pdf),
 * titled by its file name.
 */
internal suspend fun loadContinueReading(context: Context, row: HistoryEntity, libraryDao: LibraryDao): ContinueReading {
    val book = if (row.bookId > 0) runCatching { libraryDao.getBookByIdSync(row.bookId) }.getOrNull() else null
    if (book != null) return ContinueReading(row, book)
    val file = context.getFileStreamPath(row.fileName)
    return ContinueReading(row, null, ownTitle = row.fileName.removeSuffix(".pdf"), ownFile = file.path)
}
