/*
 * Inserts one PDF text row through the text DAO and returns the Long that insertText yields.
 */
package com.prinetro.fununialibrary.ui

import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.PdfTextEntity

/** DB এ রাখে। */
suspend fun pdfViewerRememberText(
    bookmarkDb: BookmarkDatabase,
    item: PdfTextEntity
): Long {
    return bookmarkDb.pdfTextDao().insertText(item)
}
