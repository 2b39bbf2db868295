/*
 * Sets the download status of a most-read item's book to 0.
 */
package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.LibraryDao

suspend fun LibraryDao.nisabResetDownloadMostRead(item: MostReadItem) {
    updateDownloadStatus(item.book.bookId, 0)
}
