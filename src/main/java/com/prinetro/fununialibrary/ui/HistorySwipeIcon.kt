/*
 * Draws the delete backdrop for a swipeable history row from the caller's SwipeToDismissBoxState.
 * It reads the dismiss direction on each composition to place a white delete icon on the side
 * where the swipe began.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Red delete background shown behind a [HistoryScreen] item while it is swiped.
 *
 * The icon sits on the side the swipe starts from.
 */
internal class HistorySwipeIcon(
    private val dismissState: SwipeToDismissBoxState,
) {
    @Composable
    fun RowScope.Content() {
        // StartToEnd aligns the icon to the start. Any other value, including Settled, aligns it
        // to the end.
        val alignment = if (dismissState.dismissDirection == SwipeToDismissBoxValue.StartToEnd) Alignment.CenterStart else Alignment.CenterEnd
        // Padding comes before background, so the red rounded fill is inset 12dp horizontally and
        // 6dp vertically from the row bounds.
        Box(Modifier.fillMaxSize().padding(horizontal = 12.dp, vertical = 6.dp).background(Color(0xFFC62828).copy(alpha = 0.9f), RoundedCornerShape(10.dp)), contentAlignment = alignment) {
            // With a null content description, accessibility services do not announce the icon,
            // and the 20dp padding keeps it clear of the rounded edge.
            Icon(Icons.Default.Delete, null, modifier = Modifier.padding(horizontal = 20.dp), tint = Color.White)
        }
    }
}
