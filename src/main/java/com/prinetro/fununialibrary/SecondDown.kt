package com.prinetro.fununialibrary

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange

/**
 * Suspends until the next press and returns that pointer's change.
 */
private suspend fun AwaitPointerEventScope.awaitSecondDown(): PointerInputChange {
    // Accepts the next press even if another handler already consumed it.
    return awaitFirstDown(requireUnconsumed = false)
}
