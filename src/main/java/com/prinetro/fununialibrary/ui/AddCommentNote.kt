/*
 * Deletes a comment note on the IO dispatcher, then records the removal as an undoable step, all
 * under historyMutex so that history edits never interleave.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.PdfCommentEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex

suspend fun addCommentNote(
    historyMutex: Mutex,
    undoStack: SnapshotStateList<DrawOp>,
    item: PdfCommentEntity,
    redoStack: SnapshotStateList<DrawOp>,
    bookmarkDb: BookmarkDatabase,
    context: Context
) {
    historyMutex.lock()
    try {
        withContext(Dispatchers.IO) { deleteCommentNote(bookmarkDb, item, context) }
        // The flag added = false marks this entry as a removal, and the entry is pushed only if
        // the delete did not throw.
        undoStack.add(DrawOp.CommentNote(item, added = false))
        redoStack.clear()
    } finally {
        historyMutex.unlock()
    }
}
