/*
 * Renders a 24 dp filled menu-book icon tinted with the given colour, as an instance that fits a
 * no-argument composable slot.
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

internal class OwnedBookPreviewCardMenuBookIcon(
    private val primaryGreen: Color,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Unlike the edit and library-books icons, the label here is a hard-coded literal, so it
        // does not change with the device locale.
        Icon(
            Icons.Filled.MenuBook,
            contentDescription = "বিস্তারিত",
            modifier = Modifier.size(24.dp),
            tint = primaryGreen,
        )
    }
}
