/*
 * Turns touches on a PDF page into edits of its highlights, ink strokes and text boxes.
 * PdfPageItemPointerHandler runs a gesture loop only when highlight, draw or rule mode is on, and
 * hands every gesture, with the shared mark states and move callbacks, to pdfPageGestures.
 * PdfPageTextPointerHandler, in text mode, hit-tests the placed texts. It either drags the touched
 * text in page-relative coordinates and commits the result through textHold and moveTextNow, or
 * opens an InlineTextEdit on a double tap.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density

import com.prinetro.fununialibrary.data.HighlightEntity
import com.prinetro.fununialibrary.data.InkStrokeEntity
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.dp
import com.prinetro.fununialibrary.data.PdfTextEntity
import com.prinetro.fununialibrary.trackHold
import kotlin.jvm.internal.Ref

internal class PdfPageItemPointerHandler(
    private val highlightMode: Boolean,
    private val drawMode: Boolean,
    private val ruleMode: Boolean,
    private val highlightsNow: State<List<HighlightEntity>>,
    private val movingBox: MutableState<HighlightEntity?>,
    private val boxHold: MutableState<HighlightEntity?>,
    private val strokesNow: State<List<InkStrokeEntity>>,
    private val movingInk: MutableState<InkStrokeEntity?>,
    private val inkHold: MutableState<InkStrokeEntity?>,
    private val pickedMark: MutableState<PickedMark?>,
    private val density: Density,
    private val moveHighlightNow: State<(Long, Float, Float, Float, Float) -> Unit>,
    private val moveStrokeNow: State<(Long, String, Float) -> Unit>,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke(): Unit {
        // With every mode off the handler returns at once and installs no gesture loop, so touches
        // pass through untouched.
        if (highlightMode || drawMode || ruleMode) {
            val inkEdit = drawMode || ruleMode
            awaitEachGesture {
                pdfPageGestures(
                    highlightMode, inkEdit, highlightsNow, movingBox,
                    boxHold, strokesNow, drawMode, ruleMode, movingInk, inkHold, pickedMark,
                    this@PdfPageItemPointerHandler.density, moveHighlightNow, moveStrokeNow,
                )
            }
        }
    }

}

internal class PdfPageTextPointerHandler(
    private val textMode: Boolean,
    private val density: Density,
    private val textEdit: MutableState<InlineTextEdit?>,
    private val textsNow: State<List<PdfTextEntity>>,
    private val textBounds: MutableState<Map<Long, Rect>>,
    private val movingTextId: MutableState<Long?>,
    private val movingTextX: MutableFloatState,
    private val movingTextY: MutableFloatState,
    private val textHold: MutableState<Map<Long, Offset>>,
    private val moveTextNow: State<(Long, Float, Float) -> Unit>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        if (!textMode) return@invoke
        // Touches up to 12 dp outside a text's bounds still hit it, for example 24 px at density
        // 2.
        val pad = with(density) { 12.dp.toPx() }
        awaitEachGesture {
            val down = awaitFirstDown()
            // While an inline edit is open the down is left unconsumed and the gesture is ignored.
            if (textEdit.value != null) return@awaitEachGesture
            // Clamped to 1 so the divisions by w and h below never divide by zero on an unmeasured
            // layout.
            val w = size.width.toFloat().coerceAtLeast(1f)
            val h = size.height.toFloat().coerceAtLeast(1f)
            val s = textsNow.value
            val b = textBounds.value
            // Topmost text whose padded bounds contain the touch point
            val hit = s.asReversed().firstOrNull { t ->
                val r = b[t.id] ?: return@firstOrNull false
                down.position.x >= r.left - pad && down.position.x <= r.right + pad &&
                    down.position.y >= r.top - pad && down.position.y <= r.bottom + pad
            } ?: return@awaitEachGesture
            // Consumed only after a hit, so touches beside every text stay free for other
            // handlers.
            down.consume()
            val start = down.position
            val basePos = textAnchor(movingTextId, movingTextX, movingTextY, textHold, hit)
            val baseX = basePos.x
            val baseY = basePos.y
            val touchSlop = viewConfiguration.touchSlop
            val released = Ref.BooleanRef()
            val movedRef = Ref.BooleanRef()
            // The hold is tracked for at most the long-press timeout, and the flags it leaves
            // decide between tap and drag below.
            withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
                trackHold(down, start, released, movedRef)
            }
            fun openEditor() {
                val anchor = textAnchor(movingTextId, movingTextX, movingTextY, textHold, hit)
                textEdit.value = InlineTextEdit(
                    hit.id, anchor.x, anchor.y, w, hit.text, hit.font, hit.size,
                    hit.color, hit.opacity, hit.boxWidth,
                )
            }
            // A quick tap waits for a second tap to open the editor; anything else drags the text
            val isSingleTap = released.element && !movedRef.element
            if (!isSingleTap) {
                movingTextId.value = hit.id
                movingTextX.floatValue = baseX
                movingTextY.floatValue = baseY
                val pointerId = down.id
                drag(pointerId) { change ->
                    change.consume()
                    val dx = change.position.x - start.x
                    val dy = change.position.y - start.y
                    // Once the finger is farther than the touch slop from start, the gesture
                    // counts as a move and is committed after the drag ends.
                    if (dx * dx + dy * dy > touchSlop * touchSlop) movedRef.element = true
                    // Movement becomes a page fraction clamped to 0..1: with w = 1000 px, dx = 250
                    // px and baseX = 0.2, the text moves to 0.45.
                    movingTextX.floatValue = (baseX + dx / w).coerceIn(0f, 1f)
                    movingTextY.floatValue = (baseY + dy / h).coerceIn(0f, 1f)
                }
            } else {
                // The second tap must come down within the double-tap timeout, counted from here;
                // otherwise the gesture ends with nothing opened.
                val second = withTimeoutOrNull(viewConfiguration.doubleTapTimeoutMillis) {
                    awaitFirstDown()
                } ?: return@awaitEachGesture
                // Bounds are read again instead of reusing b, and the same padded test as the
                // first hit is applied.
                val r2 = textBounds.value[hit.id]
                val nearSame = r2 != null &&
                    second.position.x >= r2.left - pad && second.position.x <= r2.right + pad &&
                    second.position.y >= r2.top - pad && second.position.y <= r2.bottom + pad
                if (!nearSame) return@awaitEachGesture
                second.consume()
                openEditor()
                // Every change of the second pointer is consumed until it lifts or vanishes, so
                // its release does not reach other handlers after the editor opens.
                while (true) {
                    val ev = awaitPointerEvent()
                    val mine = ev.changes.find { it.id == second.id } ?: break
                    mine.consume()
                    if (!mine.pressed) break
                }
                return@awaitEachGesture
            }
            // Only a real move is saved: textHold keeps the new fractional position under the
            // text's id, replacing any earlier entry, and moveTextNow gets the same values.
            if (movedRef.element) {
                textHold.value = textHold.value + (hit.id to Offset(movingTextX.floatValue, movingTextY.floatValue))
                moveTextNow.value(hit.id, movingTextX.floatValue, movingTextY.floatValue)
            }
            // Clears the drag marker on both the moved and the unmoved path; the double-tap path
            // returns before here and never sets it.
            movingTextId.value = null
        }
    }
}
