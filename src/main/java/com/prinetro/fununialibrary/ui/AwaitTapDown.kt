package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

// Waits for the next press, also accepting changes that were already consumed.
private suspend fun AwaitPointerEventScope.awaitTapDown(): androidx.compose.ui.input.pointer.PointerInputChange {
    // A press that another handler already consumed still starts a tap here.
    return awaitFirstDown(requireUnconsumed = false)
}
