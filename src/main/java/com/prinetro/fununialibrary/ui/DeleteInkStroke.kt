/*
 * Deletes one stroke's database row by its id, then calls AdminOverlay.drop with the "ink" kind
 * and that same id.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context

import com.prinetro.fununialibrary.AdminOverlay
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.InkStrokeEntity

suspend fun deleteInkStroke(bookmarkDb: BookmarkDatabase, stroke: InkStrokeEntity, context: Context) {
    bookmarkDb.inkStrokeDao().deleteStrokeById(stroke.id)
    AdminOverlay.drop(context, "ink", stroke.id)
}
