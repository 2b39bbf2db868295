/*
 * Bundles one row's id, title and hint resource ids, icon, tint colour and bubble colour as an
 * immutable value.
 */
package com.prinetro.fununialibrary

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

private data class PhoneSyncRowData(
    val id: String,
    val titleRes: Int,
    val hintRes: Int,
    val icon: ImageVector,
    val tint: Color,
    val bubble: Color
)
