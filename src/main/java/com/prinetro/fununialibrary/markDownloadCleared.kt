/*
 * Writes download status 0 for the given book's id through the DAO.
 */
package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao

internal suspend fun markDownloadCleared(dao: LibraryDao, item: Book) {
    dao.updateDownloadStatus(item.bookId, 0)
}
