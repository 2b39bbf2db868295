package com.prinetro.fununialibrary

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * Clip positions are fractions of the layout size, so a stored x of 0.5 sits at mid-width.
 */
internal fun pageAudioGesture(
    density: androidx.compose.ui.unit.Density,
    clips: List<PageAudio.Clip>,
    onSpot: (Float, Float) -> Unit,
    onMove: (Long, Float, Float) -> Unit,
    onOpen: (Long) -> Unit,
    onPick: (Long) -> Unit,
    dragId: androidx.compose.runtime.MutableLongState,
    dragX: androidx.compose.runtime.MutableState<Float>,
    dragY: androidx.compose.runtime.MutableState<Float>,
): suspend androidx.compose.ui.input.pointer.AwaitPointerEventScope.() -> Unit = {
    val down = awaitFirstDown()
    val w = size.width.toFloat().coerceAtLeast(1f)
    val h = size.height.toFloat().coerceAtLeast(1f)
    val reach = with(density) { 24.dp.toPx() }
    val hit = clips.asReversed().firstOrNull { clip ->
        val s = shownOffset(dragId, dragX, dragY, clip)
        ((Offset(s.x * w, s.y * h) - down.position).getDistance() <= reach)
    }
    if (hit == null) {
        val origin = down.position
        var moved = false
        drag(down.id) { change ->
            change.consume()
            if ((change.position - origin).getDistance() > viewConfiguration.touchSlop) moved = true
        }
        // Only a tap that stayed within touch slop reports a spot. Clamped, so a tap at x=0 gives
        // 0.04.
        if (!moved) onSpot(
            (origin.x / w).coerceIn(0.04f, 0.96f),
            (origin.y / h).coerceIn(0.04f, 0.96f)
        )
    } else {
        val origin = down.position
        var moved = false
        var released = false
        // Within the long-press window, note whether the pointer slid away or lifted first.
        val held = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
            while (!released && !moved) {
                val event = awaitPointerEvent()
                val pressed = event.changes.firstOrNull { it.id == down.id } ?: break
                if ((pressed.position - origin).getDistance() > viewConfiguration.touchSlop) moved = true
                else if (!pressed.pressed) released = true
            }
        }
        // A null result means the timeout ran out with the pointer still down and unmoved: a long
        // press.
        if (held == null && !released && !moved) {
            if (hit.locked) {
                // A long press on a locked clip swallows the rest of the gesture without moving
                // it.
                while (true) {
                    val event = awaitPointerEvent()
                    val pressed =
                        event.changes.firstOrNull { it.id == down.id } ?: break
                    pressed.consume()
                    if (!pressed.pressed) break
                }
            } else {
                val baseX = hit.x
                val baseY = hit.y
                var lastX = baseX
                var lastY = baseY
                var dragged = false
                dragId.longValue = hit.id
                dragX.value = baseX
                dragY.value = baseY
                while (true) {
                    val event = awaitPointerEvent()
                    val pressed =
                        event.changes.firstOrNull { it.id == down.id } ?: break
                    pressed.consume()
                    if ((pressed.position - origin).getDistance() >
                        viewConfiguration.touchSlop
                    ) dragged = true
                    // Pixel movement is turned into fractions, e.g. base 0.5 plus 100px on a
                    // 1000px width gives 0.6.
                    lastX = (baseX + (pressed.position.x - origin.x) / w).coerceIn(0.04f, 0.96f)
                    lastY = (baseY + (pressed.position.y - origin.y) / h).coerceIn(0.04f, 0.96f)
                    dragX.value = lastX
                    dragY.value = lastY
                    if (!pressed.pressed) break
                }
                // Zero clears the live drag shown by shownOffset.
                dragId.longValue = 0L
                // A long press released without passing slop leaves the clip where it was.
                if (dragged) onMove(hit.id, lastX, lastY)
            }
        } else {
            if (moved) {
                while (true) {
                    val event = awaitPointerEvent()
                    val pressed =
                        event.changes.firstOrNull { it.id == down.id } ?: break
                    pressed.consume()
                    if (!pressed.pressed) break
                }
            } else if (hit.locked) {
                onOpen(hit.id)
            } else {
                // A second down near the clip within the double-tap window picks it; otherwise the
                // first tap opens it.
                val second =
                    withTimeoutOrNull(viewConfiguration.doubleTapTimeoutMillis) {
                        awaitFirstDown()
                    }
                if (second == null ||
                    (Offset(hit.x * w, hit.y * h) - second.position).getDistance() > reach
                ) {
                    onOpen(hit.id)
                } else {
                    second.consume()
                    onPick(hit.id)
                    while (true) {
                        val event = awaitPointerEvent()
                        val pressed =
                            event.changes.firstOrNull { it.id == second.id } ?: break
                        pressed.consume()
                        if (!pressed.pressed) break
                    }
                }
            }
        }
    }
}
