/*
 * Opens a new inline text edit at the tapped spot unless one is already open, reading the current
 * size, font, color and opacity from state at tap time. Position is stored as fractions of the
 * page and the text size as a fraction of page width.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.sp

internal class PdfPageItemTextTapHandler(
    private val density: Density,
    private val textEdit: MutableState<InlineTextEdit?>,
    private val textSizeNow: State<Float>,
    private val textFontNow: State<String>,
    private val textColorNow: State<Int>,
    private val textOpacityNow: State<Float>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures { offset ->
            if (textEdit.value != null) return@detectTapGestures
            val left = (offset.x / size.width).coerceIn(0f, 1f)
            val top = (offset.y / size.height).coerceIn(0f, 1f)
            // Kept at least 1 so the size division below never divides by zero.
            val boxWidthPx = size.width.toFloat().coerceAtLeast(1f)
            val textSizePx = with(this@PdfPageItemTextTapHandler.density) { textSizeNow.value.sp.toPx() }
            // For example 16sp at density 2 is 32px; on a 400px-wide page that gives 0.08, inside
            // the clamp.
            val textHeight = (textSizePx / boxWidthPx).coerceIn(0.012f, 0.12f)
            // The new edit starts with no id and empty text; opacity is clamped to 0.1..1.
            textEdit.value = InlineTextEdit(
                id = null,
                x = left,
                y = top,
                pageWidth = boxWidthPx,
                text = "",
                font = textFontNow.value,
                size = textHeight,
                color = textColorNow.value,
                opacity = textOpacityNow.value.coerceIn(0.1f, 1f)
            )
        }
    }
}
