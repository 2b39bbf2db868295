/*
 * Renders the header of a routine history view: a label, chips that pick day, week, month or year,
 * a pager that moves a time anchor by one period, and a card comparing done with planned. The
 * period and anchor live in MutableState objects supplied by the caller. Chip and arrow taps write
 * back to that shared state, which triggers recomposition wherever it is read. Counts, ratio and
 * atEnd are plain values fixed at construction, so new numbers need a new instance.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.R

internal class RoutineHistoryItemContent(
    private val viewerLabel: String,
    private val periodState: MutableState<String>,
    private val context: Context,
    private val atEnd: Boolean,
    private val anchorState: MutableState<Long>,
    private val planned: Int,
    private val done: Int,
    private val ratio: Float
) {
    /**
     * Emits its pieces straight into the caller's layout scope without a container of its own, so
     * how they stack depends on where invoke is called.
     */
    @Composable
    operator fun invoke() {
        AppText(viewerLabel, Modifier.padding(bottom = 8.dp), RoutineGreen, 13.sp, fontWeight = FontWeight.SemiBold)
        Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Each chip is selected when periodState holds its key string, and tapping it writes
            // that key, which periodLabel and shiftAnchor then read.
            ModeChip(stringResource(R.string.routine_period_day), periodState.value == "day") { periodState.value = "day" }
            ModeChip(stringResource(R.string.routine_repeat_weekly), periodState.value == "week") { periodState.value = "week" }
            ModeChip(stringResource(R.string.routine_period_month), periodState.value == "month") { periodState.value = "month" }
            ModeChip(stringResource(R.string.routine_period_year), periodState.value == "year") { periodState.value = "year" }
        }
        // Steps the anchor one period back or forward; stepping forward is disabled once atEnd is set.
        Row(modifier = Modifier.fillMaxWidth().padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
            // The back arrow is always enabled; shiftAnchor gets the current anchor, the period
            // and a step of -1, and its result replaces the anchor.
            TextButton(onClick = { anchorState.value = shiftAnchor(anchorState.value, periodState.value, -1) }) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = null)
            }
            // The label is built from both states, so changing either the period or the anchor
            // updates it.
            AppText(periodLabel(context, periodState.value, anchorState.value), fontSize = 14.sp, fontWeight = FontWeight.Bold)
            TextButton(onClick = {
                if (!atEnd) {
                    anchorState.value = shiftAnchor(anchorState.value, periodState.value, 1)
                }
            }, enabled = !atEnd) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
            }
        }
        Card(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
            Column(Modifier.padding(16.dp)) {
                // Shows raw counts; for example, 3 done of 5 planned reads "3 / 5". No division
                // happens here, so a planned count of zero is displayed as is.
                AppText("$done / $planned", fontWeight = FontWeight.Bold)
                // Progress comes from the given ratio, not from done and planned, so the bar and
                // the text match only if the caller keeps them consistent.
                LinearProgressIndicator(progress = { ratio }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp), color = RoutineGreen)
            }
        }
        // This heading is the last element emitted; anything listed beneath it is added by the
        // caller after invoke returns.
        AppText(stringResource(R.string.routine_by_book), Modifier.padding(top = 16.dp, bottom = 8.dp), fontWeight = FontWeight.Bold)
    }
}
