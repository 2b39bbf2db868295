/*
 * Draws one tappable-looking book row for a schedule editor: a book icon, the chosen title or a
 * prompt to pick one, the writer when known, and a trailing chevron. Both states are only read
 * here, never written, so the row recomposes whenever a caller updates the title or writer.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.R

@Composable
internal fun ColumnScope.ScheduleEditBookRowContent(
    title: MutableState<String>,
    writer: MutableState<String>
) {
    Row(
        modifier = Modifier.padding(14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.MenuBook, contentDescription = null, tint = RoutineGreen)
        // Weight 1f lets the text column take all width left between the two icons, which keeps
        // the chevron at the trailing edge and gives the title a bounded width to ellipsize
        // within.
        Column(Modifier.weight(1f).padding(horizontal = 10.dp), horizontalAlignment = Alignment.Start) {
            // A blank title, including one of only spaces, shows the prompt to choose a book
            // instead of empty text.
            AppText(
                if (title.value.isBlank()) {
                    stringResource(R.string.routine_choose_book)
                } else {
                    title.value
                },
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The writer line is left out entirely when blank, so a row without a writer shows
            // only the title line.
            if (writer.value.isNotBlank()) {
                AppText(writer.value, fontSize = 12.sp, color = Color.Gray)
            }
        }
        Icon(Icons.Default.ChevronRight, contentDescription = null, tint = Color.Gray)
    }
}
