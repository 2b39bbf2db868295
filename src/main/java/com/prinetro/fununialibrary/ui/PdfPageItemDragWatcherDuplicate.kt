/*
 * Builds the same pointer-following loop as PdfPageItemDragWatcher: it ends on the first event
 * where the tracked pointer is lifted or gone, setting released, or has moved past slop, setting
 * moved.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

// Waits until the pointer is released or moves farther than the slop from its origin.
internal fun PdfPageItemDragWatcherDuplicate(
    released: Ref.BooleanRef,
    origin: Offset,
    slop: Float,
    moved: Ref.BooleanRef,
    down: PointerInputChange
): suspend AwaitPointerEventScope.() -> Unit = {
    var shouldWaitForRelease = true
    while (shouldWaitForRelease) {
        val event = awaitPointerEvent()
        // Only the change whose id matches the down counts, so another finger neither ends nor
        // advances the watch.
        val currentChange = event.changes.firstOrNull { it.id == down.id }
        when {
            // Each run sets at most one of the two flags, because either branch ends the loop;
            // neither flag is reset here.
            currentChange == null || !currentChange.pressed -> {
                released.element = true
                shouldWaitForRelease = false
            }
            else -> {
                currentChange.consume()
                // The test is strict: a distance exactly equal to slop, say 10 with slop 10, keeps
                // waiting.
                if ((currentChange.position - origin).getDistance() > slop) {
                    moved.element = true
                    shouldWaitForRelease = false
                }
            }
        }
    }
}
