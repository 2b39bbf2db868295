/*
 * Re-inserts a stroke under historyMutex, running the insert on Dispatchers.IO, then saves it
 * through AdminOverlay and pushes it to the undo history.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.prinetro.fununialibrary.AdminOverlay
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.InkStrokeEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

suspend fun restoreInkStrokeWithHistory(
    historyMutex: Mutex,
    context: Context,
    stroke: InkStrokeEntity,
    undoStack: SnapshotStateList<DrawOp>,
    redoStack: SnapshotStateList<DrawOp>,
    bookmarkDb: BookmarkDatabase,
) {
    historyMutex.withLock {
        val restored = withContext(Dispatchers.IO) {
            insertInkStroke(bookmarkDb, stroke)
        }
        // Both copies carry the id returned by the insert, so the overlay and the undo entry point
        // to the new row rather than the old id.
        AdminOverlay.saveInk(context, stroke.copy(id = restored))
        undoStack.add(DrawOp.Ink(stroke.copy(id = restored), true))
        redoStack.clear()
    }
}
