/*
 * Deletes a text row by id through pdfTextDao, then calls AdminOverlay.drop with the kind "text"
 * and the same id.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import com.prinetro.fununialibrary.AdminOverlay
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.PdfTextEntity

suspend fun deleteTextNote(bookmarkDb: BookmarkDatabase, item: PdfTextEntity, context: Context) {
    bookmarkDb.pdfTextDao().deleteTextById(item.id)
    AdminOverlay.drop(context, "text", item.id)
}
