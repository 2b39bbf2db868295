/*
 * Sets the download status of a popular item's book to 0.
 */
package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.LibraryDao

suspend fun LibraryDao.nisabResetDownloadPopular(item: PopularItem) {
    updateDownloadStatus(item.book.bookId, 0)
}
