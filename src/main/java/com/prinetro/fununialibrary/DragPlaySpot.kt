/*
 * Moves a PlaySpot with a pointer drag, adding each consumed change's delta to a running offset
 * clamped to the host page.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/** Drags the floating player card with the pointer, keeping it inside the page bounds. */
suspend fun AwaitPointerEventScope.dragPlaySpot(spot: PlaySpot, host: PlayHost) {
    val down = awaitFirstDown()
    var ox = spot.offset.x
    var oy = spot.offset.y
    drag(down.id) { ch ->
        ch.consume()
        // The upper bound is floored at 0, so a card larger than the page pins at 0 instead of
        // making coerceIn throw.
        ox = (ox + ch.position.x - ch.previousPosition.x)
            .coerceIn(0f, (host.pageW - host.cardW).coerceAtLeast(0f))
        oy = (oy + ch.position.y - ch.previousPosition.y)
            .coerceIn(0f, (host.pageH - host.cardH).coerceAtLeast(0f))
        spot.offset = Offset(ox, oy)
    }
}
