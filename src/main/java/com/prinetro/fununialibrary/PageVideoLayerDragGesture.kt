/*
 * Handles one pointer gesture over a layer of video clips whose positions are stored as fractions
 * of the layer size. A tap on empty space reports a spot through onSpot. A tap on a clip opens it
 * for editing through editId and onEdit. A long press on an unlocked clip drags it: the live
 * position is written to dragId, dragX and dragY so drawing and hit testing follow it, and the
 * final spot goes to onMove.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

internal suspend fun AwaitPointerEventScope.pageVideoLayerDragGesture(
    density: Density,
    clips: List<PageVideo.Clip>,
    onSpot: (Float, Float) -> Unit,
    onMove: (Long, Float, Float) -> Unit,
    onEdit: (Float, Float) -> Unit,
    dragId: MutableState<Long>,
    dragX: MutableState<Float>,
    dragY: MutableState<Float>,
    editId: MutableState<Long>
) {
    val down = awaitFirstDown()
    // Coerced to at least one pixel so the fraction divisions below never divide by zero.
    val width = size.width.toFloat().coerceAtLeast(1f)
    val height = size.height.toFloat().coerceAtLeast(1f)
    val radius = with(density) { 24.dp.toPx() }
    // Searches from the end of the list so the clip drawn last, on top, wins where hit circles
    // overlap; the shown position is used so a clip mid-drag is hit where it appears.
    val top = clips.asReversed().firstOrNull {
        val shown = pageVideoLayerShown(dragId, dragX, dragY, it)
        val center = Offset(shown.x * width, shown.y * height)
        (center - down.position).getDistance() <= radius
    }
    if (top == null) {
        val start = down.position
        var moved = false
        drag(down.id) { pointer ->
            pointer.consume()
            if ((pointer.position - start).getDistance() > viewConfiguration.touchSlop) moved = true
        }
        // Only a press that stays within touch slop counts as a spot; a tap at x 10 on a 1000 px
        // layer gives 0.01, clamped to 0.04.
        if (!moved) {
            val x = (start.x / width).coerceIn(0.04f, 0.96f)
            val y = (start.y / height).coerceIn(0.04f, 0.96f)
            onSpot(x, y)
        }
        return
    }
    val start = down.position
    var moved = false
    var released = false
    // Ends early when the pointer is released or leaves the touch slop; null means it was held down.
    val held = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
        while (true) {
            val event = awaitPointerEvent()
            val pointer = event.changes.firstOrNull { it.id == down.id }
            if (pointer == null || !pointer.pressed) {
                released = true
                break
            }
            if ((pointer.position - start).getDistance() > viewConfiguration.touchSlop) {
                moved = true
                break
            }
        }
    }
    // The timeout block returns Unit only when it breaks, so held is non-null exactly when the
    // pointer was released or moved before the long-press timeout.
    if (held != null || released || moved) {
        // A quick move off a clip does nothing; the rest of the gesture is consumed until release.
        if (moved) {
            while (true) {
                val event = awaitPointerEvent()
                val pointer = event.changes.firstOrNull { it.id == down.id } ?: break
                pointer.consume()
                if (!pointer.pressed) break
            }
            return
        }
        if (top.locked) {
            editId.value = top.id
            onEdit(top.x, top.y)
        } else {
            // A second press within the double-tap timeout is awaited and consumed; editing opens
            // whether or not it comes.
            val next = withTimeoutOrNull(viewConfiguration.doubleTapTimeoutMillis) {
                awaitFirstDown()
            }
            next?.consume()
            editId.value = top.id
            onEdit(top.x, top.y)
        }
        return
    }
    // A long press on a locked clip does nothing.
    if (top.locked) return
    val startX = top.x
    val startY = top.y
    var nextX = startX
    var nextY = startY
    var drag = false
    fun updateDrag(pointer: PointerInputChange) {
        pointer.consume()
        if ((pointer.position - start).getDistance() > viewConfiguration.touchSlop) drag = true
        // The clip's start plus the pointer offset as a fraction: startX 0.5 moved 100 px on a
        // 1000 px layer gives 0.6, clamped to 0.04–0.96.
        nextX = (startX + (pointer.position.x - start.x) / width).coerceIn(0.04f, 0.96f)
        nextY = (startY + (pointer.position.y - start.y) / height).coerceIn(0.04f, 0.96f)
        dragX.value = nextX
        dragY.value = nextY
    }
    var active = true
    dragId.value = top.id
    dragX.value = startX
    dragY.value = startY
    while (active) {
        val event = awaitPointerEvent()
        val pointer = event.changes.firstOrNull { it.id == down.id }
        if (pointer == null) {
            active = false
        } else {
            updateDrag(pointer)
            // The loop ends when the pointer lifts or is missing from the event.
            active = pointer.pressed
        }
    }
    // Clearing the drag id stops pageVideoLayerShown from using the drag position; onMove fires
    // only if the pointer passed touch slop.
    dragId.value = 0L
    if (drag) onMove(top.id, nextX, nextY)
}

/** Shown position of a clip: the clip being dragged follows the drag. */
private fun pageVideoLayerShown(
    dragId: MutableState<Long>,
    dragX: MutableState<Float>,
    dragY: MutableState<Float>,
    clip: PageVideo.Clip,
): Offset = if (dragId.value == clip.id) Offset(dragX.value, dragY.value) else Offset(clip.x, clip.y)
