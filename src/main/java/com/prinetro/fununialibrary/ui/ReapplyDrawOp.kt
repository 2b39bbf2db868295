/*
 * Runs applyDrawOp again on an existing DrawOp, passing the op's own added value back in, and
 * returns the resulting DrawOp.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context

import com.prinetro.fununialibrary.data.BookmarkDatabase

private suspend fun reapplyDrawOp(op: DrawOp, bookmarkDb: BookmarkDatabase, context: Context): DrawOp =
    applyDrawOp(bookmarkDb, context, op, op.added)
