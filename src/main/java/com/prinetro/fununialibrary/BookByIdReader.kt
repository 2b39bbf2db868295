/*
 * Reads one book by id from the DAO when invoked, returning its nullable result unchanged.
 */
package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao

private class BookByIdReader(
    private val dao: LibraryDao,
    private val bookId: Int,
) {
    suspend operator fun invoke(): Book? = dao.getBookByIdSync(bookId)
}
