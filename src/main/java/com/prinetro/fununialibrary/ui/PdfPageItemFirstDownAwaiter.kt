/*
 * Supplies a suspend block that waits for the first pointer press and returns it, accepting it
 * even if another handler already consumed it.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange

internal fun PdfPageItemFirstDownAwaiter(): suspend AwaitPointerEventScope.() -> PointerInputChange = {
    awaitFirstDown(requireUnconsumed = false)
}
