/*
 * Renders a 24 dp note icon from a drawable resource whose tint depends on whether a note exists,
 * as an instance usable in a no-argument composable slot.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

internal class OwnedBookPreviewCardNoteIcon(
    private val hasNote: Boolean,
    private val muted: Color,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // With hasNote true the tint is the fixed ARGB colour literal; with false it falls back to
        // the muted colour passed in.
        Icon(
            painter = painterResource(R.drawable.ic_note),
            contentDescription = "নোট",
            modifier = Modifier.size(24.dp),
            tint = if (hasNote) Color(0xFFF57C00) else muted,
        )
    }
}
