/*
 * Renders a text button that closes the delete confirmation dialog by setting the shared flag to
 * false.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun CancelDeleteButton(
    showDeleteConfirmDialog: MutableState<Boolean>,
    content: @Composable RowScope.() -> Unit
) {
    // With no keys, remember keeps the first lambda and the first showDeleteConfirmDialog it
    // captured.
    val onClick = remember {
        {
            showDeleteConfirmDialog.value = false
        }
    }
    TextButton(
        onClick = onClick, content = content
    )
}
