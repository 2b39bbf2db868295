/*
 * Turns each note-mode touch gesture into ruled ink strokes. On press, it first checks whether the
 * touch lands on a resize handle or the ✕ of the picked ruled ink; if so, it ignores the gesture.
 * Otherwise it samples the finger path during the drag and publishes a live preview through
 * livePointsState and liveExtraState. On lift, it clears that preview and hands each polyline from
 * ruleLines to the current addStroke callback. All settings (method, thickness, colour, opacity)
 * are read from the *NowState holders at use time, so changes made mid-gesture take effect.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.prinetro.fununialibrary.data.HighlightEntity
import com.prinetro.fununialibrary.data.InkStrokeEntity

/**
 * Pointer input handler for note mode.
 *
 * Takes the state it used to reference from outside (pickedMark, highlights, inkStrokes, movingBox, …) as is.
 */
internal class PdfPointerInputHandler(
    private val density: Density,
    private val pickedMarkState: MutableState<PickedMark?>,
    private val inkStrokes: List<InkStrokeEntity>,
    private val highlightsNowState: State<List<HighlightEntity>>,
    private val movingBoxState: MutableState<HighlightEntity?>,
    private val boxHoldState: MutableState<HighlightEntity?>,
    private val strokesNowState: State<List<InkStrokeEntity>>,
    private val movingInkState: MutableState<InkStrokeEntity?>,
    private val inkHoldState: MutableState<InkStrokeEntity?>,
    private val livePointsState: MutableState<List<Offset>>,
    private val liveExtraState: MutableState<List<Offset>>,
    private val ruleMethodNowState: State<String>,
    private val ruleThicknessNowState: State<Float>,
    private val addStrokeNowState: State<(String, Int, Float, Float, String) -> Unit>,
    private val ruleColorNowState: State<Int>,
    private val ruleOpacityNowState: State<Float>,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            val down = awaitFirstDown()
            // Width and height are floored at 1 px, so an unmeasured zero-size area is never
            // passed on as 0.
            val w = size.width.toFloat().coerceAtLeast(1f)
            val h = size.height.toFloat().coerceAtLeast(1f)
            // Whether the picked mark is ruled (rule) ink
            val isRuledPick = (pickedMarkState.value as? PickedMark.Ink)?.let { m ->
                inkStrokes.firstOrNull { it.id == m.id }?.let { isRuleInk(it) }
            } == true

            // Pressing a resize handle or the ✕ of the picked ruled ink draws no line.
            if (isRuledPick &&
                (hitsInkResize(this@PdfPointerInputHandler.density, highlightsNowState.value, movingBoxState.value, boxHoldState.value, strokesNowState.value, movingInkState.value, inkHoldState.value, down.position, pickedMarkState.value, w, h) ||
                    hitsMarkCross(this@PdfPointerInputHandler.density, highlightsNowState.value, movingBoxState.value, boxHoldState.value, strokesNowState.value, movingInkState.value, inkHoldState.value, down.position, pickedMarkState.value, w, h))
            ) return@awaitEachGesture

            // raw holds only the sampled points, while latest always tracks the finger, including
            // moves too small to be sampled.
            val raw = mutableListOf(down.position)
            var latest = down.position
            livePointsState.value = listOf(down.position)
            liveExtraState.value = emptyList()
            drag(down.id) { ch ->
                ch.consume()
                latest = ch.position
                // A point is kept only if it is at least 2 px from the last kept one, up to 2000
                // points. For example, with a last kept point at (10,10), a move to (11,11) (≈1.41
                // px away) is skipped, but (12,10) is kept.
                if ((latest - raw.last()).getDistance() >= 2f && raw.size < 2000) raw.add(latest)
                // Size is re-read on each move, so a layout change during the drag is used by the
                // preview.
                val cw = size.width.toFloat().coerceAtLeast(1f)
                val chh = size.height.toFloat().coerceAtLeast(1f)
                // The unsampled latest position is appended so the preview reaches the finger;
                // toList gives the state a copy rather than the mutable list.
                val prefix = if (raw.last() == latest) raw.toList() else raw + latest
                if (ruleMethodNowState.value == "smooth") {
                    livePointsState.value = prefix
                    liveExtraState.value = emptyList()
                } else {
                    // For methods other than "smooth", the preview shows the main points from
                    // rulePreview plus its extra points.
                    val (svc, extra) = rulePreview(ruleMethodNowState.value, prefix, cw, chh)
                    livePointsState.value = svc
                    liveExtraState.value = extra
                }
            }
            // The lift position is added so the saved line ends where the finger left, still
            // within the 2000 cap.
            if (raw.last() != latest && raw.size < 2000) raw.add(latest)
            livePointsState.value = emptyList()
            liveExtraState.value = emptyList()

            // Commit the note pen: save one stroke per corrected polyline.
            val cw = size.width.toFloat().coerceAtLeast(1f)
            val chh = size.height.toFloat().coerceAtLeast(1f)
            val penWPx = with(density) { ruleThicknessNowState.value.dp.toPx() }
            // Pen width is stored as a fraction of view width. For example, 3 dp at density 2 is 6
            // px, and on a 1000 px width that gives 0.006; on a 20 px width it would be 0.3,
            // clamped to 0.12.
            val frac = (penWPx / cw).coerceIn(0.0015f, 0.12f)
            val finalStrokes = ruleLines(ruleMethodNowState.value, raw, cw, chh)
            // Each polyline becomes its own "rule" stroke, with opacity clamped to 0.15..1, so
            // 0.05 is saved as 0.15.
            finalStrokes.forEach { poly ->
                addStrokeNowState.value(
                    "rule",
                    ruleColorNowState.value,
                    frac,
                    ruleOpacityNowState.value.coerceIn(0.15f, 1f),
                    encodeRulePoints(poly)
                )
            }
        }
    }
}
