package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Pointer-gesture handler for PdfPageItem outside select mode.
 *
 * - `dragStart` / `dragEnd` are updated while the drag is past the touch slop so the
 *   selection rectangle can be drawn, and cleared when the gesture ends.
 * - A finished drag is turned into a page mark and passed to `addHighlightNow`.
 */
internal class PdfPageItemHighlightGestureHandler(
    private val dragStart: MutableState<Offset?>,
    private val dragEnd: MutableState<Offset?>,
    private val addHighlightNow: State<(Float, Float, Float, Float) -> Unit>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // With the default requireUnconsumed, a down already consumed elsewhere starts no
            // highlight.
            val first = awaitFirstDown()
            val downPos = first.position
            var lastDrag = downPos
            var moved = false
            drag(first.id) { change ->
                if ((change.position - downPos).getDistance() > viewConfiguration.touchSlop) {
                    moved = true
                }
                lastDrag = change.position
                if (moved) {
                    dragStart.value = downPos
                    dragEnd.value = lastDrag
                    // Only moves past the slop are consumed, so taps and small jitter stay
                    // available to other handlers.
                    change.consume()
                }
            }
            dragStart.value = null
            dragEnd.value = null
            if (moved) {
                val mark = dragToPageMark(
                    downPos, lastDrag, size.width.toFloat(), size.height.toFloat()
                )
                // A null mark from dragToPageMark adds no highlight.
                if (mark != null) {
                    addHighlightNow.value.invoke(mark.left, mark.top, mark.right, mark.bottom)
                }
            }
        }
    }
}
