/*
 * Bundles an icon, a label and a click callback into one action, enabled unless set otherwise.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.ui.graphics.vector.ImageVector

data class RoutineTopAction(
    val icon: ImageVector,
    val label: String,
    val onClick: () -> Unit,
    val enabled: Boolean = true
)
