/*
 * Builds a callback that resets a book's stored download status to 0.
 */
package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Each call launches the update on the IO dispatcher without waiting for it.
 */
private fun resetDownloadStatus(book: Book, scope: CoroutineScope, libraryDao: LibraryDao): (() -> Unit) = { val bookId = book.bookId; scope.launch(Dispatchers.IO) { libraryDao.updateDownloadStatus(bookId, 0) } }
