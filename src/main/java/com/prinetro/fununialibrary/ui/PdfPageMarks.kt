/*
 * Draws one page's marks on a Canvas and, depending on the mode, attaches a pointer handler that
 * makes new boxes or ink strokes. The remembered states declared first are shared: the gesture
 * objects receive them, and the Canvas reads them while drawing, so a box or stroke in progress is
 * painted before it is saved. Finished marks leave only through the addHighlight and addStroke
 * callbacks in PdfMarkState, whose maps are keyed by page index. Highlight mode is checked before
 * draw mode, so a drag makes a box when both flags are set.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import com.prinetro.fununialibrary.data.HighlightEntity
import com.prinetro.fununialibrary.data.InkStrokeEntity
import com.prinetro.fununialibrary.data.PdfCommentEntity
import com.prinetro.fununialibrary.data.PdfTextEntity

/** The reader's marks and the settings new marks take (ink in dp, opacities 0..1). */
internal class PdfMarkState(
    val highlightMode: Boolean,
    val drawMode: Boolean,
    val highlights: Map<Int, List<HighlightEntity>>,
    val strokes: Map<Int, List<InkStrokeEntity>>,
    val lockedBoxes: Map<Int, List<HighlightEntity>>,
    val lockedInk: Map<Int, List<InkStrokeEntity>>,
    val inkTool: String,
    val inkColor: Int,
    val inkThickness: Float,
    val inkOpacity: Float,
    val boxColor: Int,
    val boxOpacity: Float,
    val addHighlight: (Int, Float, Float, Float, Float) -> Unit,
    val addStroke: (Int, String, Int, Float, Float, String) -> Unit,
    // the ruler, text and comment tools, texts and comments (own and locked), and the edits that
    // move, resize and delete marks
    val ruleMode: Boolean = false,
    val textMode: Boolean = false,
    val commentMode: Boolean = false,
    val texts: Map<Int, List<PdfTextEntity>> = emptyMap(),
    val comments: Map<Int, List<PdfCommentEntity>> = emptyMap(),
    val lockedTexts: Map<Int, List<PdfTextEntity>> = emptyMap(),
    val lockedComments: Map<Int, List<PdfCommentEntity>> = emptyMap(),
    val edits: PdfMarkEdits? = null,
)

/**
 * The marks of one page drawn over its image, the same way as PdfPageItem: locked (admin) marks
 * first, then the user's boxes and ink, the box being dragged and the ink being drawn. In
 * highlight mode a drag adds a box ([PdfPageItemHighlightGestureHandler]), in draw mode a stroke
 * ([PdfPageInkGesture]); otherwise the page takes no touches here.
 */
@Composable
internal fun PdfPageMarks(index: Int, marks: PdfMarkState) {
    /**
     * The density is used twice: it is handed to the ink gesture, and it turns the live stroke's
     * dp thickness into pixels.
     */
    val density = LocalDensity.current
    /**
     * The drag endpoints of a box being made; the preview box is drawn only while both are
     * non-null.
     */
    val dragStart = remember { mutableStateOf<Offset?>(null) }
    val dragEnd = remember { mutableStateOf<Offset?>(null) }
    /**
     * The points of the stroke being drawn, in pixels; a non-empty list is what makes the live
     * stroke paint.
     */
    val livePoints = remember { mutableStateOf<List<Offset>>(emptyList()) }
    /**
     * These two are handed to the ink gesture and are also read when each stored stroke is drawn
     * through shownInk.
     */
    val movingInk = remember { mutableStateOf<InkStrokeEntity?>(null) }
    val inkHold = remember { mutableStateOf<InkStrokeEntity?>(null) }
    /**
     * A page with no entry in the map gets an empty list and draws no user marks.
     */
    val highlights = marks.highlights[index].orEmpty()
    val strokes = marks.strokes[index].orEmpty()
    /**
     * rememberUpdatedState keeps one State object whose value is refreshed with each composition,
     * so a handler remembered once still calls addHighlight with the current callback and page
     * index.
     */
    val addHighlightNow = rememberUpdatedState<(Float, Float, Float, Float) -> Unit> { l, t, r, b ->
        marks.addHighlight(index, l, t, r, b)
    }
    val addStrokeNow = rememberUpdatedState<(String, Int, Float, Float, String) -> Unit> { tool, color, thick, opacity, raw ->
        marks.addStroke(index, tool, color, thick, opacity, raw)
    }
    /**
     * The ink gesture is remembered on these State objects, not on their values, so new strokes or
     * ink settings do not rebuild it; it reads the current values through them.
     */
    val strokesNow = rememberUpdatedState(strokes)
    val thicknessNow = rememberUpdatedState(marks.inkThickness)
    val toolNow = rememberUpdatedState(marks.inkTool)
    val colorNow = rememberUpdatedState(marks.inkColor)
    val opacityNow = rememberUpdatedState(marks.inkOpacity)
    /**
     * The order of the branches decides precedence: highlight mode first, then draw mode,
     * otherwise no touch handling.
     */
    val gesture = when {
        // Keying pointerInput on the index and the handler restarts the gesture if either changes.
        marks.highlightMode -> Modifier.pointerInput(index, remember(addHighlightNow) {
            PdfPageItemHighlightGestureHandler(dragStart, dragEnd, addHighlightNow)
        })
        marks.drawMode -> {
            val ink = remember(strokesNow, density) {
                PdfPageInkGesture(
                    density, strokesNow, movingInk, inkHold, livePoints,
                    thicknessNow, addStrokeNow, toolNow, colorNow, opacityNow,
                )
            }
            // The remembered gesture object is called with the PointerInputScope.
            Modifier.pointerInput(index, ink) { ink(this) }
        }
        else -> Modifier
    }
    /**
     * The Canvas fills the page area, and its accessibility label carries the one-based page
     * number.
     */
    Canvas(
        Modifier.fillMaxSize().then(gesture)
            .semantics { contentDescription = "চিহ্ন ${index + 1}" },
    ) {
        // Paint order is locked boxes, locked ink, user boxes, then user ink, so later layers
        // cover earlier ones. Opacity is floored at 0.05: a stored 0 still shows faintly, and 1.4
        // becomes 1.
        marks.lockedBoxes[index].orEmpty().forEach { hb ->
            drawPageMark(hb.left, hb.top, hb.right, hb.bottom, Color(hb.color).copy(alpha = hb.opacity.coerceIn(0.05f, 1f)))
        }
        marks.lockedInk[index].orEmpty().forEach { drawNormalizedInk(it) }
        highlights.forEach { h ->
            drawPageMark(h.left, h.top, h.right, h.bottom, Color(h.color).copy(alpha = h.opacity.coerceIn(0.05f, 1f)))
        }
        // Each stored stroke goes through shownInk together with the moving and held stroke states
        // before it is drawn.
        strokes.forEach { drawNormalizedInk(shownInk(movingInk, inkHold, it)) }
        val ds = dragStart.value
        val de = dragEnd.value
        // The preview uses the current box settings with a higher floor of 0.1. If dragToPageMark
        // returns null for the drag, nothing is drawn.
        if (ds != null && de != null) {
            dragToPageMark(ds, de, size.width, size.height)?.let { pm ->
                drawPageMark(pm.left, pm.top, pm.right, pm.bottom, Color(marks.boxColor).copy(alpha = marks.boxOpacity.coerceIn(0.1f, 1f)))
            }
        }
        if (livePoints.value.isNotEmpty()) {
            // Thickness is kept in dp. For example, 4 dp at density 2.5 becomes 10 px, which
            // inkWidthPx then adjusts for the current tool.
            val px = with(density) { Dp(marks.inkThickness).toPx() }
            drawPixelInk(livePoints.value, marks.inkColor, inkWidthPx(px, marks.inkTool), marks.inkOpacity)
        }
    }
}
