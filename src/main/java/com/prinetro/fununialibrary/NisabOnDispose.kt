/*
 * Compose effect result that detaches the given observer from the owner's lifecycle when disposed,
 * so no further events reach it.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class NisabOnDispose(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
