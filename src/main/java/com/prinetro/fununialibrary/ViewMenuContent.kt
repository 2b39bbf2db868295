package com.prinetro.fununialibrary

import android.content.SharedPreferences
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer

@Suppress("ComposeContentLambdaParameterNaming")
internal class ViewMenuContent(
    private val treeMode: Boolean,
    private val viewPrefs: SharedPreferences,
    private val viewMode: MutableState<String>,
    private val openFolderId: MutableState<Long?>,
    private val showViewMenu: MutableState<Boolean>,
) {
    /**
     * Shows the two view-mode entries. treeMode is fixed when this instance is built, so the
     * trailing icon marks the mode the parent last composed with.
     */
    @Composable
    operator fun invoke(
        dropdownMenuScope: ColumnScope,
    ) {
        // Choosing tree also clears openFolderId, so no folder is open in tree view. The menu is
        // closed only after the state and the preference are set.
        androidx.compose.material3.DropdownMenuItem(
            text = { `ComposableSingletons$MyDocumentsScreenKt`.INSTANCE.`getLambda_6$feature_debug`().invoke(currentComposer, 0) },
            onClick = {
                viewMode.value = "tree"
                openFolderId.value = null
                // The chosen view mode is kept for the next visit.
                viewPrefs.edit().putString("view", "tree").apply()
                showViewMenu.value = false
            },
            leadingIcon = { `ComposableSingletons$MyDocumentsScreenKt`.INSTANCE.`getLambda_7$feature_debug`().invoke(currentComposer, 0) },
            trailingIcon = if (treeMode) { { `ComposableSingletons$MyDocumentsScreenKt`.INSTANCE.`getLambda_5$feature_debug`().invoke(currentComposer, 0) } } else null,
        )
        // Box mode leaves openFolderId as it is, so a folder that is already open stays open.
        androidx.compose.material3.DropdownMenuItem(
            text = { `ComposableSingletons$MyDocumentsScreenKt`.INSTANCE.`getLambda_9$feature_debug`().invoke(currentComposer, 0) },
            onClick = {
                viewMode.value = "box"
                viewPrefs.edit().putString("view", "box").apply()
                showViewMenu.value = false
            },
            leadingIcon = { `ComposableSingletons$MyDocumentsScreenKt`.INSTANCE.`getLambda_10$feature_debug`().invoke(currentComposer, 0) },
            trailingIcon = if (!treeMode) { { `ComposableSingletons$MyDocumentsScreenKt`.INSTANCE.`getLambda_8$feature_debug`().invoke(currentComposer, 0) } } else null,
        )
    }
}
