/*
 * Draws a 22 dp note icon from the ic_note drawable, tinted primaryGreen when canNote is true and
 * absentTint otherwise.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
fun BookCardNoteIcon(
    canNote: Boolean,
    primaryGreen: Color,
    absentTint: Color,
    noteLabel: String
) {
    // painterResource loads a drawable resource instead of a vector from the Icons set; noteLabel
    // is the content description in both tint states.
    Icon(
        painter = painterResource(R.drawable.ic_note),
        contentDescription = noteLabel,
        modifier = Modifier.size(22.dp),
        tint = if (canNote) primaryGreen else absentTint
    )
}
