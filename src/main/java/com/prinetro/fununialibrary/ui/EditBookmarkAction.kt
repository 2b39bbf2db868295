/*
 * Renames a bookmark by writing a copy with the new title back through insertBookmark.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.BookmarkEntity

internal class EditBookmarkAction(
    private val newTitle: String, 
    private val bookmarkDb: BookmarkDatabase,
    private val bookmarkToEdit: MutableState<BookmarkEntity?>
) {
    suspend operator fun invoke() {
        // Throws if bookmarkToEdit is null at invoke time, so callers must set it first.
        val updated = bookmarkToEdit.value!!.copy(title = newTitle)
        bookmarkDb.bookmarkDao().insertBookmark(updated)
    }
}
