/*
 * Renders the reading routine screen body from lists, counts and shared MutableState holders that
 * the caller has already prepared, and does no filtering or querying of its own. From top to
 * bottom it lays out an optional exact-alarm banner, the viewer card, three filter chips, a date
 * and total row, then either an empty-state message or the routine list, and finally a summary
 * bar. Clicks write only to the caller's states: filter, pickingViewer, and the confirmOff and
 * confirmDelete holders passed into each row. Recomposition therefore follows whatever the caller
 * does with those states. Each list row receives the same DAOs, scope and callbacks, so editing,
 * opening and downloading run through the caller's handlers.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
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
import com.prinetro.fununialibrary.ReadingAlarmScheduler
import com.prinetro.fununialibrary.ReadingRoutineSync
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import com.prinetro.fununialibrary.data.ReadingScheduleDao
import com.prinetro.fununialibrary.data.ReadingScheduleEntity
import com.prinetro.fununialibrary.data.RoutineStudentEntity
import java.io.File
import kotlinx.coroutines.CoroutineScope

// Scaffold body of the reading routine list: banner, viewer card, filter chips, list and summary bar.
internal class ScheduleListScreenContent(
    private val context: Context,
    private val shown: List<ReadingScheduleEntity>,
    private val booksGrouped: List<Pair<Pair<Int, String>, List<ReadingScheduleEntity>>>,
    private val scoped: List<ReadingScheduleEntity>,
    private val day: String,
    private val viewerStudent: RoutineStudentEntity?,
    private val doneIds: Set<Long>,
    private val allocatedMinutes: Map<Long, Int>,
    private val libraryDao: LibraryDao,
    private val onEdit: (Long) -> Unit,
    private val scope: CoroutineScope,
    private val dao: ReadingScheduleDao,
    private val onOpenPdf: (File, String, Int) -> Unit,
    private val onDownload: (Book) -> Unit,
    private val pickingViewer: MutableState<Boolean>,
    private val viewerMentor: ReceivedCreatorInfo?,
    private val viewer: MutableState<RoutineViewer>,
    private val viewerTitle: String?,
    private val studentProgress: MutableState<List<ReadingRoutineSync.StudentProgress>>,
    private val todayItems: List<ReadingScheduleEntity>,
    private val tomorrowItems: List<ReadingScheduleEntity>,
    private val missedItems: List<ReadingScheduleEntity>,
    private val filter: MutableState<String>,
    private val dateLabel: String?,
    private val canCreateRoutine: Boolean,
    private val addEnabled: Boolean,
    private val onAdd: (String, Long) -> Unit,
    private val showAsGroupedBooks: Boolean,
    private val myEmail: String?,
    private val confirmOff: MutableState<ReadingScheduleEntity?>,
    private val confirmDelete: MutableState<ReadingScheduleEntity?>,
    private val onToday: () -> Unit,
    private val todayCount: Int,
    private val todayMinutes: Int,
    private val doneToday: Int
) {
    // The invoke operator lets an instance be called like a composable with the PaddingValues a
    // Scaffold hands its body.
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // Applying paddingValues keeps the banner and card clear of the Scaffold's bars.
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // The banner appears only while exact alarms cannot be scheduled. Tapping it starts
            // the intent from exactAlarmSettingsIntent, and does nothing if that intent is null.
            if (!ReadingAlarmScheduler.canScheduleExact(context)) {
                AppText(text = stringResource(id = R.string.routine_exact_off), modifier = Modifier.fillMaxWidth().background(color = Color(4294964453L)).clickable { ReadingAlarmScheduler.exactAlarmSettingsIntent(context)?.let { context.startActivity(it) } }.padding(all = 12.dp), color = Color(4287257088L), fontSize = 12.sp)
            }
            // Tapping the card only sets pickingViewer to true, and the viewer picker is driven by
            // whoever observes that state.
            Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp).clickable  { pickingViewer.value = true }, shape = RoundedCornerShape(size = 18.dp), colors = CardDefaults.cardColors(containerColor = RoutineCream), elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)) {
                // A null viewerTitle reaches the card content as an empty string.
                ScheduleCardContent(viewerStudent, viewerMentor, viewer, viewerTitle.orEmpty(), context, studentProgress).run { Content() }
            }
            // The chip counts come from todayItems, tomorrowItems and missedItems rather than from
            // shown. The literal keys "today", "tomorrow" and "missed" are compared again in the
            // empty state and the create-button check, so all of them must stay spelled alike.
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(space = 8.dp), verticalAlignment = Alignment.Top) {
                FilterChip(text = stringResource(id = R.string.routine_chip_today, routineDigits(value = todayItems.size, context = context)), selected = filter.value == "today", onClick = { filter.value = "today" })
                FilterChip(text = stringResource(id = R.string.routine_chip_tomorrow, routineDigits(value = tomorrowItems.size, context = context)), selected = filter.value == "tomorrow", onClick = { filter.value = "tomorrow" })
                FilterChip(text = stringResource(id = R.string.routine_chip_missed, routineDigits(value = missedItems.size, context = context)), selected = filter.value == "missed", onClick = { filter.value = "missed" })
            }
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // dateLabel is force-unwrapped, so the caller must supply a non-null label
                // whenever this renders.
                AppText(text = dateLabel!!, color = Color(4284443482L), fontSize = 12.sp)
                // The total counts shown, so it reflects the current filter; with three shown
                // entries it prints 3, formatted through routineDigits.
                AppText(text = stringResource(id = R.string.routine_total, routineDigits(value = shown.size, context = context)), color = RoutineGreen, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
            // The empty branch takes weight 1f, like the list branch, so the summary Surface stays
            // pinned at the bottom either way.
            if (shown.isEmpty()) {
                Box(modifier = Modifier.weight(weight = 1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Any filter value other than "missed" or "tomorrow", including "today",
                        // falls through to a message chosen by who is being viewed. The inner when
                        // is used as an expression without an else, so it must cover every
                        // RoutineViewer case.
                        AppText(text = when (filter.value) {
                            "missed" -> stringResource(id = R.string.routine_empty_missed)
                            "tomorrow" -> stringResource(id = R.string.routine_empty_tomorrow)
                            else -> when (viewer.value) {
                                RoutineViewer.Self -> stringResource(id = R.string.routine_empty_today)
                                is RoutineViewer.ManagedStudent -> stringResource(id = R.string.routine_empty_today_student)
                                is RoutineViewer.Received -> stringResource(id = R.string.routine_empty_today_mentor)
                            }
                        }, color = Color.Gray)
                        // The create button needs both permission flags and the "today" filter.
                        // Its click passes onAdd, the selected student and the viewer state to
                        // requestCreateRoutine.
                        if (canCreateRoutine && addEnabled && filter.value == "today") {
                            Button(onClick = { requestCreateRoutine(context = context, onAdd = onAdd, viewerStudent = viewerStudent, viewer = viewer) }, modifier = Modifier.padding(top = 12.dp), shape = RoundedCornerShape(size = 12.dp), colors = ButtonDefaults.buttonColors(containerColor = RoutineGreen), content = { AppText(text = stringResource(id = R.string.routine_create)) })
                        }
                    }
                }
            } else {
                LazyColumn(modifier = Modifier.weight(weight = 1f).fillMaxWidth(), contentPadding = PaddingValues(bottom = 12.dp)) {
                    // Grouped mode draws rows from booksGrouped while the flat mode and the total
                    // above use shown, so the caller must keep the two lists describing the same
                    // entries.
                    if (showAsGroupedBooks) {
                        booksGrouped.forEach { (key, bookItems) ->
                            item(key = "book_header_${key.component1()}_${key.component2()}") {
                                // Only the title half of the group key is displayed.
                                ScheduleBookHeader(bookTitle = key.component2())
                            }
                            // Rows are keyed by schedule id so per-row state stays with its entry
                            // when groups reorder.
                            items(count = bookItems.size, key = { index -> bookItems[index].id }) { index ->
                                ScheduleListItem(item = bookItems[index], day = day, viewerStudent = viewerStudent, doneIds = doneIds, allocatedMinutes = allocatedMinutes, myEmail = myEmail, libraryDao = libraryDao, onEdit = onEdit, scope = scope, dao = dao, context = context, onOpenPdf = onOpenPdf, onDownload = onDownload, scoped = scoped, studentProgress = studentProgress, filter = filter, confirmOff = confirmOff, confirmDelete = confirmDelete)
                            }
                        }
                    } else {
                        // The flat list uses the same id keys as grouped mode, so ids in shown
                        // must be distinct.
                        items(count = shown.size, key = { index -> shown[index].id }) { index ->
                            ScheduleListItem(item = shown[index], myEmail = myEmail, day = day, viewerStudent = viewerStudent, doneIds = doneIds, allocatedMinutes = allocatedMinutes, libraryDao = libraryDao, onEdit = onEdit, scope = scope, dao = dao, context = context, onOpenPdf = onOpenPdf, onDownload = onDownload, scoped = scoped, studentProgress = studentProgress, filter = filter, confirmOff = confirmOff, confirmDelete = confirmDelete)
                        }
                    }
                }
            }
            // Rounding only the top corners makes the summary read as a bottom sheet below the
            // weighted content.
            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp), color = RoutineGreen) {
                // Today's count, minutes and done total pass through unchanged, and onToday is the
                // bar's only action.
                ScheduleListSummary(onToday = onToday, todayCount = todayCount, context = context, todayMinutes = todayMinutes, doneToday = doneToday)
            }
        }
    }
}
