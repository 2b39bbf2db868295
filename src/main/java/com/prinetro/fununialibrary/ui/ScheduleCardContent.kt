/*
 * Draws the header row of a routine card: a round avatar, a title and subtitle column, a thin
 * divider and a quote text. The constructor takes the viewer's student or mentor record, the
 * viewer kind and the progress rows, and Content reads them while composing. Because viewerState
 * and studentProgressState are MutableState values read during composition, a change to either
 * recomposes the row and updates the icon and subtitle. Content is an extension on ColumnScope, so
 * it can only be called from inside a Column.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.R
import com.prinetro.fununialibrary.ReadingRoutineSync
import com.prinetro.fununialibrary.data.RoutineStudentEntity
import java.io.File

class ScheduleCardContent(
    private val viewerStudent: RoutineStudentEntity?,
    private val viewerMentor: ReceivedCreatorInfo?,
    private val viewerState: MutableState<RoutineViewer>,
    private val viewerTitle: String,
    private val context: Context,
    private val studentProgressState: MutableState<List<ReadingRoutineSync.StudentProgress>>,
) {

    @Composable
    fun ColumnScope.Content() {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The student's image wins only when it is not blank; otherwise the mentor's path is
            // used, and a missing mentor or null path ends as an empty string so the checks below
            // never see null.
            val avatarPath = viewerStudent?.imagePath?.takeIf { it.isNotBlank() }
                ?: viewerMentor?.imagePath
                ?: ""
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(RoutineGreenSoft)
                    .border(2.dp, RoutineGreen.copy(alpha = 0.25f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // A path alone is not enough: the file must also exist on disk, so a stale path
                // falls back to the icon instead of an empty image.
                if (avatarPath.isNotBlank() && File(avatarPath).exists()) {
                    AsyncImage(
                        model = File(avatarPath),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    // The when covers the three viewer kinds without an else branch, so a new kind
                    // must be added here and in the subtitle below.
                    val icon = when (viewerState.value) {
                        RoutineViewer.Self -> Icons.Filled.Person
                        is RoutineViewer.Received -> Icons.Filled.School
                        is RoutineViewer.ManagedStudent -> Icons.Filled.People
                    }
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(26.dp),
                        tint = RoutineGreen,
                    )
                }
            }
            // Weight 1f here against 1.15f on the quote splits the width left after the 48dp
            // avatar and 1dp divider; for example, 215dp is split about 100dp to this column and
            // 115dp to the quote.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                AppText(viewerTitle, color = Color(0xFF1A1A1A), fontSize = 15.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
                val subtitle = when (viewerState.value) {
                    RoutineViewer.Self -> stringResource(R.string.routine_subtitle_self)
                    is RoutineViewer.Received -> {
                        // Kotlin's nullable equals returns false for a null roleLabel, so a
                        // missing mentor or label shows the teacher message.
                        val fromGuardian = viewerMentor?.roleLabel.equals("guardian", ignoreCase = true)
                        stringResource(if (fromGuardian) R.string.routine_from_guardian else R.string.routine_from_teacher)
                    }
                    is RoutineViewer.ManagedStudent -> {
                        // Counts completed rows against all rows; for example, five rows with
                        // three completed give the ratio 3 of 5, each number passed through
                        // routineDigits with the context.
                        val rows = studentProgressState.value
                        val done = rows.count { it.completed }
                        val total = rows.size
                        // An empty list shows the unsynced message instead of a 0 of 0 ratio.
                        if (total == 0) stringResource(R.string.routine_progress_unsynced)
                        else stringResource(R.string.routine_progress_ratio, routineDigits(done, context), routineDigits(total, context))
                    }
                }
                AppText(subtitle, color = Color(0xFF5F6B5A), fontSize = 11.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
            }
            // The divider is as tall as the 48dp avatar, so it spans the full height of the avatar
            // beside it.
            Box(modifier = Modifier.width(1.dp).height(48.dp).background(RoutineGreen.copy(alpha = 0.18f)))
            AppText(
                text = stringResource(R.string.routine_quote),
                modifier = Modifier
                    .weight(1.15f)
                    .padding(start = 10.dp),
                color = RoutineGreen,
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 15.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 4,
            )
        }
    }
}
