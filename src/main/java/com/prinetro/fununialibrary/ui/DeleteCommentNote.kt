/*
 * Removes a comment row by id through pdfCommentDao, then passes that id with the kind "comment"
 * to AdminOverlay.drop.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import com.prinetro.fununialibrary.AdminOverlay
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.PdfCommentEntity

suspend fun deleteCommentNote(bookmarkDb: BookmarkDatabase, item: PdfCommentEntity, context: Context) {
    bookmarkDb.pdfCommentDao().deleteCommentById(item.id)
    AdminOverlay.drop(context, "comment", item.id)
}
