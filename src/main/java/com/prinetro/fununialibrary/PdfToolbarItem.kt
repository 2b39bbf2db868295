package com.prinetro.fununialibrary

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

// Descriptor for one button on the PDF toolbar.
data class PdfToolbarItem(
    val id: String,
    val icon: ImageVector,
    val description: String,
    val active: Boolean = false,
    val enabled: Boolean = true,
    val locked: Boolean = false,
    val activeTint: Color = Color(0xFFFFEB3B),
    val onClick: () -> Unit,
)
