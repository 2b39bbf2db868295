/*
 * Saves a bookmark for the open file at the current page. If it has a parent, the parent entry is
 * first found in bookmarkList and written back with its folder flag set.
 */
package com.prinetro.fununialibrary.ui

import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.BookmarkEntity
import java.io.File

internal class AddBookmarkAction(
    private val pId: Long, 
    private val file: File,
    private val title: String, 
    private val isFolder: Boolean,
    private val bookmarkDb: BookmarkDatabase,
    private val bookmarkList: androidx.compose.runtime.State<List<BookmarkEntity>>,
    private val currentPage: androidx.compose.runtime.State<Int>
) {
    suspend operator fun invoke() {
        // A pId of 0 skips the parent lookup. A nonzero id that is not in bookmarkList is skipped
        // silently.
        if (pId != 0L) {
            // Folder logic: Ensure parent is marked as folder if it exists
            bookmarkList.value.find { it.id == pId }?.let { parent ->
                bookmarkDb.bookmarkDao().insertBookmark(parent.copy(isFolder = true))
            }
        }
        // Page is read from currentPage when invoke runs, not when the action is built.
        val newBookmark = BookmarkEntity(
            bookName = file.name, 
            title = title, 
            page = currentPage.value,
            parentId = pId, 
            isFolder = isFolder
        )
        bookmarkDb.bookmarkDao().insertBookmark(newBookmark)
    }
}
