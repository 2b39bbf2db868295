/*
 * Fetches one book by id through the library DAO's synchronous lookup, passing its nullable result
 * through.
 */
package com.prinetro.fununialibrary.ui

import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao

suspend fun loadBook(libraryDao: LibraryDao, bookId: Int): Book? = libraryDao.getBookByIdSync(bookId)
