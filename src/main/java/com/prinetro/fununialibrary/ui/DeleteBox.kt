/*
 * Deletes a highlight box under the history mutex. The database row is removed on the IO
 * dispatcher, then a DrawOp.Box flagged false is pushed onto undo.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.HighlightEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private suspend fun deleteBox(
    historyMutex: Mutex, undoStack: SnapshotStateList<DrawOp>,
    mark: HighlightEntity,
    redoStack: SnapshotStateList<DrawOp>, bookmarkDb: BookmarkDatabase, context: Context
) {
    historyMutex.withLock {
        withContext(Dispatchers.IO) { deleteHighlight(bookmarkDb, mark, context) }
        // record the removed box so it can be undone
        undoStack.add(DrawOp.Box(mark, false))
        // A new edit makes old redo entries invalid, so they are dropped inside the same lock as
        // the undo push.
        redoStack.clear()
    }
}
