package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao

/** Load Book rows for a list of book ids, keyed by book id. */
  suspend fun loadBooksById(dao: LibraryDao, ids: kotlin.collections.List<kotlin.Int>): kotlin.collections.Map<kotlin.Int, Book> {
    // Ids with no matching row are absent from the map; a repeated bookId keeps the last row.
    return dao.getBooksByIds(ids).associateBy { it.bookId }
  }
