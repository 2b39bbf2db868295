/*
 * Draws the Material LibraryBooks icon at 22 dp in the muted color when invoked as a composable.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LibraryBooks
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

internal class OwnedBookPreviewLibraryIcon(private val muted: Color) {
    @Composable
    operator fun invoke() {
        // The description comes from print_editions_cd, so it follows the app's string resources
        // and locale.
        Icon(
            imageVector = Icons.Default.LibraryBooks,
            contentDescription = stringResource(R.string.print_editions_cd),
            modifier = Modifier.size(22.dp),
            tint = muted
        )
    }
}
