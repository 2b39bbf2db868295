/*
 * Draws one scheduled-reading card for a day. It shows the book cover and title, the scheduled
 * time and duration, a line and bar for minutes read against the target, and action buttons when
 * viewingStudent is false. Every value comes from the constructor, and the class holds no mutable
 * state, so each recomposition redraws the card from those values. The first button's handler is
 * built by routineFirstClick with onOpenPdf. When phoneRead is false, the second button's handler
 * is built by routineSecondClick from scope, dao, item and day.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.BookCoverImage
import com.prinetro.fununialibrary.R
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.ReadingScheduleDao
import com.prinetro.fununialibrary.data.ReadingScheduleEntity
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * phoneRead chooses which case the card shows: minutes-based phone progress with a hint, or a
 * physical-reading label with a manual button. finished is taken as given and is not worked out
 * from readMin and targetMin. It sets the colors and wording throughout the card.
 */
internal class TodayPlanCardContent(
    private val targetMin: Int,
    private val readMin: Int,
    private val finished: Boolean,
    private val context: Context,
    private val viewingStudent: Boolean,
    private val book: Book?,
    private val item: ReadingScheduleEntity,
    private val phoneRead: Boolean,
    private val onOpenPdf: (File, String, Int) -> Unit,
    private val scope: CoroutineScope,
    private val dao: ReadingScheduleDao,
    private val day: String
) {

    /**
     * Declared as a ColumnScope extension, so it can only be called from inside a Column or
     * another ColumnScope receiver.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(8.dp))
                ) {
                    // When book is null, the safe call passes null as the image link instead of
                    // failing.
                    BookCoverImage(
                        book?.book_image_link,
                        false,
                        false,
                        0,
                        Modifier.fillMaxSize()
                    )
                }
                // weight(1f) gives this text column all the row width left after the fixed 48dp
                // cover and the status label. Long titles are therefore cut with an ellipsis
                // rather than pushing the label off the card.
                Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
                    AppText(
                        item.bookTitle,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    AppText(
                        stringResource(
                            R.string.routine_time_minutes,
                            routineClock(context, item.hour, item.minute),
                            routineDigits(item.durationMinutes, context)
                        ),
                        color = Color.Gray,
                        fontSize = 12.sp
                    )
                    // This line shows targetMin as given. The fulfillment line below uses the
                    // value clamped to at least 1.
                    AppText(
                        if (phoneRead) {
                            stringResource(
                                R.string.routine_phone_progress,
                                routineDigits(readMin, context),
                                routineDigits(targetMin, context)
                            )
                        } else {
                            stringResource(R.string.routine_method_physical)
                        },
                        color = Color.Gray,
                        fontSize = 12.sp
                    )
                }
                // The status label uses RoutineGreen when finished and a fixed accent color
                // otherwise. The fulfillment text and progress bar below repeat the same color
                // choice.
                AppText(
                    stringResource(if (finished) R.string.routine_done else R.string.routine_left),
                    color = if (finished) RoutineGreen else Color(0xFFE53935),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // The clamp keeps the division below from dividing by zero. For example, targetMin 0
            // with readMin 5 gives safeTarget 1 and a raw fraction of 5, which the next line caps
            // at 1.
            val safeTarget = targetMin.coerceAtLeast(1)
            // readMin 15 and target 30 give 0.5. readMin 45 gives 1.5, which is capped to 1, so
            // the bar never overflows. A negative readMin is raised to 0.
            val frac = (readMin.toFloat() / safeTarget.toFloat()).coerceIn(0f, 1f)
            // The wording depends only on finished. A bar that is full while finished is false
            // still shows the partial text.
            AppText(
                text = if (finished) {
                    stringResource(
                        R.string.routine_fulfill_done,
                        routineDigits(readMin, context),
                        routineDigits(safeTarget, context)
                    )
                } else {
                    stringResource(
                        R.string.routine_fulfill_partial,
                        routineDigits(readMin, context),
                        routineDigits(safeTarget, context)
                    )
                },
                modifier = Modifier.padding(top = 8.dp),
                color = if (finished) RoutineGreen else Color(0xFFE53935),
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
            LinearProgressIndicator(
                progress = { frac },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                color = if (finished) RoutineGreen else Color(0xFFE53935),
                trackColor = RoutineGreenSoft
            )
            // In student-viewing mode, no actions are drawn and the card is read-only.
            if (!viewingStudent) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Both row children take weight(1f), so they split the row width equally.
                    OutlinedButton(
                        onClick = routineFirstClick(context, item, onOpenPdf),
                        modifier = Modifier.weight(1f)
                    ) { OpenFileInChooserButtonContent() }
                    // In phone reading, a text takes the place of the second button. The top
                    // padding lines it up roughly with the button's text, because the row aligns
                    // to the top.
                    if (phoneRead) {
                        AppText(
                            stringResource(
                                if (finished) R.string.routine_target_done else R.string.routine_target_hint
                            ),
                            modifier = Modifier
                                .weight(1f)
                                .padding(top = 10.dp),
                            color = if (finished) RoutineGreen else Color.Gray,
                            fontSize = 12.sp
                        )
                    } else {
                        // In physical reading, progress is marked by hand. The button turns gray
                        // once finished, but it stays clickable with the same handler.
                        Button(
                            onClick = routineSecondClick(scope, finished, dao, item, day, context),
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = if (finished) Color.Gray else RoutineGreen
                            )
                        ) {
                            // The label text comes from routineActionLabel and follows finished.
                            routineActionLabel(finished)
                        }
                    }
                }
            }
        }
    }

}
