/*
 * Handles one touch gesture on a page of pins placed at fractions of its size. A still tap on
 * empty space reports a spot, a still release on a pin before the long-press timeout edits it, and
 * a still hold past the timeout on an unlocked pin drags it. While dragging, the shared dragId,
 * dragX and dragY hold the live position that pageLinkPinShownPosition draws from.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

internal suspend fun AwaitPointerEventScope.awaitPageLinkGesture(
    density: Density,
    pins: List<PageLink.Pin>,
    onSpot: (Float, Float) -> Unit,
    onMove: (Long, Float, Float) -> Unit,
    onEdit: (Long) -> Unit,
    dragId: MutableLongState,
    dragX: MutableState<Float>,
    dragY: MutableState<Float>,
) {
    val down = awaitFirstDown()
    // Clamping to at least 1 px keeps the fraction divisions below from dividing by zero.
    val w = size.width.toFloat().coerceAtLeast(1f)
    val h = size.height.toFloat().coerceAtLeast(1f)
    val reach = with(density) { 24.dp.toPx() }
    // Topmost pin (last drawn) within reach of the touch wins.
    val hitPin = pins.asReversed().firstOrNull { pin ->
        val shown = pageLinkPinShownPosition(dragId, dragX, dragY, pin)
        // Pins are stored as fractions, so they are scaled back to pixels to compare with the
        // touch.
        val p = Offset(shown.x * w, shown.y * h)
        (p - down.position).getDistance() <= reach
    }
    if (hitPin == null) {
        val originSpot = down.position
        var movedSpot = false
        while (true) {
            val event = awaitPointerEvent()
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            change.consume()
            if ((change.position - originSpot).getDistance() > viewConfiguration.touchSlop) movedSpot = true
            if (!change.pressed) break
        }
        if (!movedSpot) {
            // For example, a tap at x 10 on a 500 px page gives 0.02, which is clamped to 0.04.
            onSpot((originSpot.x / w).coerceIn(0.04f, 0.96f), (originSpot.y / h).coerceIn(0.04f, 0.96f))
        }
        return
    }
    val origin = down.position
    var moved = false
    var released = false
    // The block returns Unit if it ends before the timeout, whether by release or by losing the
    // pointer, and null only on timeout.
    val held = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
        while (true) {
            val event = awaitPointerEvent()
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            change.consume()
            if ((change.position - origin).getDistance() > viewConfiguration.touchSlop) moved = true
            if (!change.pressed) {
                released = true
                return@withTimeoutOrNull Unit
            }
        }
    }
    // A still release before the long-press timeout edits the pin; holding still past it starts a drag.
    when {
        // Movement, or any end before the timeout, rules out a drag, and only a release that
        // stayed still edits.
        held != null || released || moved -> {
            if (moved || !released) return
            onEdit(hitPin.id)
            return
        }
        hitPin.locked -> return
    }
    val startX = hitPin.x
    val startY = hitPin.y
    var outX = startX
    var outY = startY
    var dragged = false
    dragId.longValue = hitPin.id
    dragX.value = startX
    dragY.value = startY
    while (true) {
        val event = awaitPointerEvent()
        val change = event.changes.firstOrNull { it.id == down.id } ?: break
        change.consume()
        if ((change.position - origin).getDistance() > viewConfiguration.touchSlop) dragged = true
        // The new fraction is the start plus the pixel offset over the size, so start 0.5 moved
        // 100 px on 500 px gives 0.7.
        outX = ((change.position.x - origin.x) / w + startX).coerceIn(0.04f, 0.96f)
        outY = ((change.position.y - origin.y) / h + startY).coerceIn(0.04f, 0.96f)
        dragX.value = outX
        dragY.value = outY
        if (!change.pressed) break
    }
    // Resetting to 0 draws the pin at its stored place again, and onMove fires only past touch
    // slop.
    dragId.longValue = 0L
    if (dragged) onMove(hitPin.id, outX, outY)
}

/** Where [pin] is drawn now: at the drag position while it is the pin being dragged, else where it is kept. */
internal fun pageLinkPinShownPosition(
    dragId: MutableLongState,
    dragX: MutableState<Float>,
    dragY: MutableState<Float>,
    pin: PageLink.Pin,
): Offset = if (dragId.longValue == pin.id) Offset(dragX.value, dragY.value) else Offset(pin.x, pin.y)
