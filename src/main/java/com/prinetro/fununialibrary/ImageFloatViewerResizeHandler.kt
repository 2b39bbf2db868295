package com.prinetro.fununialibrary

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/**
 * Resize handle for the float card. Updates BOTH boxW and boxH mid-drag so
 * the user sees the corner follow the finger; the round style forces a
 * square, any other style keeps the aspect ratio driven by the dominant
 * axis (the one that moved more). Bounds are reported on release.
 */
internal fun imageFloatViewerResizeHandler(
    fx: Float,
    fy: Float,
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
): PointerInputEventHandler = PointerInputEventHandler {
    // Each press runs one full resize gesture, and awaitEachGesture waits for all pointers to lift
    // before the next one starts. The plain values fx, fy, style, aspect, viewW and viewH are
    // captured when this handler is built. The states are read live.
    awaitEachGesture {
        imageFloatViewerResizeGesture(
            fx = fx, fy = fy, style = style, aspect = aspect,
            viewW = viewW, viewH = viewH, onBounds = onBounds,
            chrome = chrome, resizing = resizing,
            boxW = boxW, boxH = boxH, left = left, top = top,
            chromeTick = chromeTick,
        )
    }
}
