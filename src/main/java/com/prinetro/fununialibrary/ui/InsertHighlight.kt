package com.prinetro.fununialibrary.ui

import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.HighlightEntity

/** Сохраняет отметку и возвращает её id. */
internal suspend fun insertHighlight(
    db: BookmarkDatabase,
    entity: HighlightEntity
): Long = db.highlightDao().insertHighlight(entity)
