package com.prinetro.fununialibrary.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize

/**
 * Mouse-wheel zoom: each wheel step up zooms in 10 %, down zooms out, within 1x..4x; the pan is
 * then clamped to the zoomed page, and reset at 1x.
 */
internal fun MutableState<Float>.applyScrollZoom(
    delta: Offset,
    containerSize: MutableState<IntSize>,
    offsetX: MutableState<Float>,
    offsetY: MutableState<Float>,
) {
    value = (value * (1f - delta.y * 0.1f)).coerceIn(1f, 4f)
    val maxX = containerSize.value.width * (value - 1f) / 2f
    val maxY = containerSize.value.height * (value - 1f) / 2f
    offsetX.value = offsetX.value.coerceIn(-maxX, maxX)
    offsetY.value = offsetY.value.coerceIn(-maxY, maxY)
}
