/*
 * Builds a callback that ignores its argument and passes the captured book to the download
 * handler.
 */
package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.Book

private fun downloadCallback(onDownload: (Book) -> Unit, book: Book): ((Book) -> Unit) = { onDownload(book) }
