/*
 * Same wait as awaitDragOrRelease for one pointer, setting released or moved, but each pressed
 * change is consumed, including the one that crosses the slop.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

internal suspend fun AwaitPointerEventScope.awaitDragOrReleaseConsuming(
    down: PointerInputChange,
    origin: Offset,
    slop: Float,
    released: Ref.BooleanRef,
    moved: Ref.BooleanRef,
) {
    while (true) {
        val event = awaitPointerEvent()
        val change = event.changes.firstOrNull { it.id == down.id }
        // The lifting change itself is left unconsumed, as is a pointer missing from the event.
        if (change == null || !change.pressed) {
            released.element = true
            break
        }
        change.consume()
        if ((change.position - origin).getDistance() > slop) {
            moved.element = true
            break
        }
    }
}
