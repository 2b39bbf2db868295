/*
 * Text-note version of the same flow: the note is deleted off the main thread while historyMutex
 * is held, then pushed onto undoStack as a removal.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.PdfTextEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex

suspend fun addTextNote(
    historyMutex: Mutex,
    undoStack: SnapshotStateList<DrawOp>,
    item: PdfTextEntity,
    redoStack: SnapshotStateList<DrawOp>,
    bookmarkDb: BookmarkDatabase,
    context: Context
) {
    historyMutex.lock()
    try {
        withContext(Dispatchers.IO) { deleteTextNote(bookmarkDb, item, context) }
        undoStack.add(DrawOp.TextNote(item, added = false))
        // A new action discards any redo history, and the unlock runs in finally even when the
        // delete fails.
        redoStack.clear()
    } finally {
        historyMutex.unlock()
    }
}
