/*
 * Meant to be returned from a DisposableEffect, so that when the effect leaves composition or
 * restarts, the observer is removed from the owner's lifecycle.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LibraryUpdatePromptDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
