/*
 * Shows a hint over a wrapping row of filter chips, one per entry in mazhabKeys, and stores the
 * chosen keys in the caller's picked state, which the chips read back to show their selection.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Mazhab hint followed by one toggle chip per mazhab key.
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.MazhabHintSection(
    picked: MutableState<Set<String>>,
    context: Context
) {
    AppText(stringResource(R.string.pdfreq_mazhab_hint), color = Color(4284312419), fontSize = 13.sp)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        mazhabKeys.forEach { key ->
            val sel = picked.value.contains(key)
            // The click handler re-reads picked.value and assigns a new set rather than mutating
            // the old one, so clicking A on {A, B} yields {B} and on {B} yields {A, B}.
            FilterChip(
                sel,
                { picked.value = (if (picked.value.contains(key)) picked.value.minus(key) else picked.value.plus(key)) },
                { AppText(key) }
            )
        }
    }
}
