package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.LibraryDao

/**
 * Only the stored download status is reset to 0; the passed MostReadItem is left as it was.
 */
private suspend fun clearMostReadDownload(libraryDao: LibraryDao, book: MostReadItem) {
    libraryDao.updateDownloadStatus(bookId = book.book.bookId, status = 0)
}
