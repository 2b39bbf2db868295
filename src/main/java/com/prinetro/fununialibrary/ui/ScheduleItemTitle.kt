/*
 * Draws a book title as a bold green heading, cut off with an ellipsis after two lines.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prinetro.fununialibrary.AppText

/**
 * Because the receiver is LazyItemScope, this can only be called inside lazy list item content,
 * even though the body never uses the receiver.
 */
@Composable
internal fun LazyItemScope.ScheduleBookHeader(bookTitle: String) {
    AppText(
        text = bookTitle,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        color = RoutineGreen,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2
    )
}
