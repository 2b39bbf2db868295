/*
 * Draws a white view-mode icon: an account-tree glyph when treeMode is true and a grid glyph
 * otherwise. The docs_view string serves as its content description in both cases.
 */
package com.prinetro.fununialibrary

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

class TreeModeIcon(
    private val treeMode: Boolean,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Icon(
            if (treeMode) Icons.Default.AccountTree else Icons.Default.GridView,
            stringResource(R.string.docs_view),
            tint = Color.White,
        )
    }
}
