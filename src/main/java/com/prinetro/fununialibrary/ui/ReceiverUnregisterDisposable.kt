package com.prinetro.fununialibrary.ui

import android.content.BroadcastReceiver
import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

/**
 * Unregisters the broadcast receiver. Exceptions while unregistering (already unregistered, never registered, etc.) are ignored.
 */
internal class ReceiverUnregisterDisposable(
    private val scope: DisposableEffectScope,
    private val context: Context,
    private val receiver: BroadcastReceiver,
) : DisposableEffectResult {
    override fun dispose() {
        // unregisterReceiver throws for a receiver that is not registered; runCatching swallows
        // that so dispose always returns normally.
        scope.runCatching { context.unregisterReceiver(receiver) }
    }
}
