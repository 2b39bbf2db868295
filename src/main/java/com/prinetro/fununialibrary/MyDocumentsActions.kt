/*
 * Renders the documents screen's top-bar actions: a button that starts folder creation and a
 * button that opens a view-mode dropdown. It holds no state of its own. Every click writes into
 * MutableState holders supplied by the caller, and the dropdown items come from ViewMenuContent
 * built with the same holders.
 */
package com.prinetro.fununialibrary

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.material.icons.filled.CreateNewFolder

@Suppress("ComposeContentLambdaParameterNaming")
internal class MyDocumentsActions(
    private val treeMode: Boolean,
    private val openFolderId: MutableState<Long?>,
    private val selectedFolderId: MutableState<Long?>,
    private val newName: MutableState<String>,
    private val showCreate: MutableState<Boolean>,
    private val showViewMenu: MutableState<Boolean>,
    private val viewPrefs: SharedPreferences,
    private val viewMode: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        topAppBarScope: RowScope,
    ) {
        androidx.compose.material3.IconButton(
            onClick = {
                // In box view a new folder is created inside the currently open folder.
                if (!treeMode && openFolderId.value != null) {
                    // Example: in box view with folder 7 open, the new folder's target becomes 7.
                    // In tree view, or with no folder open, selectedFolderId keeps its earlier
                    // value.
                    selectedFolderId.value = openFolderId.value
                }
                newName.value = ""
                showCreate.value = true
            },
            content = { androidx.compose.material3.Icon(androidx.compose.material.icons.Icons.Default.CreateNewFolder, contentDescription = androidx.compose.ui.res.stringResource(R.string.docs_create_folder), tint = androidx.compose.ui.graphics.Color.White) },
        )
        // The Box gives the DropdownMenu a parent to anchor to, so the menu opens at the view
        // button.
        Box {
            androidx.compose.material3.IconButton(
                onClick = { showViewMenu.value = true },
                content = { ViewMenuIcon(treeMode)() },
            )
            androidx.compose.material3.DropdownMenu(
                expanded = showViewMenu.value,
                onDismissRequest = { showViewMenu.value = false },
                content = { ViewMenuContent(treeMode, viewPrefs, viewMode, openFolderId, showViewMenu)(this) },
            )
        }
    }
}
