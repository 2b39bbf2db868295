/*
 * Builds a pointer handler in which each gesture drags the card whose position lives in
 * spot.offset, starting from the offset at touch-down and adding each pointer delta.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler

fun playerLookPointerHandler(
    spot: PlaySpot,
    host: PlayHost
): PointerInputEventHandler = PointerInputEventHandler {
    awaitEachGesture {
        val down = awaitFirstDown()
        var x = spot.offset.x
        var y = spot.offset.y
        // Drag the card, keeping it inside the page bounds
        drag(down.id) { ch ->
            ch.consume()
            // If pageW is 300 and cardW is 400, the upper bound is held at 0, so x stays 0.
            x = (x + ch.position.x - ch.previousPosition.x)
                .coerceIn(0f, (host.pageW - host.cardW).coerceAtLeast(0f))
            y = (y + ch.position.y - ch.previousPosition.y)
                .coerceIn(0f, (host.pageH - host.cardH).coerceAtLeast(0f))
            spot.offset = Offset(x, y)
        }
    }
}
