package com.prinetro.fununialibrary.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.jvm.internal.Ref

/**
 * Follows the pointer of [down], consuming its changes, until it is lifted
 * (sets [isReleased]) or moves farther than [slopPx] from [steady] (sets [isMoved]).
 */
private suspend fun AwaitPointerEventScope.awaitPressOrMove(
    isReleased: Ref.BooleanRef,
    steady: Offset,
    slopPx: Float,
    isMoved: Ref.BooleanRef,
    down: androidx.compose.ui.input.pointer.PointerInputChange
) {
    while (true) {
        val event = awaitPointerEvent()
        // An event with no change for this pointer's id counts as a release, so the loop never
        // waits on a pointer that has gone.
        val change = event.changes.firstOrNull { it.id == down.id } ?: run {
            isReleased.element = true
            return
        }
        if (!change.pressed) {
            isReleased.element = true
            return
        }
        // Consumed before the slop check, so the event that crosses the slop is also claimed.
        change.consume()
        val pos = change.position
        val drift = (pos - steady).getDistance()
        if (drift > slopPx) {
            isMoved.element = true
            return
        }
    }
}
