/*
 * Suspends in a pointer-input scope, following the pointer that went down by its id until it lifts
 * or drifts past touch slop from origin, and sets exactly one of the two flags before returning.
 */
package com.prinetro.fununialibrary

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

/** Hold after the second tap until release or drift beyond touch slop. */
private suspend fun AwaitPointerEventScope.holdUntilReleasedOrMoved(
    released: Ref.BooleanRef,
    origin: Offset,
    moved: Ref.BooleanRef,
    down: PointerInputChange
) {
    while (true) {
        val ev = awaitPointerEvent()
        val ch = ev.changes.firstOrNull { it.id == down.id }
        // A pointer that is missing from the event counts as released, the same as one that
        // lifted.
        if (ch == null || !ch.pressed) {
            released.element = true
            return
        }
        ch.consume()
        // The distance is measured from origin, not from the previous event, so slow drift also
        // ends the hold.
        if ((ch.position - origin).getDistance() > viewConfiguration.touchSlop) {
            moved.element = true
            return
        }
    }
}
