package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize

/**
 * Drags on the zoomed page list pan it: the offsets follow the finger, held within the page's
 * overflow at this [scale] (half the extra size on each side). At 1x drags are left to the list.
 */
internal class PdfViewerScreen11DragHandler(
    private val scale: MutableState<Float>,
    private val offsetX: MutableState<Float>,
    private val offsetY: MutableState<Float>,
    private val containerSize: MutableState<IntSize>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures { change, drag ->
            if (scale.value <= 1.1f) return@detectDragGestures
            change.consume()
            val maxX = containerSize.value.width * (scale.value - 1f) / 2f
            val maxY = containerSize.value.height * (scale.value - 1f) / 2f
            offsetX.value = (offsetX.value + drag.x).coerceIn(-maxX, maxX)
            offsetY.value = (offsetY.value + drag.y).coerceIn(-maxY, maxY)
        }
    }
}
