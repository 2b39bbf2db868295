package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos

import kotlin.jvm.internal.Ref

/**
 * Once per frame, scrolls [target] into place (top offset = align * item height) as soon as the
 * page is rendered (a [best] bitmap exists) and measured. Re-scrolls only when the measured item
 * height changes from the last value in [measured]. Runs until the calling coroutine is cancelled.
 */
internal suspend fun scrollToPageWhenReady(
    openedPdf: OpenPdf,
    target: Int,
    listState: LazyListState,
    measured: Ref.IntRef,
    align: Float,
) {
    while (true) {
        // Suspends until the next frame, so each pass reads layout from a finished measurement and
        // the loop never spins without yielding.
        withFrameNanos { }
        val ready = openedPdf.pages.best(target) != null
        // Zero while the target is not laid out, which blocks scrolling. With align 0.5 and height
        // 800, the offset is 400.
        val h = listState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == target }?.size ?: 0
        if (ready && h > 0 && h != measured.element) {
            // Jump without animation, then remember the height this position was based on.
            listState.scrollToItem(target, (align * h).toInt().coerceAtLeast(0))
            measured.element = h
        }
    }
}
