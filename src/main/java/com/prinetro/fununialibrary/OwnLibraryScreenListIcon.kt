/*
 * Draws the view-list icon for the list button, with its accessibility label taken from string
 * resources.
 */
package com.prinetro.fununialibrary

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ViewList
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

/** View-list icon of the list button in [OwnLibraryScreenActions], tinted while the form is shown. */
class OwnLibraryScreenListIcon(
    private val showForm: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The tint reads showForm.value, so a change to showForm recomposes the icon: it uses the
        // fixed pale colour while the form is shown and white otherwise.
        Icon(
            imageVector = Icons.Default.ViewList,
            contentDescription = stringResource(id = R.string.ownlib_cd_list),
            tint = if (showForm.value) Color(0xFFB2DFDB) else androidx.compose.ui.graphics.Color.White
        )
    }
}
