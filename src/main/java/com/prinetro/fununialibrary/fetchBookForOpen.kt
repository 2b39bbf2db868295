/*
 * Loads the full stored book behind a tile. It returns null if the DAO yields none.
 */
package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao

internal suspend fun fetchBookForOpen(libraryDao: LibraryDao, book: PhoneCategoryBook): Book? {
    return libraryDao.getBookByIdSync(book.bookId)
}
