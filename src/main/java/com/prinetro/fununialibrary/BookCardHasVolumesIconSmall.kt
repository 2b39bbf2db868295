/*
 * Passes hasVolumes, ownUrl, primaryGreen and the current isFilePresent value to
 * BookListActionIcon at 26 dp, so the icon recomposes when that state changes.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun BookCardHasVolumesIconSmall(
    hasVolumes: Boolean,
    ownUrl: String,
    primaryGreen: Color,
    isFilePresent: MutableState<Boolean>
) {
    BookListActionIcon(hasVolumes, ownUrl, isFilePresent.value, primaryGreen, 26.dp)
}
