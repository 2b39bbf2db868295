package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.LibraryDao

/**
 * Suspends until the DAO returns; the result type follows getBookByIdSync.
 */
suspend fun fetchBookById(dao: LibraryDao, bookId: Int) = dao.getBookByIdSync(bookId)
