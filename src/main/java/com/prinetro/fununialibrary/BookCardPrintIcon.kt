/*
 * Draws a 22 dp store icon for the print action, tinted primaryGreen when canPrint is true and
 * absentTint when it is false.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Store
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun BookCardPrintIcon(
    canPrint: Boolean,
    primaryGreen: Color,
    absentTint: Color,
    printLabel: String
) {
    // printLabel is always the content description, so only the colour changes with availability,
    // not the label.
    Icon(
        imageVector = Icons.Default.Store,
        contentDescription = printLabel,
        modifier = Modifier.size(22.dp),
        tint = if (canPrint) primaryGreen else absentTint
    )
}
