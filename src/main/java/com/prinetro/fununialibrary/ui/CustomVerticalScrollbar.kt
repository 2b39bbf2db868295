/*
 * Draws a scroll thumb for a lazy list and turns vertical drags on a 28dp strip at the right edge
 * into scroll requests. The thumb's place is read from listState.firstVisibleItemIndex on each
 * recomposition. Drags map the touch height to a fractional item index and launch scrollToIndex
 * with it. The caller owns isDragging and learns of changes only through onIsDraggingChange; while
 * it is true the thumb is drawn wider and more opaque.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Drag handle on the right edge of the page list: its place follows the first visible page, and
 * dragging it scrolls to the page at that height.
 */
@Composable
fun BoxScope.CustomVerticalScrollbar(
    listState: LazyListState,
    totalItemsCount: Int,
    isDragging: Boolean,
    onIsDraggingChange: (Boolean) -> Unit,
) {
    // One item or none leaves nothing to scroll, and this return also keeps the divisions by
    // totalItemsCount - 1 below from dividing by zero.
    if (totalItemsCount <= 1) return
    // The drag callback is not a suspend function, so each scroll is launched in this scope.
    val scope = rememberCoroutineScope()
    BoxWithConstraints(
        Modifier
            .align(Alignment.CenterEnd)
            .fillMaxHeight()
            .width(28.dp)
            .pointerInput(totalItemsCount) {
                // Example: on a 1000px strip, a touch at y = 250 with 101 items gives frac 0.25
                // and index 25.0; touches past either end clamp to 0 or 1.
                detectVerticalDragGestures(
                    onDragStart = { onIsDraggingChange(true) },
                    onDragEnd = { onIsDraggingChange(false) },
                    onDragCancel = { onIsDraggingChange(false) },
                ) { change, _ ->
                    val frac = (change.position.y / size.height.coerceAtLeast(1)).coerceIn(0f, 1f)
                    scope.launch { scrollToIndex(listState, frac * (totalItemsCount - 1)) }
                }
            },
    ) {
        val thumb = 48.dp
        // Example: maxHeight 600dp leaves 552dp of travel for the 48dp thumb; with first visible
        // item 50 of 101, frac is 0.5 and the thumb sits 276dp down.
        val frac = listState.firstVisibleItemIndex.toFloat() / (totalItemsCount - 1)
        Box(
            Modifier
                .align(Alignment.TopEnd)
                .offset(y = (maxHeight - thumb) * frac.coerceIn(0f, 1f))
                .width(if (isDragging) 10.dp else 6.dp)
                .height(thumb)
                .clip(RoundedCornerShape(3.dp))
                .background(Color(0xFF2E7D32).copy(alpha = if (isDragging) 0.9f else 0.5f)),
        )
    }
}
