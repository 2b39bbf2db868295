/*
 * Deletes a stroke and records it as an undoable step. The whole sequence holds historyMutex, so
 * the database delete and both stack updates run as one unit against other holders of the mutex.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.InkStrokeEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

suspend fun deleteInkStrokeWithHistory(
    historyMutex: Mutex,
    undoStack: SnapshotStateList<DrawOp>,
    stroke: InkStrokeEntity,
    redoStack: SnapshotStateList<DrawOp>,
    bookmarkDb: BookmarkDatabase,
    context: Context,
) {
    historyMutex.withLock {
        withContext(Dispatchers.IO) { deleteInkStroke(bookmarkDb, stroke, context) }
        // The false flag marks this entry as a removal; the restore path pushes true.
        undoStack.add(DrawOp.Ink(stroke, false))
        redoStack.clear()
    }
}
