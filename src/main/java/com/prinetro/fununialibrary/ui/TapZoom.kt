/*
 * A double tap toggles between 3x zoom and the unscaled, centred view by writing the shared scale
 * and offset states.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize

suspend fun PointerInputScope.tapZoom(
    scale: MutableState<Float>,
    offsetX: MutableState<Float>,
    offsetY: MutableState<Float>,
    containerSize: MutableState<IntSize>
) {
    detectTapGestures(onDoubleTap = { tapPos ->
        if (scale.value > 1f) {
            scale.value = 1f
            offsetX.value = 0f
            offsetY.value = 0f
        } else {
            scale.value = 3f
            // For example, with a width of 1000 and a tap at x 200, offsetX becomes (500 - 200) *
            // 3 = 900.
            val w = containerSize.value.width.toFloat()
            val h = containerSize.value.height.toFloat()
            // Shift so the tapped point moves toward the container centre at 3x zoom
            offsetX.value = (w / 2f - tapPos.x) * 3f
            offsetY.value = (h / 2f - tapPos.y) * 3f
        }
    },
    )
}
