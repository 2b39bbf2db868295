package com.prinetro.fununialibrary

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

/** Follows the pressed pointer until it is lifted or moves farther than the touch slop from its origin. */
private suspend fun AwaitPointerEventScope.holdWatch(
    down: PointerInputChange,
    origin: Offset,
    released: Ref.BooleanRef,
    moved: Ref.BooleanRef,
) {
    while (true) {
        val event = awaitPointerEvent()
        val change = event.changes.firstOrNull { it.id == down.id }
        // A pointer that vanished or was lifted counts as released.
        if (change == null || !change.pressed) { released.element = true; return }
        change.consume()
        // Distance is measured from the origin, so slow drift past the slop also counts as a move.
        if ((change.position - origin).getDistance() > viewConfiguration.touchSlop) {
            moved.element = true
            return
        }
    }
}
