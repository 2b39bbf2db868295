/*
 * Toggles the deck's chrome flag on each tap, but only while the deck is playing; taps while it is
 * not playing are detected and ignored.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class PlayerLookTapHandler(
    private val deck: PlayDeck
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = {
                if (deck.playing) {
                    deck.chrome = !deck.chrome
                }
            }
        )
    }
}
