/*
 * Suspending lookups of a stored book by its id. They take either a tile item or a bare id.
 */
package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao

internal suspend fun fetchBookById(libraryDao: LibraryDao, book: PhoneCategoryBook): Book? {
    return libraryDao.getBookByIdSync(book.bookId)
}

/**
 * The return type is inferred from getBookByIdSync.
 */
suspend fun fetchBookById(dao: LibraryDao, bookId: Int) = dao.getBookByIdSync(bookId)
