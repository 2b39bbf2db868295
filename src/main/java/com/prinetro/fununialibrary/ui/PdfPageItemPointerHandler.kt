package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density

import com.prinetro.fununialibrary.data.HighlightEntity
import com.prinetro.fununialibrary.data.InkStrokeEntity

/**
 * The mode flags are fixed at construction, so a mode change needs a new handler. Lists, holds and
 * callbacks are State holders, so their values can change without one.
 */
internal class PdfPageItemPointerHandler(
    private val highlightMode: Boolean,
    private val drawMode: Boolean,
    private val ruleMode: Boolean,
    private val highlightsNow: State<List<HighlightEntity>>,
    private val movingBox: MutableState<HighlightEntity?>,
    private val boxHold: MutableState<HighlightEntity?>,
    private val strokesNow: State<List<InkStrokeEntity>>,
    private val movingInk: MutableState<InkStrokeEntity?>,
    private val inkHold: MutableState<InkStrokeEntity?>,
    private val pickedMark: MutableState<PickedMark?>,
    private val density: Density,
    private val moveHighlightNow: State<(Long, Float, Float, Float, Float) -> Unit>,
    private val moveStrokeNow: State<(Long, String, Float) -> Unit>,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke(): Unit {
        // With no mode on, no gesture is awaited and this handler neither reads nor consumes
        // input.
        if (highlightMode || drawMode || ruleMode) {
            // Draw and rule modes share the ink-editing path.
            val inkEdit = drawMode || ruleMode
            awaitEachGesture(
                pdfPageItemGestures(
                    highlightMode, inkEdit, highlightsNow, movingBox,
                    boxHold, strokesNow, drawMode, ruleMode, movingInk, inkHold, pickedMark,
                    density, moveHighlightNow, moveStrokeNow,
                ),
            )
        }
    }

}
