package com.prinetro.fununialibrary

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Removes the lifecycle [observer] from [cardLifecycle] when the DisposableEffect is disposed. */
private class ContinueReadingObserverDisposable(
    private val cardLifecycle: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * Without this removal the observer stays registered and keeps receiving events after the
     * effect leaves composition.
     */
    override fun dispose() {
        cardLifecycle.lifecycle.removeObserver(observer)
    }
}
