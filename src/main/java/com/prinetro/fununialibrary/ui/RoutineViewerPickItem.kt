/*
 * Draws the lazy-list row for picking RoutineViewer.Self as the routine viewer, as an extension
 * invoked inside a LazyItemScope. The current selection decides the highlight. Only when it is
 * RoutineViewer.Self does the card get a RoutineGreenSoft fill and a check icon; any other
 * selection leaves it white with no icon. Tapping anywhere on the card reports RoutineViewer.Self
 * through onPick, whatever the current selection is.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.R

private class RoutineViewerPickItem(
    private val selected: RoutineViewer,
    private val onPick: (RoutineViewer) -> Unit,
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        // Any other viewer, such as a ManagedStudent, leaves this row unhighlighted.
        val isSelected = selected is RoutineViewer.Self
        // Keyed on onPick, so the click lambda is rebuilt only when a new callback arrives and
        // otherwise stays the same instance across recompositions.
        val onClick = remember(onPick) {
            {
                onPick(RoutineViewer.Self)
            }
        }
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick),
            colors = CardDefaults.cardColors(
                containerColor = if (isSelected) RoutineGreenSoft else Color.White,
            ),
        ) {
            Row(
                modifier = Modifier.padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A weight of 1f lets the label fill the remaining width, which pushes the check
                // icon to the row's end.
                AppText(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.routine_viewer_self),
                    fontWeight = FontWeight.SemiBold,
                )
                if (isSelected) {
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = null,
                        tint = RoutineGreen,
                    )
                }
            }
        }
    }
}
