/*
 * Renders a 24 dp filled library-books icon in the muted tint passed in, as an instance usable
 * wherever a no-argument composable lambda is expected.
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

internal class OwnedBookPreviewCardLibraryBooksIcon(
    private val muted: Color,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The accessibility label is read from a string resource during composition, so invoke
        // only works from composable code.
        Icon(
            Icons.Filled.LibraryBooks,
            contentDescription = stringResource(R.string.print_editions_cd),
            modifier = Modifier.size(24.dp),
            tint = muted,
        )
    }
}
