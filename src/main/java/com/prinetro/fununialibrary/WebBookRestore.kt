package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * State updates are wrapped in runCatching so a failed update cannot abort the restore; the stop
 * flag is polled through the last callback.
 */
private suspend fun restoreWebBook(
    context: Context,
    id: Int,
    webProgress: MutableFloatState,
    webSize: MutableState<String>,
    webStop: AtomicBoolean
): Boolean = UserOwnBook.restoreWeb(
    context,
    id,
    { p: Float -> runCatching { webProgress.floatValue = p } },
    { done: Long, total: Long ->
        // Sizes are shown in MiB
        runCatching {
            // A total of 0 or less shows only the done size; 5_242_880 of 10_485_760 bytes shows 5
            // and 10.
            webSize.value = if (total > 0)
                context.getString(R.string.sub_mb_pair, done / 1_048_576f, total / 1_048_576f)
            else context.getString(R.string.sub_mb, done / 1_048_576f)
        }
    },
    { webStop.get() }
)

/**
 * Fetches the PDF of own web book [id] again from its link, one book at a time: [webBusy] holds the
 * book being fetched (0 = none) while [webProgress] and [webSize] follow it; a fetched book bumps
 * [listTick] so the list shows it on the phone.
 */
internal fun startWeb(
    webStop: AtomicBoolean,
    scope: CoroutineScope,
    webBusy: MutableIntState,
    webProgress: MutableFloatState,
    webSize: MutableState<String>,
    context: Context,
    listTick: MutableIntState,
    id: Int,
) {
    if (webBusy.intValue != 0) return
    webStop.set(false)
    webBusy.intValue = id
    webProgress.floatValue = 0f
    webSize.value = ""
    scope.launch {
        val ok = withContext(Dispatchers.IO) { restoreWebBook(context, id, webProgress, webSize, webStop) }
        webBusy.intValue = 0
        if (ok) listTick.intValue++
        else if (!webStop.get()) Toast.makeText(context, context.getString(R.string.sub_web_failed), Toast.LENGTH_LONG).show()
    }
}
