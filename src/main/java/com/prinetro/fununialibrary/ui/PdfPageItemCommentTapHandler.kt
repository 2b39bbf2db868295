/*
 * Turns each tap on the page into a call of the latest comment-placing callback, passing the tap
 * as fractions of the page size (clamped to 0..1) plus the page width in pixels; a tap at x=150 on
 * a 300px page gives 0.5.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class PdfPageItemCommentTapHandler(
    private val placeCommentNow: State<(Float, Float, Float) -> Unit>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures { offset ->
            placeCommentNow.value(
                (offset.x / size.width).coerceIn(0f, 1f),
                (offset.y / size.height).coerceIn(0f, 1f),
                size.width.toFloat()
            )
        }
    }
}
