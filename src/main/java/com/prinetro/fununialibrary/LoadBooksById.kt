package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao

private suspend fun loadBooksById(libraryDao: LibraryDao, bookIds: List<Int>): Map<Int, Book> {
    // If two books share a bookId, the last one wins; ids not returned are absent from the map.
    return libraryDao.getBooksByIds(bookIds).associateBy { it.bookId }
}
