package com.prinetro.fununialibrary

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/** Moves the deck position with the finger along the bar and seeks the engine once the finger lifts. */
suspend fun AwaitPointerEventScope.goldSeekGesture(deck: PlayDeck, engine: PlayEngine) {
    val first = awaitFirstDown()
    deck.sliding = true
    // Maps an x coordinate on the bar to a position within the track.
    fun seekFromX(x: Float) {
        if (deck.durationMs <= 0L) return
        val fraction = (x / size.width).coerceIn(0f, 1f)
        // For example, on a 600 px bar over a 60000 ms track, x = 150 gives 0.25, so 15000 ms.
        deck.positionMs = (deck.durationMs * fraction).toLong()
    }
    seekFromX(first.position.x)
    drag(first.id) { change ->
        change.consume()
        seekFromX(change.position.x)
    }
    deck.sliding = false
    // The engine seeks only once, after the lift, to the last dragged position.
    engine.seekTo(deck.positionMs)
}
