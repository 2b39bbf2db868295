/*
 * Draws a green icon for a document row, a folder glyph when asFolder is true and a document glyph
 * otherwise, by calling the instance as a composable.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private class DocRowIcon(private val asFolder: Boolean) {
    @Composable
    operator fun invoke() {
        // A null content description marks the icon as decorative, so accessibility services skip
        // it.
        Icon(
            if (asFolder) Icons.Default.Folder else Icons.Default.Description,
            null,
            Modifier.padding(12.dp),
            tint = Color(0xFF2E7D32),
        )
    }
}
