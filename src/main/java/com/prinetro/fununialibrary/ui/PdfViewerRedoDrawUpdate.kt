/*
 * Redoes a drawing step by applying the operation with add set opposite to op.added, then returns
 * the DrawOp that applyDrawOp produces.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context

import com.prinetro.fununialibrary.data.BookmarkDatabase

suspend fun pdfViewerRedoDrawUpdate(
    op: DrawOp,
    database: BookmarkDatabase,
    context: Context
): DrawOp {
    return applyDrawOp(
        database = database,
        context = context,
        op = op,
        add = !op.added
    )
}
