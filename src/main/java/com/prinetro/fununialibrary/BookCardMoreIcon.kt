/*
 * Draws a 24 dp vertical-ellipsis icon tinted primaryGreen, always shown in the same colour.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun BookCardMoreIcon(primaryGreen: Color) {
    // The content description is a fixed escaped string literal rather than a string resource, so
    // it does not change with the device locale.
    Icon(
        imageVector = Icons.Default.MoreVert,
        contentDescription = "\u0986\u09b0\u0993",
        modifier = Modifier.size(24.dp),
        tint = primaryGreen
    )
}
