/*
 * Supplies a pointer-event loop that follows one pressed pointer, matched by the id of its down
 * change, and reports through two shared boolean references whether it was lifted or dragged, so
 * the caller can tell a tap from a drag once the loop returns.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

// Waits until the pointer is released or moves farther than the slop from its origin.
internal fun PdfPageItemDragWatcher(
    released: Ref.BooleanRef,
    origin: Offset,
    slop: Float,
    moved: Ref.BooleanRef,
    down: PointerInputChange
): suspend AwaitPointerEventScope.() -> Unit = {
    var shouldWaitForRelease = true
    while (shouldWaitForRelease) {
        val event = awaitPointerEvent()
        val currentChange = event.changes.firstOrNull { it.id == down.id }
        when {
            // A change missing from the event is treated the same as a lift.
            currentChange == null || !currentChange.pressed -> {
                released.element = true
                shouldWaitForRelease = false
            }
            else -> {
                // Marks each move as consumed, so detectors that skip consumed changes ignore it
                // while this watch runs.
                currentChange.consume()
                // With slop 8, a move from (0,0) to (6,6) is about 8.49 away and ends the loop as
                // a drag.
                if ((currentChange.position - origin).getDistance() > slop) {
                    moved.element = true
                    shouldWaitForRelease = false
                }
            }
        }
    }
}
