package com.prinetro.fununialibrary

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicBoolean

// Keeps the book behind the trimmed link, posting progress to the main thread
// and stopping once ownStop is set.
suspend fun saveBookKept(
    context: Context,
    appUrl: MutableState<String>,
    ownProgress: MutableFloatState,
    ownStop: AtomicBoolean
): UserOwnBook.Kept? {
    val url = appUrl.value.trim()
    // Progress arrives off the main thread, so each value is posted to the main looper before it
    // touches Compose state.
    return UserOwnBook.keep(context, url, { p ->
        Handler(Looper.getMainLooper()).post { ownProgress.floatValue = p }
    }, { ownStop.get() })
}
