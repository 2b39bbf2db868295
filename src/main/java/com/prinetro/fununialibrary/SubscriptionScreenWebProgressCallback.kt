/*
 * Wraps startWeb as an (Int) -> Unit callback. The stop flag, coroutine scope, progress and size
 * states, context and list tick are captured once at construction. Each call forwards them,
 * together with the given count, to startWeb.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicBoolean

internal class SubscriptionScreenWebProgressCallback(
    private val webStop: AtomicBoolean,
    private val scope: CoroutineScope,
    private val webBusy: MutableIntState,
    private val webProgress: MutableFloatState,
    private val webSize: MutableState<String>,
    private val context: Context,
    private val listTick: MutableIntState
) : (Int) -> Unit {
    override operator fun invoke(count: Int) {
        startWeb(webStop, scope, webBusy, webProgress, webSize, context, listTick, count)
    }
}
