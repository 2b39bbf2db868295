/*
 * Draws a progress panel with a bar or a spinner, a bold status line and a cancel button, all
 * driven by the four state holders the caller passes in. Reading progress.value and status.value
 * here subscribes this composable, so when the caller updates them the panel redraws. The cancel
 * button cancels whatever Job is stored, clears working and empties status. It does not touch
 * progress.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job

@Composable
internal fun LibraryNoticeHostContent(
    progress: MutableState<Float?>,
    status: MutableState<String>,
    job: MutableState<Job?>,
    working: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier
            .padding(22.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val value = progress.value
        // A null progress selects the spinner. Any number, including 0f, switches to the bar.
        if (value == null) {
            // Unknown progress: show an indeterminate spinner.
            CircularProgressIndicator(
                modifier = Modifier.size(36.dp),
                color = NoticeGreenSoft,
            )
        } else {
            LinearProgressIndicator(
                progress = { progress.value ?: 0f },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp),
                color = NoticeGreenSoft,
            )
        }
        AppText(
            text = status.value,
            color = Color(0xFF1C2B24),
            fontWeight = FontWeight.Bold,
        )
        // With no Job stored, the cancel call does nothing, but working and status are still
        // reset.
        TextButton(
            onClick = {
                job.value?.cancel()
                working.value = false
                status.value = ""
            }
        ) {
            AppText("বাতিল করুন", color = NoticeGreen)
        }
    }
}
