/*
 * Adapts a page-audio gesture detector into a pointer input handler: the constructor keeps the
 * density, clip list, four callbacks and three shared drag states, and invoke passes them all to
 * pageAudioGesture, whose block awaitEachGesture restarts for each new gesture.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density

/** Touch detector for the page's audio layer: each gesture is handled by [pageAudioGesture]. */
internal class PageAudioGestureHandler(
    private val density: Density,
    private val clips: List<PageAudio.Clip>,
    private val onSpot: (Float, Float) -> Unit,
    private val onMove: (Long, Float, Float) -> Unit,
    private val onOpen: (Long) -> Unit,
    private val onPick: (Long) -> Unit,
    private val dragIdState: MutableLongState,
    private val dragXState: MutableState<Float>,
    private val dragYState: MutableState<Float>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // PointerInputScope is itself a Density, so the this@ label picks the handler's density
        // rather than the scope's own.
        awaitEachGesture(pageAudioGesture(this@PageAudioGestureHandler.density, clips, onSpot, onMove, onOpen, onPick, dragIdState, dragXState, dragYState))
    }
}
