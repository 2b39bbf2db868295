/*
 * Turns touches on a page in select mode into either a resize of the current copy mark or a new
 * copy region, decided once per gesture at the first down. If hitCopyHandle finds a handle of the
 * mark in copySelectNow at that point, each move is reported through copySelectChangeNow and
 * copySelectTapNow fires on release. Otherwise dragStart and dragEnd track the drag once it passes
 * touch slop, are cleared on release, and the finished drag becomes a mark sent to
 * copySelectSetNow.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

/**
 * Pointer-gesture handler for PdfPageItem in select mode.
 *
 * A drag that starts on a handle of the current copy mark resizes that mark; any other drag
 * outlines a new copy region. States are read at the moment each gesture event is handled,
 * never at construction time.
 */
internal class PdfPageItemSelectGestureHandler(
    private val density: Density,
    private val copySelectNow: State<PageMark?>,
    private val copySelectChangeNow: State<(Float, Float, Float, Float) -> Unit>,
    private val copySelectTapNow: State<() -> Unit>,
    private val dragStart: MutableState<Offset?>,
    private val dragEnd: MutableState<Offset?>,
    private val copySelectSetNow: State<(Float, Float, Float, Float) -> Unit>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // A down already consumed by another handler still starts a gesture here.
            val first = awaitFirstDown(requireUnconsumed = false)
            // Width and height are kept at least 1 px, so a zero-size layout never reaches the
            // mark helpers.
            val w = size.width.toFloat().coerceAtLeast(1f)
            val h = size.height.toFloat().coerceAtLeast(1f)
            val touchRadius = with(this@PdfPageItemSelectGestureHandler.density) { 36.dp.toPx() }
            val existing = copySelectNow.value
            if (existing != null) {
                val handle = hitCopyHandle(first.position, existing, w, h, touchRadius)
                // Only a hit handle claims the down; otherwise the gesture falls through to the
                // new-region path.
                if (handle != CopyHandle.NONE) {
                    first.consume()
                    // The unchanged mark is reported at once, before any movement.
                    copySelectChangeNow.value.invoke(
                        existing.left, existing.top, existing.right, existing.bottom
                    )
                    val startMark = existing
                    val startPos = first.position
                    var last = existing
                    // Each move resizes from the original mark and down position, not the previous
                    // result, so small per-event errors don't build up.
                    drag(first.id) { change ->
                        last = resizeCopyMark(startMark, handle, startPos, change.position, w, h)
                        copySelectChangeNow.value.invoke(
                            last.left, last.top, last.right, last.bottom
                        )
                        change.consume()
                    }
                    // Fires on release even when the pointer never moved.
                    copySelectTapNow.value.invoke()
                    // Returning here keeps a handle drag from also outlining a new region.
                    return@awaitEachGesture
                }
            }
            val downPos = first.position
            var lastPos = downPos
            var moved = false
            drag(first.id) { change ->
                if ((change.position - downPos).getDistance() > viewConfiguration.touchSlop) moved = true
                lastPos = change.position
                // Before the slop is passed, events are left unconsumed for other handlers.
                if (moved) {
                    dragStart.value = downPos
                    dragEnd.value = lastPos
                    change.consume()
                }
            }
            dragStart.value = null
            dragEnd.value = null
            if (moved) {
                // dragToPageMark may give null, and then no region is set.
                val mark = dragToPageMark(downPos, lastPos, w, h)
                if (mark != null) {
                    copySelectSetNow.value.invoke(mark.left, mark.top, mark.right, mark.bottom)
                }
            }
        }
    }
}
