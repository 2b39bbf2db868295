/*
 * Disposable effect result that removes a lifecycle observer from the given owner's lifecycle when
 * the effect is disposed.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class AuthorObserverDisposable(
    private val authorOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        authorOwner.lifecycle.removeObserver(observer)
    }
}
