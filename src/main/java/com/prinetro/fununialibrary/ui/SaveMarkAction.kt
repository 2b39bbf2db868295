package com.prinetro.fununialibrary.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.prinetro.fununialibrary.AdminOverlay
import com.prinetro.fununialibrary.data.BookmarkDatabase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/* Mark save kora: history lock-er bhitore DB theke id newa (IO thread-e),
   oi id diye overlay-te save, undo stack-e push, redo stack khali. */
suspend fun saveMark(
    historyMutex: kotlinx.coroutines.sync.Mutex,
    context: android.content.Context,
    mark: com.prinetro.fununialibrary.data.HighlightEntity,
    undoStack: SnapshotStateList<DrawOp>,
    redoStack: SnapshotStateList<DrawOp>,
    bookmarkDb: BookmarkDatabase
) {
    // The history lock is held from the id lookup through both stack updates, so other holders of
    // this lock never see a half-finished save.
    historyMutex.withLock {
        val bid = withContext(Dispatchers.IO) { bookmarkBaseId(bookmarkDb, mark) }
        val m = mark.copy(id = bid)
        AdminOverlay.saveBox(context, m)
        undoStack.add(DrawOp.Box(m, true))
        // A new mark makes any redo history stale, so it is dropped.
        redoStack.clear()
    }
}
