package com.prinetro.fununialibrary.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.prinetro.fununialibrary.AdminOverlay
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.HighlightEntity
import com.prinetro.fununialibrary.data.InkStrokeEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/*
 * Page marks: boxes and ink strokes are kept in 0..1 page fractions (ink points as "x,y;x,y;...",
 * thickness as a fraction of the page width), so they fit the page at any zoom.
 */

/** Ruler lines are stored as ink with the tool "rule". */
internal fun isRuleInk(stroke: InkStrokeEntity): Boolean = stroke.tool == "rule"

/** The stored "x,y;x,y" points; pairs that don't parse are skipped. */
internal fun parseInkPoints(points: String): List<Offset> =
    points.split(';').mapNotNull { pair ->
        val xy = pair.split(',')
        val x = xy.getOrNull(0)?.toFloatOrNull()
        val y = xy.getOrNull(1)?.toFloatOrNull()
        if (x == null || y == null) null else Offset(x, y)
    }

/** The stroke as it is shown now: the copy a drag moves, else the one just dropped, else as stored. */
internal fun shownInk(
    movingInk: MutableState<InkStrokeEntity?>,
    inkHold: MutableState<InkStrokeEntity?>,
    stroke: InkStrokeEntity,
): InkStrokeEntity =
    movingInk.value?.takeIf { it.id == stroke.id } ?: inkHold.value?.takeIf { it.id == stroke.id } ?: stroke

/** The box as it is shown now (see [shownInk]). */
internal fun shownBox(
    movingBox: MutableState<HighlightEntity?>,
    boxHold: MutableState<HighlightEntity?>,
    mark: HighlightEntity,
): HighlightEntity =
    movingBox.value?.takeIf { it.id == mark.id } ?: boxHold.value?.takeIf { it.id == mark.id } ?: mark

/** Whether [p] (page pixels) lies inside the box on a page of [w] x [h] pixels. */
internal fun hitBox(p: Offset, mark: HighlightEntity, w: Float, h: Float): Boolean =
    p.x in mark.left * w..mark.right * w && p.y in mark.top * h..mark.bottom * h

/**
 * Whether [p] lies on the stroke: within half its width, and at least 12 px, of one of its
 * segments.
 */
internal fun hitStroke(p: Offset, stroke: InkStrokeEntity, w: Float, h: Float): Boolean {
    val pts = parseInkPoints(stroke.points).map { Offset(it.x * w, it.y * h) }
    if (pts.isEmpty()) return false
    val reach = max(inkWidthPx(stroke.thickness * w, stroke.tool) / 2f, 12f)
    if (pts.size == 1) return (pts[0] - p).getDistance() <= reach
    return pts.zipWithNext().any { (a, b) -> segmentDistance(p, a, b) <= reach }
}

private fun segmentDistance(p: Offset, a: Offset, b: Offset): Float {
    val ab = b - a
    val len2 = ab.x * ab.x + ab.y * ab.y
    if (len2 == 0f) return (p - a).getDistance()
    val t = (((p.x - a.x) * ab.x + (p.y - a.y) * ab.y) / len2).coerceIn(0f, 1f)
    return (p - Offset(a.x + ab.x * t, a.y + ab.y * t)).getDistance()
}

/**
 * The box between two drag points (page pixels) as 0..1 page fractions, whichever way the drag
 * went; null when the page has no size or the box is under 4 px either way.
 */
internal fun dragToPageMark(start: Offset, end: Offset, w: Float, h: Float): PageMark? {
    if (w <= 0f || h <= 0f) return null
    if (abs(end.x - start.x) < 4f || abs(end.y - start.y) < 4f) return null
    return PageMark(
        (min(start.x, end.x) / w).coerceIn(0f, 1f),
        (min(start.y, end.y) / h).coerceIn(0f, 1f),
        (max(start.x, end.x) / w).coerceIn(0f, 1f),
        (max(start.y, end.y) / h).coerceIn(0f, 1f),
    )
}

/** Fills a box given in page fractions. */
internal fun DrawScope.drawPageMark(left: Float, top: Float, right: Float, bottom: Float, color: Color) {
    drawRect(
        color = color,
        topLeft = Offset(left * size.width, top * size.height),
        size = Size((right - left) * size.width, (bottom - top) * size.height),
    )
}

/** A brush is drawn wider than a pen of the same thickness. */
internal fun inkWidthPx(px: Float, tool: String): Float = if (tool.equals("brush", true)) px * 2.6f else px

/** A line through page pixels. */
internal fun DrawScope.drawPixelInk(points: List<Offset>, color: Int, widthPx: Float, opacity: Float) {
    if (points.isEmpty()) return
    if (points.size == 1) {
        drawCircle(Color(color).copy(alpha = opacity.coerceIn(0.05f, 1f)), widthPx / 2f, points[0])
        return
    }
    val path = Path().apply {
        moveTo(points[0].x, points[0].y)
        points.drop(1).forEach { lineTo(it.x, it.y) }
    }
    drawPath(
        path,
        Color(color).copy(alpha = opacity.coerceIn(0.05f, 1f)),
        style = Stroke(width = widthPx, cap = StrokeCap.Round, join = StrokeJoin.Round),
    )
}

/** A stored stroke, scaled to this page. */
internal fun DrawScope.drawNormalizedInk(stroke: InkStrokeEntity) {
    val pts = parseInkPoints(stroke.points).map { Offset(it.x * size.width, it.y * size.height) }
    drawPixelInk(pts, stroke.color, inkWidthPx(stroke.thickness * size.width, stroke.tool), stroke.opacity)
}

/** Stores a new box and returns its id. */
internal suspend fun bookmarkBaseId(bookmarkDb: BookmarkDatabase, mark: HighlightEntity): Long =
    insertHighlight(bookmarkDb, mark)

/**
 * Adds ([add] true) or removes the op's mark, in the database and in the admin overlay, and
 * returns the op as it now stands. Undo and redo both call it with the opposite of `added`.
 */
suspend fun applyDrawOp(database: BookmarkDatabase, context: Context, op: DrawOp, add: Boolean): DrawOp =
    withContext(Dispatchers.IO) {
        when (op) {
            is DrawOp.Box -> {
                if (add) {
                    database.highlightDao().insertHighlight(op.mark)
                    AdminOverlay.saveBox(context, op.mark)
                } else deleteHighlight(database, op.mark, context)
                op.copy(added = add)
            }
            is DrawOp.Ink -> {
                if (add) {
                    database.inkStrokeDao().insertStroke(op.stroke)
                    AdminOverlay.saveInk(context, op.stroke)
                } else deleteInkStroke(database, op.stroke, context)
                op.copy(added = add)
            }
            is DrawOp.TextNote -> {
                if (add) {
                    database.pdfTextDao().insertText(op.item)
                    AdminOverlay.saveText(context, op.item)
                } else deleteTextNote(database, op.item, context)
                op.copy(added = add)
            }
            is DrawOp.CommentNote -> {
                if (add) {
                    database.pdfCommentDao().insertComment(op.item)
                    AdminOverlay.saveComment(context, op.item)
                } else deleteCommentNote(database, op.item, context)
                op.copy(added = add)
            }
        }
    }
