package com.prinetro.fununialibrary.ui

import android.content.BroadcastReceiver
import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

/**
 * 방송 수신기를 해제한다. 해제 중 나는 예외(이미 해제됐거나 등록되지 않은 경우 등)는 무시한다.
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
