/*
 * Shows either a small white progress spinner or the bold action label inside a row, depending on
 * the shared busy flag, so a button's content can swap while work runs.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun RowScope.BusyOrLabelContent(
    actionLabel: String,
    busy: MutableState<Boolean>,
) {
    // Reading busy.value here makes Compose recompose this content whenever the flag flips, so no
    // other trigger is needed.
    if (busy.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(22.dp),
            color = Color.White,
            strokeWidth = 2.dp,
        )
    } else {
        AppText(
            text = actionLabel,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
