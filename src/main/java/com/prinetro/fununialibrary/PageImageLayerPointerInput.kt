/*
 * Sorts each pointer gesture on a canvas of image clips into a tap on empty space, a tap, a double
 * tap, or a long-press drag on a clip, reporting positions as fractions of the canvas size. On
 * each first down, the handler looks for a clip within 24dp, measured from its shown position, so
 * a clip being dragged is hit where it is drawn. A hit clip is dragged only after the pointer is
 * held still past the long-press timeout. During that drag the handler writes dragId, dragX and
 * dragY on every event and clears dragId on release.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

/**
 * One unified gesture over the whole canvas:
 * - tap on an empty spot → onSpot with the relative position
 * - tap on an image → open (onOpen)
 * - press and drag an image → move (onMove)
 * - double tap on an image → onPick
 */
internal class PageImageLayerPointerInput(
    private val density: Density,
    private val clips: List<PageImage.Clip>,
    private val onSpot: (cx: Float, cy: Float) -> Unit,
    private val onMove: (imageId: Long, cx: Float, cy: Float) -> Unit,
    private val onPick: (imageId: Long) -> Unit,
    private val onOpen: (imageId: Long) -> Unit,
    private val dragId: MutableState<Long>,
    private val dragX: MutableState<Float>,
    private val dragY: MutableState<Float>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = awaitEachGesture {
        val down = awaitFirstDown()
        // Clamping to 1 keeps the fraction divisions below finite when the layout has zero size.
        val w = size.width.toFloat().coerceAtLeast(1f)
        val h = size.height.toFloat().coerceAtLeast(1f)
        val touchPx = with(density) { 24.dp.toPx() }

        // The list is searched from its end, so when clips overlap the last matching one in the
        // list wins.
        val hit = clips.asReversed().firstOrNull { clip ->
            val shown = shown(dragId, dragX, dragY, clip)
            val p = Offset(shown.x * w, shown.y * h)
            (p - down.position).getDistance() <= touchPx
        }

        if (hit != null) {
            val downPos = down.position
            var moved = false
            var released = false
            val holdTimeoutMs = viewConfiguration.longPressTimeoutMillis
            // The result is null only if the long-press timeout expires. Any break out of the loop
            // gives a non-null Unit.
            val holdResult = withTimeoutOrNull(holdTimeoutMs) {
                while (true) {
                    val event = awaitPointerEvent()
                    // If the pointer's change is missing, the loop breaks without setting moved,
                    // so that case is treated like a release.
                    val ch = event.changes.firstOrNull { it.id == down.id } ?: break
                    if ((ch.position - downPos).getDistance() > viewConfiguration.touchSlop) {
                        moved = true
                        break
                    }
                    if (!ch.pressed) {
                        released = true
                        break
                    }
                }
            }
            // For example, a lift after 100 ms with a 500 ms long-press timeout sets released and
            // leads to waiting for a second tap.
            val couldBeDoubleTap = (holdResult != null || released) && !moved
            if (couldBeDoubleTap) {
                val secondTimeoutMs = viewConfiguration.doubleTapTimeoutMillis
                val second = withTimeoutOrNull(secondTimeoutMs) { awaitFirstDown(requireUnconsumed = false) }
                if (second != null) {
                    // The second tap is checked against the clip's stored x and y, not its dragged
                    // position.
                    val secondInside = (Offset(hit.x * w, hit.y * h) - second.position).getDistance() <= touchPx
                    if (secondInside) {
                        second.consume()
                        onPick(hit.id)
                        while (true) {
                            val event = awaitPointerEvent()
                            val ch = event.changes.firstOrNull { it.id == second.id } ?: break
                            ch.consume()
                            if (!ch.pressed) break
                        }
                        return@awaitEachGesture
                    }
                }
                // This covers no second down within the timeout and a second down farther than
                // touchPx from the clip.
                onOpen(hit.id)
                return@awaitEachGesture
            }
            // A move past touch slop before the timeout is consumed until the pointer lifts, and
            // no callback is made.
            if (moved) {
                while (true) {
                    val event = awaitPointerEvent()
                    val ch = event.changes.firstOrNull { it.id == down.id } ?: break
                    ch.consume()
                    if (!ch.pressed) break
                }
                return@awaitEachGesture
            }

            val baseX = hit.x
            val baseY = hit.y
            var lastX = hit.x
            var lastY = hit.y
            var dragged = false
            dragId.value = hit.id
            dragX.value = hit.x
            dragY.value = hit.y
            while (true) {
                val event = awaitPointerEvent()
                val ch = event.changes.firstOrNull { it.id == down.id } ?: break
                ch.consume()
                if ((ch.position - downPos).getDistance() > viewConfiguration.touchSlop) {
                    dragged = true
                }
                // For example, baseX 0.5 and a 100 px move on a 400 px width give 0.75. A 300 px
                // move gives 1.25, which is clamped to 0.96.
                lastX = (baseX + (ch.position.x - downPos.x) / w).coerceIn(0.04f, 0.96f)
                lastY = (baseY + (ch.position.y - downPos.y) / h).coerceIn(0.04f, 0.96f)
                dragX.value = lastX
                dragY.value = lastY
                if (!ch.pressed) break
            }
            // With dragId at 0L, shown() uses each clip's stored position unless a clip's own id
            // is 0.
            dragId.value = 0L
            // A long press that never leaves touch slop updates the shown position but reports no
            // move.
            if (dragged) onMove(hit.id, lastX, lastY)
            return@awaitEachGesture
        }

        val downPos = down.position
        var moved = false
        // drag consumes every change until the pointer lifts or is cancelled, so moved records
        // whether it ever left touch slop.
        drag(down.id) { change ->
            change.consume()
            if ((change.position - downPos).getDistance() > viewConfiguration.touchSlop) {
                moved = true
            }
        }
        if (!moved) {
            // For example, a tap at x = 10 on a 400 px width gives 0.025, which is clamped to
            // 0.04.
            onSpot(
                (downPos.x / w).coerceIn(0.04f, 0.96f),
                (downPos.y / h).coerceIn(0.04f, 0.96f),
            )
        }
    }
}

/** Shown position of a clip; the clip being dragged takes its position from the drag. */
private fun shown(
    dragId: MutableState<Long>,
    dragX: MutableState<Float>,
    dragY: MutableState<Float>,
    clip: PageImage.Clip,
): Offset =
    if (dragId.value == clip.id) Offset(dragX.value, dragY.value) else Offset(clip.x, clip.y)
