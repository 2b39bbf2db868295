/*
 * Draws a fixed 24 dp new-folder icon tinted primaryGreen, with no enabled or disabled state.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

@Composable
fun BookCardFolderIcon(primaryGreen: Color) {
    // The content description comes from the menu_my_documents string resource, so it follows the
    // device locale rather than a label passed in by the caller.
    Icon(
        imageVector = Icons.Default.CreateNewFolder,
        contentDescription = stringResource(R.string.menu_my_documents),
        modifier = Modifier.size(24.dp),
        tint = primaryGreen
    )
}
