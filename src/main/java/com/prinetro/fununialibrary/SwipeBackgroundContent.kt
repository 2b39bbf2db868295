/*
 * Draws the red, rounded delete backdrop shown behind a row while it is swiped, and places the
 * trash icon on the side the swipe uncovers.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SwipeBackgroundContent(
    dismissState: SwipeToDismissBoxState,
) {
    // A left-to-right swipe uncovers the start edge, so the icon goes to CenterStart; any other
    // value, including Settled when no swipe is under way, puts it at CenterEnd.
    val towardEnd = dismissState.dismissDirection == SwipeToDismissBoxValue.StartToEnd
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .background(
                color = Color(0xFFC62828).copy(alpha = 0.9f),
                shape = RoundedCornerShape(10.dp)
            ),
        contentAlignment = if (towardEnd) Alignment.CenterStart else Alignment.CenterEnd
    ) {
        // With a null contentDescription, accessibility services treat the icon as decorative.
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = null,
            tint = Color.White,
            modifier = Modifier.padding(horizontal = 20.dp)
        )
    }
}
