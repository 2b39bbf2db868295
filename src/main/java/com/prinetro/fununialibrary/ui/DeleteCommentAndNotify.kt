package com.prinetro.fununialibrary.ui

import android.content.Context

import com.prinetro.fununialibrary.AdminOverlay
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.PdfCommentEntity

/**
 * Deletes one comment, then drops it from the admin overlay.
 */
internal suspend fun deleteCommentAndNotify(
    bookmarkDb: BookmarkDatabase,
    item: PdfCommentEntity,
    context: Context
) {
    // The row is deleted first; the overlay drop runs only if that call returns without throwing.
    bookmarkDb.pdfCommentDao().deleteCommentById(item.id)
    AdminOverlay.drop(context, "comment", item.id)
}
