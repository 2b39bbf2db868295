package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.formatReadDuration

/** The reader's read-time badge: the time read, in Bengali hours, minutes or seconds. */
@Composable
internal fun ReadTimeBadge(shownMs: Long) {
    AppText(
        "পড়েছেন: " + formatReadDuration(shownMs),
        Modifier.padding(horizontal = 12.dp, vertical = 6.dp), Color.White, fontSize = 12.sp,
    )
}
