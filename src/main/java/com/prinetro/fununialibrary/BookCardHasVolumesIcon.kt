/*
 * Passes the volume icon's inputs to BookListActionIcon at 22 dp, reading isFilePresent's current
 * value so the icon recomposes when that state changes.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun BookCardHasVolumesIcon(
    hasVolumes: Boolean,
    ownUrl: String,
    primaryGreen: Color,
    isFilePresent: MutableState<Boolean>
) {
    BookListActionIcon(hasVolumes, ownUrl, isFilePresent.value, primaryGreen, 22.dp)
}
