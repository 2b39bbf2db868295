/*
 * Wraps a Material 3 TopAppBar in a Column so the bar sits below the status bar. The title and
 * back button come from ProfileScaffoldTitle and ProfileScaffoldNavigationIcon, and the caller's
 * actions are passed through unchanged.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.layout.RowScope

/** Transparent top bar with a title, a back button and actions. */
@Composable
internal fun ProfileScaffoldTopBarContent(
    title: String,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit,
) {
    // The status bar padding is on the Column, not the bar, so only the bar is pushed down.
    // Because the container is transparent, whatever is behind still shows through.
    Column(
        modifier = Modifier.statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // onBack is reached only through the navigation icon. The actions lambda runs in the bar's
        // RowScope.
        TopAppBar(
            title = { ProfileScaffoldTitle(title = title) },
            navigationIcon = { ProfileScaffoldNavigationIcon(onBack = onBack) },
            actions = actions,
            colors =
                TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent,
                ),
        )
    }
}
