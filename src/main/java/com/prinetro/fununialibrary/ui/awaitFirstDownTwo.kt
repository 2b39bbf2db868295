package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Awaits the first down event, also when it was already consumed.
 */
suspend fun AwaitPointerEventScope.awaitFirstDownTwo() = awaitFirstDown(requireUnconsumed = false)
