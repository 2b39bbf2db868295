/*
 * Removes a highlight row by its id, then calls AdminOverlay.drop with kind "box" and that same
 * id.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context

import com.prinetro.fununialibrary.AdminOverlay
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.HighlightEntity

internal suspend fun deleteHighlight(
    bookmarkDb: BookmarkDatabase, mark: HighlightEntity, context: Context
) {
    bookmarkDb.highlightDao().deleteHighlightById(mark.id)
    AdminOverlay.drop(context, "box", mark.id)
}
