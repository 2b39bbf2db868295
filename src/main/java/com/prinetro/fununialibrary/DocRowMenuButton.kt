/*
 * Shows an overflow icon and, while the shared menu flag is true, a dropdown of row actions. The
 * caller owns the flag. Every item and every outside dismissal set the flag back to false, and
 * items do so before their action runs.
 */
package com.prinetro.fununialibrary

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

private class DocRowMenuButton(
    private val menu: MutableState<Boolean>,
    private val onRename: (() -> Unit)?,
    private val onMove: () -> Unit,
    private val onDelete: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The icon has no click handler, and this class never sets menu.value to true, so opening
        // the menu happens outside this class.
        Icon(Icons.Default.MoreVert, stringResource(R.string.docs_more))
        DropdownMenu(
            expanded = menu.value,
            onDismissRequest = {
                menu.value = false
            },
        ) {
            // Rename appears only when a callback is given. Move and delete are always offered.
            if (onRename != null) {
                DropdownMenuItem(
                    text = { AppText(stringResource(R.string.docs_rename)) },
                    onClick = {
                        menu.value = false
                        onRename()
                    },
                    leadingIcon = { Icon(Icons.Default.Edit, null) },
                )
            }
            DropdownMenuItem(
                text = { AppText(stringResource(R.string.docs_move)) },
                onClick = {
                    menu.value = false
                    onMove()
                },
            )
            DropdownMenuItem(
                text = { AppText(stringResource(R.string.docs_delete)) },
                onClick = {
                    menu.value = false
                    onDelete()
                },
            )
        }
    }
}
