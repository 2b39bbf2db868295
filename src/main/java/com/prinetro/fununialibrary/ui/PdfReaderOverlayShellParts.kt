/*
 * Draws the page overlay's fast scrollbar at full height and keeps whether it is being dragged in
 * remembered state that CustomVerticalScrollbar reads and sets through its callback.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

// The fast scrollbar the page overlay draws at the right edge.

@Composable
internal fun FastScrollbar(listState: LazyListState, pageCount: Int, modifier: Modifier) {
    // Remembered so the drag flag survives recomposition and starts false.
    var dragging by remember { mutableStateOf(false) }
    // The callback writes back whatever value the scrollbar reports.
    Box(modifier.fillMaxHeight()) { CustomVerticalScrollbar(listState, pageCount, dragging) { dragging = it } }
}
