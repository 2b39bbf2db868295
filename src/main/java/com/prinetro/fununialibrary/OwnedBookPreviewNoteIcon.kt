/*
 * Draws the ic_note drawable at 22 dp, colored by whether a note exists.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

internal class OwnedBookPreviewNoteIcon(
    private val hasNote: Boolean,
    private val muted: Color
) {
    @Composable
    operator fun invoke() {
        // Both hasNote and muted are fixed at construction, so a changed note status needs a new
        // instance.
        Icon(
            painterResource(R.drawable.ic_note),
            "\u09a8\u09cb\u099f",
            Modifier.size(22.dp),
            if (hasNote) Color(0xFFF57C00) else muted
        )
    }
}
