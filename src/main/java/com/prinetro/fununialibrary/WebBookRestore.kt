package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicBoolean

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
