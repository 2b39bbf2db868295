package com.prinetro.fununialibrary.ui

import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.HighlightEntity

/** Saves a mark and returns its id. */
internal suspend fun insertHighlight(
    db: BookmarkDatabase,
    entity: HighlightEntity
): Long = db.highlightDao().insertHighlight(entity)
