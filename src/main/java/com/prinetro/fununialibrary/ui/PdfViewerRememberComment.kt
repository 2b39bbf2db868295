/*
 * Inserts one PDF comment row through the comment DAO and returns the Long that insertComment
 * yields.
 */
package com.prinetro.fununialibrary.ui

import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.PdfCommentEntity

/** DB এ রাখে। */
suspend fun pdfViewerRememberComment(
    bookmarkDb: BookmarkDatabase,
    item: PdfCommentEntity
): Long {
    return bookmarkDb.pdfCommentDao().insertComment(item)
}
