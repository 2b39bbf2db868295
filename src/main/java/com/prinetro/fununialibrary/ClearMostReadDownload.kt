/*
 * Sets the wrapped book's download status to 0, looked up by its book id.
 */
package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.LibraryDao

internal suspend fun clearMostReadDownload(libraryDao: LibraryDao, book: MostReadItem) {
    libraryDao.updateDownloadStatus(book.book.bookId, 0)
}
