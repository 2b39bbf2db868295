package com.prinetro.fununialibrary.ui

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.AdminOverlay
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.HighlightEntity
import com.prinetro.fununialibrary.data.InkStrokeEntity
import com.prinetro.fununialibrary.data.PdfCommentEntity
import com.prinetro.fununialibrary.data.PdfTextEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The reader's mark edits beyond adding boxes and ink: moving and resizing, deleting, texts and
 * comments, each stored in BookmarkDatabase and copied to the admin overlay (admins only, see
 * AdminOverlay). Adds and deletes go on the undo history; moves and text edits don't. The styles
 * of new rule lines, texts and comments are read from ink_draw_prefs (see MarkStyleSettings).
 */
internal class PdfMarkEdits(
    private val context: Context,
    private val scope: CoroutineScope,
    private val db: BookmarkDatabase,
    private val bookId: Int,
    private val fileName: String,
    val prefs: SharedPreferences,
    private val historyMutex: Mutex,
    private val undoStack: SnapshotStateList<DrawOp>,
    private val redoStack: SnapshotStateList<DrawOp>,
) {
    /** The comment dialog's draft, and the admin comment shown read-only. */
    val commentPrompt = mutableStateOf<CommentDraft?>(null)
    val lockedComment = mutableStateOf<PdfCommentEntity?>(null)

    val ruleMethod get() = prefs.getString("rule_method", "straight") ?: "straight"
    val ruleColor get() = prefs.getInt("rule_color", 0xFF1565C0.toInt())
    val ruleThickness get() = prefs.getFloat("rule_thickness", 2f)
    val ruleOpacity get() = prefs.getFloat("rule_opacity", 1f)
    val textFont get() = prefs.getString("text_font", "default") ?: "default"
    val textSize get() = prefs.getFloat("text_size", 16f)
    val textColor get() = prefs.getInt("text_color", 0xFF212121.toInt())
    val textOpacity get() = prefs.getFloat("text_opacity", 1f)
    val commentColor get() = prefs.getInt("comment_color", 0xFFFFA000.toInt())
    val commentFont get() = prefs.getString("comment_font", "default") ?: "default"
    val commentSize get() = prefs.getFloat("comment_size", 14f)

    fun moveBox(mark: HighlightEntity) = io {
        db.highlightDao().updateHighlightBounds(mark.id, mark.left, mark.top, mark.right, mark.bottom)
        AdminOverlay.saveBox(context, mark)
    }

    fun moveInk(stroke: InkStrokeEntity) = io {
        db.inkStrokeDao().updateStrokeShape(stroke.id, stroke.points, stroke.thickness)
        AdminOverlay.saveInk(context, stroke)
    }

    fun deleteBox(mark: HighlightEntity) = scope.launch {
        historyMutex.withLock {
            withContext(Dispatchers.IO) { deleteHighlight(db, mark, context) }
            undoStack.add(DrawOp.Box(mark, false))
            redoStack.clear()
        }
    }

    fun deleteInk(stroke: InkStrokeEntity) = scope.launch {
        deleteInkStrokeWithHistory(historyMutex, undoStack, stroke, redoStack, db, context)
    }

    /** A new text at (x, y) page fractions; [size] is its letter height over the page width. */
    fun addText(page: Int, x: Float, y: Float, text: String, boxWidth: Float, size: Float) = scope.launch {
        val item = PdfTextEntity(0, bookId, fileName, page, x, y, text, textFont, size, textColor, textOpacity.coerceIn(0.1f, 1f), boxWidth)
        historyMutex.withLock {
            val id = withContext(Dispatchers.IO) { pdfViewerRememberText(db, item) }
            AdminOverlay.saveText(context, item.copy(id = id))
            undoStack.add(DrawOp.TextNote(item.copy(id = id), true))
            redoStack.clear()
        }
    }

    fun updateText(item: PdfTextEntity) = io {
        db.pdfTextDao().updateTextContent(item.id, item.text, item.boxWidth)
        AdminOverlay.saveText(context, item)
    }

    fun moveText(item: PdfTextEntity) = io {
        db.pdfTextDao().updateTextPosition(item.id, item.x, item.y)
        AdminOverlay.saveText(context, item)
    }

    fun deleteText(item: PdfTextEntity) = scope.launch {
        addTextNote(historyMutex, undoStack, item, redoStack, db, context)
    }

    /** A new comment where the draft was tapped; [size] is its letter height over the page width. */
    fun addComment(draft: CommentDraft, text: String, size: Float) = scope.launch {
        val item = PdfCommentEntity(0, bookId, fileName, draft.pageIndex, draft.x, draft.y, text, commentColor, commentFont, size)
        historyMutex.withLock {
            val id = withContext(Dispatchers.IO) { pdfViewerRememberComment(db, item) }
            AdminOverlay.saveComment(context, item.copy(id = id))
            undoStack.add(DrawOp.CommentNote(item.copy(id = id), true))
            redoStack.clear()
        }
    }

    fun updateComment(item: PdfCommentEntity) = io {
        db.pdfCommentDao().updateCommentText(item.id, item.text)
        AdminOverlay.saveComment(context, item)
    }

    fun moveComment(item: PdfCommentEntity) = io {
        db.pdfCommentDao().updateCommentPosition(item.id, item.x, item.y)
        AdminOverlay.saveComment(context, item)
    }

    fun deleteComment(item: PdfCommentEntity) = scope.launch {
        addCommentNote(historyMutex, undoStack, item, redoStack, db, context)
    }

    private fun io(block: suspend () -> Unit) = scope.launch { withContext(Dispatchers.IO) { block() } }
}

/**
 * The comment dialogs of the reader: the editor for a new or tapped comment of [comments], and an
 * admin's comment shown read-only.
 */
@Composable
internal fun PdfMarkDialogs(edits: PdfMarkEdits, comments: List<PdfCommentEntity>) {
    val density = LocalDensity.current
    edits.commentPrompt.value?.let { draft ->
        val existing = comments.firstOrNull { it.id == draft.existingId }
        CommentEditorDialog(
            draft.initialText,
            existing != null && !draft.reviewOnly,
            draft.reviewOnly,
            { edits.commentPrompt.value = null },
            {
                existing?.let { edits.deleteComment(it) }
                edits.commentPrompt.value = null
            },
            { value ->
                if (existing == null) {
                    // e.g. 14 sp at density 2 is 28 px, on an 800 px page 0.035 of its width
                    val px = with(density) { edits.commentSize.sp.toPx() }
                    edits.addComment(draft, value, (px / draft.pageWidth.coerceAtLeast(1f)).coerceIn(0.012f, 0.12f))
                }
                else edits.updateComment(existing.copy(text = value))
                edits.commentPrompt.value = null
            },
        )
    }
    edits.lockedComment.value?.let { entity ->
        AlertDialog(
            onDismissRequest = { edits.lockedComment.value = null },
            confirmButton = { TextButton({ edits.lockedComment.value = null }) { Text("ঠিক আছে") } },
            title = { Text("মন্তব্য") },
            text = { Text(entity.text) },
        )
    }
}
