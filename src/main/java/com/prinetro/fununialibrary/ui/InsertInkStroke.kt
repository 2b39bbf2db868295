/*
 * Inserts a stroke through the DAO and returns the Long that restore uses as its id.
 */
package com.prinetro.fununialibrary.ui

import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.InkStrokeEntity

suspend fun insertInkStroke(bookmarkDb: BookmarkDatabase, stroke: InkStrokeEntity): Long =
    bookmarkDb.inkStrokeDao().insertStroke(stroke)
