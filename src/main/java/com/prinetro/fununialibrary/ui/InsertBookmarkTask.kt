/*
 * Saves a new bookmark or folder for the current page of a file. When a parent is given, it first
 * re-saves that parent marked as a folder.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.runtime.State
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.BookmarkEntity
import java.io.File

suspend fun insertBookmarkTask(
    pId: Long,
    bookmarkDb: BookmarkDatabase,
    file: File,
    title: String,
    isFolder: Boolean,
    bookmarkList: State<List<BookmarkEntity>>,
    currentPage: State<Int>
) {
    // A pId of 0 skips the parent step, and a parent not found in bookmarkList is left unchanged.
    if (pId != 0L) {
        val parent = bookmarkList.value.find { it.id == pId }
        parent?.let { bookmarkDb.bookmarkDao().insertBookmark(it.copy(isFolder = true)) }
    }
    val newItem = BookmarkEntity(
        bookName = file.name,
        title = title,
        page = currentPage.value,
        parentId = pId,
        isFolder = isFolder
    )
    bookmarkDb.bookmarkDao().insertBookmark(newItem)
}
