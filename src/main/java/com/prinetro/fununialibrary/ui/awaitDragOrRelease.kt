/*
 * Waits on the pointer of down until it lifts or moves farther than slop from origin, setting
 * released or moved and returning right after.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

internal suspend fun AwaitPointerEventScope.awaitDragOrRelease(
    down: PointerInputChange,
    origin: Offset,
    slop: Float,
    released: Ref.BooleanRef,
    moved: Ref.BooleanRef,
) {
    while (true) {
        val event = awaitPointerEvent()
        val change = event.changes.firstOrNull { it.id == down.id }
        // A pointer missing from the event counts as released too; no change is consumed here.
        if (change == null || !change.pressed) {
            released.element = true
            break
        }
        if ((change.position - origin).getDistance() > slop) {
            moved.element = true
            break
        }
    }
}
