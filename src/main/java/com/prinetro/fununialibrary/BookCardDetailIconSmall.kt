/*
 * Draws a 24 dp book icon for the detail action, tinted primaryGreen when canDetail is true and
 * absentTint otherwise.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun BookCardDetailIconSmall(
    canDetail: Boolean,
    primaryGreen: Color,
    absentTint: Color,
    detailLabel: String
) {
    // The tint is the only visual cue for availability; the icon and its detailLabel description
    // stay the same in both cases.
    Icon(
        imageVector = Icons.Default.MenuBook,
        contentDescription = detailLabel,
        modifier = Modifier.size(24.dp),
        tint = if (canDetail) primaryGreen else absentTint
    )
}
