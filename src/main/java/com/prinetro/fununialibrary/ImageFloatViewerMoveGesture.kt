package com.prinetro.fununialibrary

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.math.max

/**
 * Suspending single-pointer drag that MOVES the float card. Once movement
 * passes the touch slop, changes are consumed and the card follows the
 * pointer, clamped to the view. A release without meaningful movement
 * bumps the chrome instead. If the pointer is lost, the gesture ends
 * without touching the chrome.
 */
suspend fun AwaitPointerEventScope.imageFloatViewerMoveGesture(
    viewW: Float,
    cardW: Float,
    viewH: Float,
    cardH: Float,
    left: MutableFloatState,
    top: MutableFloatState,
    chrome: MutableState<Boolean>,
    chromeTick: MutableState<Int>,
) {
    // requireUnconsumed = false lets the drag start even if something else consumed the down.
    // Consuming it keeps other handlers from also treating it as a tap.
    val down = awaitFirstDown(requireUnconsumed = false)
    down.consume()
    var over = false
    var start = down.position
    while (true) {
        val event = awaitPointerEvent()
        // A lost pointer returns here and skips the chrome bump below.
        val ch = event.changes.firstOrNull { it.id == down.id } ?: return
        val totalMove = ch.position - start
        if (!over && totalMove.getDistance() > viewConfiguration.touchSlop) over = true
        if (over) {
            ch.consume()
            // Only the per-event delta is applied, so movement inside the slop is dropped and the
            // card does not jump when dragging starts.
            val d = ch.position - ch.previousPosition
            // max(..., 0) keeps the range valid when the card is larger than the view. For
            // example, viewW 300 and cardW 400 pin left at 0.
            left.floatValue = (left.floatValue + d.x).coerceIn(0f, max(viewW - cardW, 0f))
            top.floatValue = (top.floatValue + d.y).coerceIn(0f, max(viewH - cardH, 0f))
        }
        if (!ch.pressed) break
    }
    if (!over) {
        // Released without a meaningful move — bump the chrome.
        imageFloatViewerBumpChrome(chrome, chromeTick)
    }
}

/** Shows the card's buttons again and restarts their hide timer. */
internal fun imageFloatViewerBumpChrome(chrome: MutableState<Boolean>, chromeTick: MutableState<Int>) {
    chrome.value = true
    chromeTick.value = chromeTick.value + 1
}
