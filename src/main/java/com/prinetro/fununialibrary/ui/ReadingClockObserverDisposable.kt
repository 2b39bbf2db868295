package com.prinetro.fununialibrary.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Removes the observer and stops the clock (when leaving the screen). */
internal class ReadingClockObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val readingClock: ReadingClock,
) : DisposableEffectResult {
    override fun dispose() {
        // The observer is removed before pausing, so no lifecycle event reaches it after the clock
        // stops.
        lifecycleOwner.lifecycle.removeObserver(observer)
        readingClock.pause()
    }
}
