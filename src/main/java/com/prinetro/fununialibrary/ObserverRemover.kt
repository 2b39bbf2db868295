/*
 * Serves as a DisposableEffect result that removes a lifecycle observer from its owner when the
 * effect leaves composition or its keys change.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserverRemover(
    private val authorOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        authorOwner.lifecycle.removeObserver(observer)
    }
}
