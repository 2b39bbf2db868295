package com.prinetro.fununialibrary.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.prinetro.fununialibrary.data.HighlightEntity
import com.prinetro.fununialibrary.data.InkStrokeEntity
import com.prinetro.fununialibrary.data.PdfCommentEntity
import com.prinetro.fununialibrary.data.PdfTextEntity
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/*
 * Geometry of the picked mark's buttons, the ruler tool's lines and the copy selection. Points
 * are page pixels unless said otherwise; stored marks are 0..1 page fractions.
 */

/** Turns the page's colours round (night pages that keep no original colours). */
internal val invertPdfFilter = ColorFilter.colorMatrix(
    ColorMatrix(
        floatArrayOf(
            -1f, 0f, 0f, 0f, 255f,
            0f, -1f, 0f, 0f, 255f,
            0f, 0f, -1f, 0f, 255f,
            0f, 0f, 0f, 1f, 0f,
        ),
    ),
)

/**
 * The picked mark's bounds in page pixels, as it is shown now (a moving or just-dropped copy
 * wins); ink is widened by half its width. Null when the mark is gone.
 */
internal fun markBounds(
    highlights: List<HighlightEntity>, movingBox: HighlightEntity?, boxHold: HighlightEntity?,
    strokes: List<InkStrokeEntity>, movingInk: InkStrokeEntity?, inkHold: InkStrokeEntity?,
    mark: PickedMark, w: Float, h: Float,
): Rect? = when (mark) {
    is PickedMark.Box -> highlights.firstOrNull { it.id == mark.id }?.let { found ->
        val b = movingBox?.takeIf { it.id == mark.id } ?: boxHold?.takeIf { it.id == mark.id } ?: found
        Rect(b.left * w, b.top * h, b.right * w, b.bottom * h)
    }
    is PickedMark.Ink -> strokes.firstOrNull { it.id == mark.id }?.let { found ->
        val s = movingInk?.takeIf { it.id == mark.id } ?: inkHold?.takeIf { it.id == mark.id } ?: found
        val pts = parseInkPoints(s.points)
        if (pts.isEmpty()) null else {
            val pad = s.thickness * w / 2f
            Rect(
                pts.minOf { it.x } * w - pad, pts.minOf { it.y } * h - pad,
                pts.maxOf { it.x } * w + pad, pts.maxOf { it.y } * h + pad,
            )
        }
    }
}

/** [markBounds] of the states' current values. */
internal fun boundsOf(
    highlightsNow: State<List<HighlightEntity>>, movingBox: MutableState<HighlightEntity?>,
    boxHold: MutableState<HighlightEntity?>, strokesNow: State<List<InkStrokeEntity>>,
    movingInk: MutableState<InkStrokeEntity?>, inkHold: MutableState<InkStrokeEntity?>,
    mark: PickedMark, w: Float, h: Float,
): Rect? = markBounds(
    highlightsNow.value, movingBox.value, boxHold.value, strokesNow.value, movingInk.value, inkHold.value, mark, w, h,
)

/**
 * The 22 dp delete button of a mark with these bounds: 0.85 of its size up and left of the top-left
 * corner ([cross] true), or the resize badge centred on the bottom-right corner; both kept on the
 * page, as PdfPageItem places them.
 */
internal fun markButton(rect: Rect, cross: Boolean, btn: Float, w: Float, h: Float): Rect {
    val x = (if (cross) rect.left - 0.85f * btn else rect.right - btn / 2f).coerceIn(0f, (w - btn).coerceAtLeast(0f))
    val y = (if (cross) rect.top - 0.85f * btn else rect.bottom - btn / 2f).coerceIn(0f, (h - btn).coerceAtLeast(0f))
    return Rect(x, y, x + btn, y + btn)
}

// Whether p is on a button of the picked mark (of the kind asked, null = any), with a quarter of
// the button as slack around it.
private fun hitsButton(
    density: Density, highlights: List<HighlightEntity>, movingBox: HighlightEntity?, boxHold: HighlightEntity?,
    strokes: List<InkStrokeEntity>, movingInk: InkStrokeEntity?, inkHold: InkStrokeEntity?,
    p: Offset, picked: PickedMark?, w: Float, h: Float, cross: Boolean, box: Boolean?,
): Boolean {
    if (picked == null || (box == true && picked !is PickedMark.Box) || (box == false && picked !is PickedMark.Ink)) return false
    val rect = markBounds(highlights, movingBox, boxHold, strokes, movingInk, inkHold, picked, w, h) ?: return false
    val btn = with(density) { 22.dp.toPx() }
    return markButton(rect, cross, btn, w, h).inflate(btn / 4f).contains(p)
}

/** Whether p is on the resize badge of the picked box. */
internal fun hitsBoxResize(
    density: Density, highlights: List<HighlightEntity>, movingBox: HighlightEntity?, boxHold: HighlightEntity?,
    strokes: List<InkStrokeEntity>, movingInk: InkStrokeEntity?, inkHold: InkStrokeEntity?,
    p: Offset, picked: PickedMark?, w: Float, h: Float,
): Boolean = hitsButton(density, highlights, movingBox, boxHold, strokes, movingInk, inkHold, p, picked, w, h, false, true)

/** Whether p is on the resize badge of the picked ink. */
internal fun hitsInkResize(
    density: Density, highlights: List<HighlightEntity>, movingBox: HighlightEntity?, boxHold: HighlightEntity?,
    strokes: List<InkStrokeEntity>, movingInk: InkStrokeEntity?, inkHold: InkStrokeEntity?,
    p: Offset, picked: PickedMark?, w: Float, h: Float,
): Boolean = hitsButton(density, highlights, movingBox, boxHold, strokes, movingInk, inkHold, p, picked, w, h, false, false)

/** Whether p is on the delete button (✕) of the picked mark. */
internal fun hitsMarkCross(
    density: Density, highlights: List<HighlightEntity>, movingBox: HighlightEntity?, boxHold: HighlightEntity?,
    strokes: List<InkStrokeEntity>, movingInk: InkStrokeEntity?, inkHold: InkStrokeEntity?,
    p: Offset, picked: PickedMark?, w: Float, h: Float,
): Boolean = hitsButton(density, highlights, movingBox, boxHold, strokes, movingInk, inkHold, p, picked, w, h, true, null)

internal fun hitsBoxResize(
    density: Density, highlightsNow: State<List<HighlightEntity>>, movingBox: MutableState<HighlightEntity?>,
    boxHold: MutableState<HighlightEntity?>, strokesNow: State<List<InkStrokeEntity>>,
    movingInk: MutableState<InkStrokeEntity?>, inkHold: MutableState<InkStrokeEntity?>,
    p: Offset, picked: PickedMark?, w: Float, h: Float,
): Boolean = hitsBoxResize(density, highlightsNow.value, movingBox.value, boxHold.value, strokesNow.value, movingInk.value, inkHold.value, p, picked, w, h)

internal fun hitsInkResize(
    density: Density, highlightsNow: State<List<HighlightEntity>>, movingBox: MutableState<HighlightEntity?>,
    boxHold: MutableState<HighlightEntity?>, strokesNow: State<List<InkStrokeEntity>>,
    movingInk: MutableState<InkStrokeEntity?>, inkHold: MutableState<InkStrokeEntity?>,
    p: Offset, picked: PickedMark?, w: Float, h: Float,
): Boolean = hitsInkResize(density, highlightsNow.value, movingBox.value, boxHold.value, strokesNow.value, movingInk.value, inkHold.value, p, picked, w, h)

internal fun hitsMarkCross(
    density: Density, highlightsNow: State<List<HighlightEntity>>, movingBox: MutableState<HighlightEntity?>,
    boxHold: MutableState<HighlightEntity?>, strokesNow: State<List<InkStrokeEntity>>,
    movingInk: MutableState<InkStrokeEntity?>, inkHold: MutableState<InkStrokeEntity?>,
    p: Offset, picked: PickedMark?, w: Float, h: Float,
): Boolean = hitsMarkCross(density, highlightsNow.value, movingBox.value, boxHold.value, strokesNow.value, movingInk.value, inkHold.value, p, picked, w, h)

/** Stored ink points "x,y;x,y" (page fractions). */
internal fun encodeRulePoints(poly: List<Offset>): String = poly.joinToString(";") { "${it.x},${it.y}" }

/** The points scaled by [scale] about (left, top), kept on the page, as stored ink points. */
internal fun scaleInkPoints(pts: List<Offset>, left: Float, top: Float, scale: Float): String =
    encodeRulePoints(pts.map { Offset((left + (it.x - left) * scale).coerceIn(0f, 1f), (top + (it.y - top) * scale).coerceIn(0f, 1f)) })

/** The points moved by (dx, dy) page fractions, as stored ink points. */
internal fun shiftInkPoints(pts: List<Offset>, dx: Float, dy: Float): String =
    encodeRulePoints(pts.map { Offset((it.x + dx).coerceIn(0f, 1f), (it.y + dy).coerceIn(0f, 1f)) })

/**
 * The ruler's straight line from the first to the last point; a line leaning under 8 degrees
 * from level or upright is set level or upright.
 */
internal fun ruleStraight(pts: List<Offset>): List<Offset> {
    val a = pts.first()
    val b = pts.last()
    val dx = b.x - a.x
    val dy = b.y - a.y
    val end = when {
        abs(dy) <= abs(dx) * 0.14f -> Offset(b.x, a.y)
        abs(dx) <= abs(dy) * 0.14f -> Offset(a.x, b.y)
        else -> b
    }
    return listOf(a, end)
}

// The second line of the "double" ruler: the line moved down (or right, for an upright line) by
// 0.8% of the page width, at least 4 px.
private fun ruleSecond(line: List<Offset>, w: Float): List<Offset> {
    val d = line.last() - line.first()
    val len = d.getDistance().coerceAtLeast(1f)
    var n = Offset(-d.y / len, d.x / len)
    if (n.y < 0f || (n.y == 0f && n.x < 0f)) n = -n
    val gap = max(w * 0.008f, 4f)
    return line.map { it + n * gap }
}

// A freehand line eased by averaging each point with two neighbours on each side.
private fun ruleSmooth(pts: List<Offset>): List<Offset> = pts.indices.map { i ->
    val from = max(0, i - 2)
    val to = min(pts.lastIndex, i + 2)
    val part = pts.subList(from, to + 1)
    Offset(part.sumOf { it.x.toDouble() }.toFloat() / part.size, part.sumOf { it.y.toDouble() }.toFloat() / part.size)
}

/** What the ruler shows while the finger moves: its line and, for "double", the second line. */
internal fun rulePreview(method: String, pts: List<Offset>, w: Float, h: Float): Pair<List<Offset>, List<Offset>> {
    if (pts.isEmpty()) return emptyList<Offset>() to emptyList()
    if (method == "smooth") return ruleSmooth(pts) to emptyList()
    val line = ruleStraight(pts)
    return line to if (method == "double") ruleSecond(line, w) else emptyList()
}

/**
 * The ruler's finished lines as page fractions, one polyline per stroke to store: "smooth" keeps
 * the eased freehand line, "double" two parallel straight lines, any other method one straight
 * line. A line shorter than 6 px gives none.
 */
internal fun ruleLines(method: String, raw: List<Offset>, w: Float, h: Float): List<List<Offset>> {
    if (raw.size < 2) return emptyList()
    val length = if (method == "smooth") raw.zipWithNext().sumOf { (a, b) -> (b - a).getDistance().toDouble() }
    else (raw.last() - raw.first()).getDistance().toDouble()
    if (length < 6.0) return emptyList()
    val (line, extra) = rulePreview(method, raw, w, h)
    return listOf(line, extra).filter { it.size >= 2 }.map { poly ->
        poly.map { Offset((it.x / w).coerceIn(0f, 1f), (it.y / h).coerceIn(0f, 1f)) }
    }
}

/** Where a text sits now: where a drag holds it, else where it was dropped, else as stored. */
internal fun textAnchor(
    movingTextId: MutableState<Long?>, movingTextX: MutableFloatState, movingTextY: MutableFloatState,
    textHold: MutableState<Map<Long, Offset>>, t: PdfTextEntity,
): Offset = if (movingTextId.value == t.id) Offset(movingTextX.floatValue, movingTextY.floatValue)
else textHold.value[t.id] ?: Offset(t.x, t.y)

/** Where a comment note sits now (see [textAnchor]). */
internal fun commentAnchor(
    movingCommentId: MutableState<Long?>, movingX: MutableFloatState, movingY: MutableFloatState,
    commentHold: MutableState<Map<Long, Offset>>, c: PdfCommentEntity,
): Offset = if (movingCommentId.value == c.id) Offset(movingX.floatValue, movingY.floatValue)
else commentHold.value[c.id] ?: Offset(c.x, c.y)

/**
 * The copy selection's handle nearest to p within [radius]: the corners, the edge middles, or
 * MOVE in the centre; NONE when none is that near.
 */
internal fun hitCopyHandle(p: Offset, m: PageMark, w: Float, h: Float, radius: Float): CopyHandle {
    val x0 = m.left * w
    val x1 = m.right * w
    val y0 = m.top * h
    val y1 = m.bottom * h
    val cx = (x0 + x1) / 2f
    val cy = (y0 + y1) / 2f
    return listOf(
        CopyHandle.NW to Offset(x0, y0), CopyHandle.N to Offset(cx, y0), CopyHandle.NE to Offset(x1, y0),
        CopyHandle.E to Offset(x1, cy), CopyHandle.SE to Offset(x1, y1), CopyHandle.S to Offset(cx, y1),
        CopyHandle.SW to Offset(x0, y1), CopyHandle.W to Offset(x0, cy), CopyHandle.MOVE to Offset(cx, cy),
    ).map { it.first to (it.second - p).getDistance() }
        .filter { it.second <= radius }
        .minByOrNull { it.second }?.first ?: CopyHandle.NONE
}

/**
 * The selection after dragging [handle] from [startPos] to [pos]: the handle's edges follow the
 * finger, MOVE shifts the whole box; it stays on the page and at least 2% of it each way.
 */
internal fun resizeCopyMark(start: PageMark, handle: CopyHandle, startPos: Offset, pos: Offset, w: Float, h: Float): PageMark {
    val dx = (pos.x - startPos.x) / w
    val dy = (pos.y - startPos.y) / h
    val least = 0.02f
    if (handle == CopyHandle.MOVE) {
        val bw = start.right - start.left
        val bh = start.bottom - start.top
        val l = (start.left + dx).coerceIn(0f, (1f - bw).coerceAtLeast(0f))
        val t = (start.top + dy).coerceIn(0f, (1f - bh).coerceAtLeast(0f))
        return PageMark(l, t, l + bw, t + bh)
    }
    var l = start.left
    var t = start.top
    var r = start.right
    var b = start.bottom
    if (handle == CopyHandle.NW || handle == CopyHandle.W || handle == CopyHandle.SW) l = (l + dx).coerceIn(0f, (r - least).coerceAtLeast(0f))
    if (handle == CopyHandle.NE || handle == CopyHandle.E || handle == CopyHandle.SE) r = (r + dx).coerceIn((l + least).coerceAtMost(1f), 1f)
    if (handle == CopyHandle.NW || handle == CopyHandle.N || handle == CopyHandle.NE) t = (t + dy).coerceIn(0f, (b - least).coerceAtLeast(0f))
    if (handle == CopyHandle.SW || handle == CopyHandle.S || handle == CopyHandle.SE) b = (b + dy).coerceIn((t + least).coerceAtMost(1f), 1f)
    return PageMark(l, t, r, b)
}
