/*
 * Draws the Material MenuBook icon at 22 dp, tinted with the primaryGreen passed in at
 * construction; invoking the instance runs the composable.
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

internal class OwnedBookPreviewBookIcon(private val primaryGreen: Color) {
    @Composable
    operator fun invoke() {
        // The content description is a fixed literal rather than a string resource, so it does not
        // change with the app's locale.
        Icon(
            imageVector = Icons.Default.MenuBook,
            contentDescription = "\u09ac\u09bf\u09b8\u09cd\u09a4\u09be\u09b0\u09bf\u09a4",
            modifier = Modifier.size(22.dp),
            tint = primaryGreen
        )
    }
}
