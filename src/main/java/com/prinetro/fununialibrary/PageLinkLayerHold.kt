package com.prinetro.fununialibrary

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

// Follows the held pointer until it is lifted or gone (released) or moves past
// the touch slop (moved), consuming its changes meanwhile.
suspend fun AwaitPointerEventScope.trackHold(
    down: PointerInputChange,
    origin: Offset,
    released: Ref.BooleanRef,
    moved: Ref.BooleanRef
) {
    while (true) {
        val ev = awaitPointerEvent()
        val ch = ev.changes.firstOrNull { it.id == down.id }
        // A missing or lifted pointer counts as a release. Each call sets at most one of released
        // or moved.
        if (ch == null || !ch.pressed) {
            released.element = true
            break
        }
        // Consumed, so other handlers ignore this pointer while the hold lasts.
        ch.consume()
        if ((ch.position - origin).getDistance() > viewConfiguration.touchSlop) {
            moved.element = true
            break
        }
    }
}
