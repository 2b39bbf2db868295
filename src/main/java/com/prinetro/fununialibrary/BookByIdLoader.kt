/*
 * Suspending lookup of a single book by id, passing the DAO's nullable result straight through.
 */
package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao

private class BookByIdLoader(
    private val dao: LibraryDao,
    private val bookId: Int,
) {
    suspend operator fun invoke(): Book? = dao.getBookByIdSync(bookId)
}
