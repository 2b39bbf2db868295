/*
 * Looks up the stored book matching a category entry's id, or null.
 */
package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao

suspend fun LibraryDao.phoneCategoryBookFetch(book: PhoneCategoryBook): Book? =
    getBookByIdSync(book.bookId)
