package com.prinetro.fununialibrary

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange

/** Await the second touch down, whether or not it was already consumed. */
private suspend fun AwaitPointerEventScope.awaitSecondDown(): androidx.compose.ui.input.pointer.PointerInputChange {
    // A down consumed elsewhere still counts here; the default true would skip it.
    return awaitFirstDown(requireUnconsumed = false)
}
