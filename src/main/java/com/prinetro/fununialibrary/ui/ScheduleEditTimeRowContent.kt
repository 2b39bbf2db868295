/*
 * Shows the scheduled time as one large bold line beside a clock icon. The hour and minute are
 * read through intValue during composition and never written, so the text redraws whenever a
 * caller changes either state.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.formatScheduleTime

@Composable
internal fun ColumnScope.ScheduleEditTimeRowContent(
    hour: MutableIntState,
    minute: MutableIntState
) {
    Row(
        modifier = Modifier.padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.AccessTime, contentDescription = null, tint = RoutineGreen)
        // Both values go straight to formatScheduleTime with no range check here, so any limits on
        // hour or minute must be kept by whoever sets them.
        AppText(
            text = formatScheduleTime(hour.intValue, minute.intValue),
            modifier = Modifier.padding(start = 12.dp),
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
