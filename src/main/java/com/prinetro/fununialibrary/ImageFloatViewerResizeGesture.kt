package com.prinetro.fununialibrary

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Suspending single-pointer drag for one of the four resize corners.
 * Computes the new (boxW, boxH) for the corner being grabbed and adjusts
 * the inverse edge position so the OPPOSITE corner stays fixed (so the
 * card grows in the direction the user is pulling). On release, reports
 * the new bounds via onBounds.
 */
suspend fun AwaitPointerEventScope.imageFloatViewerResizeGesture(
    fx: Float,        // 0 = dragging left edge, 1 = dragging right edge
    fy: Float,        // 0 = dragging top edge,  1 = dragging bottom edge
    style: String,
    aspect: Float,
    viewW: Float,
    viewH: Float,
    onBounds: (Int, Int) -> Unit,
    chrome: MutableState<Boolean>,
    resizing: MutableState<Boolean>,
    boxW: MutableFloatState,
    boxH: MutableFloatState,
    left: MutableFloatState,
    top: MutableFloatState,
    chromeTick: MutableState<Int>,
) {
    val down = awaitFirstDown(requireUnconsumed = false)
    down.consume()
    // The chrome stays visible for the whole resize.
    chrome.value = true     // keep chrome shown during resize
    resizing.value = true
    while (true) {
        val event = awaitPointerEvent()
        // A lost pointer ends the drag without calling onBounds. resizing is still cleared after
        // the loop.
        val ch = event.changes.firstOrNull { it.id == down.id } ?: break
        ch.consume()
        val d = ch.position - ch.previousPosition
        val originW = boxW.floatValue
        val originH = boxH.floatValue
        // Per-axis deltas. fx==0 drags the LEFT edge (width grows as the
        // pointer moves left, and left follows the edge). fx==1 drags the
        // right edge (left stays). Same convention for Y.
        var nw = originW
        var nh = originH
        if (fx == 0f) {
            // Width is kept within 120..900 and height within 80..900. An fx or fy other than 0 or
            // 1 leaves that axis unchanged.
            nw = (originW - d.x).coerceIn(120f, 900f)
        } else if (fx == 1f) {
            nw = (originW + d.x).coerceIn(120f, 900f)
        }
        if (fy == 0f) {
            nh = (originH - d.y).coerceIn(80f, 900f)
        } else if (fy == 1f) {
            nh = (originH + d.y).coerceIn(80f, 900f)
        }
        // Style-specific lock. Round = square forced. Any other style
        // honors the source aspect ratio.
        when (style) {
            "round" -> nh = nw.coerceAtLeast(nh).coerceIn(120f, 900f).also { nw = it }
            else -> {
                // Use the axis the user moved more aggressively as the driver.
                val driveX = kotlin.math.abs(nw - originW) >= kotlin.math.abs(nh - originH)
                if (driveX) {
                    // aspect is width over height. For example, nw 300 with aspect 1.5 gives nh
                    // 200.
                    nh = (nw / aspect).coerceIn(80f, 900f)
                } else {
                    nw = (nh * aspect).coerceIn(120f, 900f)
                }
            }
        }
        // Shifting left by the width change keeps the right edge fixed. For example, growing from
        // 200 to 240 moves left 40 further left, clamped to stay in view.
        if (fx == 0f) left.floatValue = (left.floatValue + (originW - nw)).coerceIn(0f, max(viewW - nw, 0f))
        if (fy == 0f) top.floatValue = (top.floatValue + (originH - nh)).coerceIn(0f, max(viewH - nh, 0f))
        boxW.floatValue = nw
        boxH.floatValue = nh
        if (!ch.pressed) {
            onBounds(nw.roundToInt(), nh.roundToInt())
            resizing.value = false
            // Show the chrome again and advance its tick after a resize release.
            chrome.value = true
            chromeTick.value = chromeTick.value + 1
            break
        }
    }
    // This runs on every exit, including a lost pointer.
    resizing.value = false
}
