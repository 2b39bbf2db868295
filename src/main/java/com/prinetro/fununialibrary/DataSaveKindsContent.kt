/*
 * Keeps the kind selections in one caller-owned MutableState list; every checkbox change writes a
 * new list into it, so Compose sees a new value and redraws the lines.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Horizontally scrollable table of save kinds: a header, a divider, then one
 * numbered line per kind whose checkbox toggles only that kind.
 */
@Composable
internal fun DataSaveKindsContent(
    kinds: MutableState<List<SaveKindRow>>,
) {
    Column(
        modifier =
            Modifier
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 12.dp, vertical = 10.dp),
    ) {
        SaveKindHeader()
        HorizontalDivider(
            modifier =
                Modifier.padding(
                    bottom = 4.dp,
                ),
            color = Color(0xFFE6E1D6),
        )
        // Numbers shown are the list position plus one, so the first kind reads 1. A toggle
        // matches rows by id rather than by index, and every row sharing that id flips with it.
        kinds.value.forEachIndexed { index, row ->
            SaveKindLine(
                number = index + 1,
                row = row,
                onChange = { value ->
                    kinds.value =
                        kinds.value.map { it ->
                            if (it.id == row.id) it.copy(selected = value) else it
                        }
                },
            )
        }
    }
}
