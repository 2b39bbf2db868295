/*
 * Fills the view dropdown with two items that switch between the "tree" and "box" layouts. Each
 * click sets viewMode, stores the same string under the "view" key of viewPrefs, and then closes
 * the menu through showViewMenu. The check marks follow the treeMode flag passed in, not viewMode,
 * so they show the mode the caller resolved when it built this menu.
 */
package com.prinetro.fununialibrary

import android.content.SharedPreferences
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.automirrored.filled.ViewList

@Suppress("ComposeContentLambdaParameterNaming")
internal class ViewMenuContent(
    private val treeMode: Boolean,
    private val viewPrefs: SharedPreferences,
    private val viewMode: MutableState<String>,
    private val openFolderId: MutableState<Long?>,
    private val showViewMenu: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        dropdownMenuScope: ColumnScope,
    ) {
        androidx.compose.material3.DropdownMenuItem(
            text = { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(R.string.docs_view_tree)) },
            onClick = {
                viewMode.value = "tree"
                openFolderId.value = null
                // The chosen view mode is kept for the next visit.
                viewPrefs.edit().putString("view", "tree").apply()
                showViewMenu.value = false
            },
            leadingIcon = { androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.Default.AccountTree, contentDescription = null) },
            trailingIcon = if (treeMode) { { androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.Default.Check, contentDescription = null) } } else null,
        )
        androidx.compose.material3.DropdownMenuItem(
            text = { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(R.string.docs_view_box)) },
            onClick = {
                viewMode.value = "box"
                viewPrefs.edit().putString("view", "box").apply()
                showViewMenu.value = false
            },
            leadingIcon = { androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.AutoMirrored.Filled.ViewList, contentDescription = null) },
            trailingIcon = if (!treeMode) { { androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.Default.Check, contentDescription = null) } } else null,
        )
    }
}
