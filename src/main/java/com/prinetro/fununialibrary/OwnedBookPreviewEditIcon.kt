/*
 * Draws the Material Edit icon at 22 dp in primaryGreen when the instance is invoked as a
 * composable.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

internal class OwnedBookPreviewEditIcon(
    private val primaryGreen: Color
) {
    @Composable
    operator fun invoke() {
        // The arguments are positional: vector, the routine_edit string as content description,
        // modifier, then tint.
        Icon(
            Icons.Default.Edit,
            stringResource(R.string.routine_edit),
            Modifier.size(22.dp),
            primaryGreen
        )
    }
}
