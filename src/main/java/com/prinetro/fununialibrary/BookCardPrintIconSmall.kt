/*
 * Draws the print action as a 22 dp store icon; canPrint chooses primaryGreen for true and
 * absentTint for false.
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
fun BookCardPrintIconSmall(
    canPrint: Boolean,
    primaryGreen: Color,
    absentTint: Color,
    printLabel: String
) {
    // The icon and its printLabel description are fixed, so a caller sees availability only
    // through the tint.
    Icon(
        imageVector = Icons.Default.Store,
        contentDescription = printLabel,
        modifier = Modifier.size(22.dp),
        tint = if (canPrint) primaryGreen else absentTint
    )
}
