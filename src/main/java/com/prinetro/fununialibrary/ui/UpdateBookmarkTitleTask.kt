/*
 * Renames the bookmark in bookmarkToEdit by saving a copy with the new title through
 * insertBookmark. The held value must be non-null.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.BookmarkEntity

suspend fun updateBookmarkTitleTask(
    bookmarkDb: BookmarkDatabase,
    newTitle: String,
    bookmarkToEdit: MutableState<BookmarkEntity?>
) {
    bookmarkDb.bookmarkDao()
        .insertBookmark(bookmarkToEdit.value!!.copy(title = newTitle))
}
