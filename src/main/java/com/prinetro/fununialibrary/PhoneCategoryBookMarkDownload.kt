/*
 * Sets the given book's download status to 0 through the DAO.
 */
package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao

suspend fun LibraryDao.phoneCategoryBookMarkDownload(item: Book) {
    updateDownloadStatus(item.bookId, 0)
}
