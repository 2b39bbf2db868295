/*
 * Renames the bookmark held in the edit state by saving a copy that differs only in its title.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.BookmarkEntity

private suspend fun updateBookmarkTitle(
    newTitle: String,
    bookmarkDb: BookmarkDatabase,
    bookmarkToEdit: MutableState<BookmarkEntity?>
) {
    // bookmarkToEdit must be set, or this throws.
    val updatedBookmark = bookmarkToEdit.value!!.copy(title = newTitle)
    bookmarkDb.bookmarkDao().insertBookmark(updatedBookmark)
}
