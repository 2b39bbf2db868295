/*
 * Wraps one ink stroke, highlight, text note or comment entity, one subclass each, together with
 * an added flag that each subclass overrides through its constructor. Because the class is sealed,
 * a when over DrawOp can cover all four cases without an else branch.
 */
package com.prinetro.fununialibrary.ui

import com.prinetro.fununialibrary.data.HighlightEntity
import com.prinetro.fununialibrary.data.InkStrokeEntity
import com.prinetro.fununialibrary.data.PdfCommentEntity
import com.prinetro.fununialibrary.data.PdfTextEntity

sealed class DrawOp {
    data class Ink(val stroke: InkStrokeEntity, override val added: Boolean) : DrawOp()
    data class Box(val mark: HighlightEntity, override val added: Boolean) : DrawOp()
    data class TextNote(val item: PdfTextEntity, override val added: Boolean) : DrawOp()
    data class CommentNote(val item: PdfCommentEntity, override val added: Boolean) : DrawOp()
    abstract val added: Boolean
}
