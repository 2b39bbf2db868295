package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.prinetro.fununialibrary.data.InkStrokeEntity

// Ink drawing gesture for one page. Reads its inputs through State objects.
class PdfPageInkGesture(
    private val density: Density,
    private val strokesNow: State<List<InkStrokeEntity>>,
    private val movingInk: MutableState<InkStrokeEntity?>,
    private val inkHold: MutableState<InkStrokeEntity?>,
    private val livePoints: MutableState<List<Offset>>,
    private val thicknessNow: State<Float>,
    private val addStrokeNow: State<(String, Int, Float, Float, String) -> Unit>,
    private val toolNow: State<String>,
    private val colorNow: State<Int>,
    private val opacityNow: State<Float>,
) {
    suspend operator fun invoke(scope: PointerInputScope) {
        scope.awaitEachGesture {
            val down = awaitFirstDown()
            // Clamped to at least 1 so the normalizing divisions below never divide by zero.
            val w = size.width.toFloat().coerceAtLeast(1f)
            val h = size.height.toFloat().coerceAtLeast(1f)
            // Whether the gesture started on an existing stroke; rule ink is
            // excluded from the hit test.
            val currentStrokes = strokesNow.value
            val onInk = currentStrokes.any { s -> !isRuleInk(s) && hitStroke(down.position, shownInk(movingInk, inkHold, s), w, h) }
            var points = mutableListOf(down.position)
            var last = down.position
            // Show the stroke live while the finger is down.
            livePoints.value = points.toList()
            // Samples are taken at least 2px apart, up to 2000 points.
            drag(down.id) { change ->
                change.consume()
                last = change.position
                // Distance is measured from the last kept point, not the previous event, so slow
                // drags still build up points.
                if ((last - points.last()).getDistance() >= 2f && points.size < 2000) {
                    points.add(last); livePoints.value = points.toList()
                }
            }
            // Moves closer than 2 px to the last kept point are skipped during the drag, so the
            // release position may not be stored yet. It is added here unless the cap has been
            // reached.
            if (points.last() != last && points.size < 2000) points.add(last)
            livePoints.value = emptyList()

            // A plain tap on existing ink adds no stroke; decided by distance.
            if (onInk && (last - down.position).getDistance() <= viewConfiguration.touchSlop &&
                points.all { (it - down.position).getDistance() <= viewConfiguration.touchSlop }) return@awaitEachGesture

            // Normalize to 0..1 and store as "x,y;x,y;..."
            val raw = points.joinToString(";") { p ->
                        val nx = (p.x / w).coerceIn(0f, 1f); val ny = (p.y / h).coerceIn(0f, 1f); "$nx,$ny"
                    }
            // Stroke width as a fraction of the page width.
            val wPx = with(density) { thicknessNow.value.dp.toPx() }
            // Example: 4 dp at density 2.5 is 10 px, and on a 1000 px wide page that gives 0.01.
            // The result is kept within 0.0015..0.12.
            val thick = (wPx / w).coerceIn(0.0015f, 0.12f)
            // Opacity is never stored below 0.15.
            addStrokeNow.value.invoke(toolNow.value, colorNow.value, thick, opacityNow.value.coerceIn(0.15f, 1f), raw)
        }
    }
}
