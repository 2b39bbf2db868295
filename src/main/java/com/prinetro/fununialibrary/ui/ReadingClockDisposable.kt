package com.prinetro.fununialibrary.ui

import androidx.compose.runtime.DisposableEffectResult

/**
 * Screen gone — stops the reading clock.
 */
internal class ReadingClockDisposable(
    private val readingClock: ReadingClock,
) : DisposableEffectResult {
    override fun dispose() {
        // Stops counting reading time while this screen is gone.
        readingClock.pause()
    }
}
