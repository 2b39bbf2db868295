/*
 * Renders a 24 dp filled edit icon tinted with the given colour, wrapped in a class that
 * implements a no-argument composable function so an instance can fill any composable slot.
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

internal class OwnedBookPreviewCardEditIcon(
    private val primaryGreen: Color,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The content description comes from a string resource, so it follows the device locale.
        Icon(
            Icons.Filled.Edit,
            contentDescription = stringResource(R.string.routine_edit),
            modifier = Modifier.size(24.dp),
            tint = primaryGreen,
        )
    }
}
