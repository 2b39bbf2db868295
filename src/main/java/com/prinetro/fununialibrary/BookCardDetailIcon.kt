/*
 * Draws a 22 dp book icon whose tint shows whether the detail action is available: canDetail true
 * gives primaryGreen, false gives absentTint.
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
fun BookCardDetailIcon(
    canDetail: Boolean,
    primaryGreen: Color,
    absentTint: Color,
    detailLabel: String
) {
    // detailLabel becomes the content description, so screen readers announce it whichever tint is
    // shown.
    Icon(
        imageVector = Icons.Default.MenuBook,
        contentDescription = detailLabel,
        modifier = Modifier.size(22.dp),
        tint = if (canDetail) primaryGreen else absentTint
    )
}
