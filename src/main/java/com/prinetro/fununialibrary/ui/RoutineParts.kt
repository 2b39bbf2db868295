/*
 * Shared pieces for the reading routine screens: colours, digit and clock text in the app
 * language, moving and labelling history periods, the actions behind a routine's buttons, one list
 * row, the summary bar and the home card. Most functions are given a Context and state holders by
 * the calling screen and change nothing of their own. The row reports delete and switch-off
 * requests by setting the caller's confirmOff and confirmDelete holders, and leaves the confirming
 * to the caller. The click helpers return lambdas, so a caller can build them once and hand them
 * to buttons. Database writes and syncing run on Dispatchers.IO in the scope the caller passes in.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.AppLanguage
import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.MainActivity
import com.prinetro.fununialibrary.formatScheduleTime
import com.prinetro.fununialibrary.R
import com.prinetro.fununialibrary.ReadingRoutineSync
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import com.prinetro.fununialibrary.data.ReadingCompletionEntity
import com.prinetro.fununialibrary.data.ReadingScheduleDao
import com.prinetro.fununialibrary.data.ReadingScheduleEntity
import com.prinetro.fununialibrary.data.RoutineStudentEntity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Dark green marks selected chips, done states, icons and switch tracks; the soft green is the
 * unselected chip fill; cream is the home card's background.
 */
internal val RoutineGreen = Color(0xFF1B6B43)
internal val RoutineGreenSoft = Color(0xFFE7F6EF)
internal val RoutineCream = Color(0xFFFFF8E7)

/** A count in the app language's digits (Bengali digits while the app is in Bengali). */
internal fun routineDigits(value: Int, context: Context): String {
    // Turns each ASCII digit into the matching Bengali digit by offsetting from '০', because the
    // Bengali digits follow one another in Unicode. For example, 12 becomes "১২". Other
    // characters, such as a minus sign, stay as they are.
    val plain = value.toString()
    return if (AppLanguage.code == "bn") plain.map { if (it in '0'..'9') '০' + (it - '0') else it }.joinToString("") else plain
}

/** The routine's clock time in 12-hour form, in the app language's digits. */
internal fun routineClock(context: Context, hour: Int, minute: Int): String {
    // Only the ASCII digits in the formatScheduleTime result are swapped. Separators and any
    // letters it returns are left alone, so "7:05" becomes "৭:০৫".
    val plain = formatScheduleTime(hour, minute)
    return if (AppLanguage.code == "bn") plain.map { if (it in '0'..'9') '০' + (it - '0') else it }.joinToString("") else plain
}

/**
 * A selected chip is solid green with white text; an unselected one is soft green with green text.
 * The whole rounded surface takes the click.
 */
@Composable
internal fun FilterChip(text: String, selected: Boolean, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(20.dp),
        color = if (selected) RoutineGreen else RoutineGreenSoft,
    ) {
        AppText(text, Modifier.padding(horizontal = 12.dp, vertical = 7.dp), if (selected) Color.White else RoutineGreen, 12.sp, FontWeight.SemiBold)
    }
}

/**
 * Looks and behaves exactly like FilterChip; only the call name differs.
 */
@Composable
internal fun ModeChip(label: String, selected: Boolean, onClick: () -> Unit) = FilterChip(label, selected, onClick)

/** Moves a period anchor by delta days, weeks, months or years. */
internal fun shiftAnchor(anchor: Long, period: String, delta: Int): Long = Calendar.getInstance().apply {
    // Calendar.add carries into larger fields and clamps the day of month. For example, 31 January
    // plus one "month" lands on the last day of February. Any period other than week, month or
    // year moves by days, and a negative delta moves back.
    timeInMillis = anchor
    when (period) {
        "week" -> add(Calendar.WEEK_OF_YEAR, delta)
        "month" -> add(Calendar.MONTH, delta)
        "year" -> add(Calendar.YEAR, delta)
        else -> add(Calendar.DAY_OF_YEAR, delta)
    }
}.timeInMillis

/** The period around anchor as shown above the history: a date, a week's range, a month or a year. */
internal fun periodLabel(context: Context, period: String, anchor: Long): String {
    // Month names and date order come from the app language, not the phone locale.
    val locale = Locale(AppLanguage.code)
    return when (period) {
        "week" -> {
            // Setting DAY_OF_WEEK keeps the same week, so this moves back or forward to the first
            // day of the anchor's week, as the default calendar defines it. With a Sunday-first
            // week, a Wednesday anchor gives that week's Sunday to Saturday.
            val start = Calendar.getInstance().apply { timeInMillis = anchor; set(Calendar.DAY_OF_WEEK, firstDayOfWeek) }
            val end = (start.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, 6) }
            val f = SimpleDateFormat("d MMM", locale)
            "${f.format(start.time)} - ${f.format(end.time)}"
        }
        "month" -> SimpleDateFormat("MMMM yyyy", locale).format(anchor)
        "year" -> SimpleDateFormat("yyyy", locale).format(anchor)
        else -> SimpleDateFormat("d MMMM yyyy", locale).format(anchor)
    }
}

/** The downloaded copy of a routine's book, or null. */
private fun routineBookFile(context: Context, bookId: Int): File? =
    File(context.filesDir, "book_$bookId.pdf").takeIf { it.exists() }

/** Opens the routine's book: the downloaded copy in the reader, else through MainActivity, which fetches it. */
internal fun routineFirstClick(context: Context, item: ReadingScheduleEntity, onOpenPdf: (File, String, Int) -> Unit): () -> Unit = {
    val file = routineBookFile(context, item.bookId)
    if (file != null) {
        // A file that is already downloaded goes straight to the reader callback with its title
        // and id.
        onOpenPdf(file, item.bookTitle, item.bookId)
    } else {
        // NEW_TASK lets a non-Activity context start the activity. CLEAR_TOP with SINGLE_TOP
        // brings back a MainActivity already on the stack instead of stacking a new one. The two
        // extras name the book to open.
        context.startActivity(
            Intent(context, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("open_book_id", item.bookId)
                .putExtra("open_book_title", item.bookTitle)
        )
    }
}

/** Marks a physically read routine done for the day, or takes the mark back. */
internal fun routineSecondClick(
    scope: CoroutineScope,
    finished: Boolean,
    dao: ReadingScheduleDao,
    item: ReadingScheduleEntity,
    day: String,
    context: Context,
): () -> Unit = {
    scope.launch(Dispatchers.IO) {
        // finished is the state when the lambda was built, so the tap flips it: it removes today's
        // mark, or adds one stamped with the current time.
        if (finished) {
            dao.clearCompletion(item.id, day)
        } else {
            dao.insertCompletion(ReadingCompletionEntity(scheduleId = item.id, bookId = item.bookId, dayKey = day, completedAt = System.currentTimeMillis()))
        }
        // Runs after the local write, so the progress that gets pushed already holds the change.
        ReadingRoutineSync.pushProgress(context)
    }
}

/**
 * Shows the done text once the routine is finished, otherwise the prompt to mark it complete.
 */
@Composable
internal fun RowScope.routineActionLabel(finished: Boolean) {
    AppText(stringResource(if (finished) R.string.routine_done else R.string.routine_completion), fontSize = 13.sp)
}

/**
 * Button label for reading the routine's book, in routine green.
 */
@Composable
internal fun RowScope.OpenFileInChooserButtonContent() {
    AppText(stringResource(R.string.routine_read), color = RoutineGreen, fontSize = 13.sp)
}

/** Asks the form for a new routine: for the student being viewed, else for the user's own. */
internal fun requestCreateRoutine(
    context: Context,
    onAdd: (String, Long) -> Unit,
    viewerStudent: RoutineStudentEntity?,
    viewer: MutableState<RoutineViewer>,
) {
    // A new routine is aimed at a student only when a managed student is being viewed and that
    // student's row is loaded. Otherwise an empty email and id 0 ask for the user's own routine.
    val current = viewer.value
    if (current is RoutineViewer.ManagedStudent && viewerStudent != null) {
        onAdd(viewerStudent.gmail, viewerStudent.id)
    } else {
        onAdd("", 0L)
    }
}

/** One routine in the list: book, time, repeat, today's state; edit, switch off and delete. */
@Composable
internal fun ScheduleListItem(
    item: ReadingScheduleEntity,
    day: String,
    viewerStudent: RoutineStudentEntity?,
    doneIds: Set<Long>,
    allocatedMinutes: Map<Long, Int>,
    myEmail: String?,
    libraryDao: LibraryDao,
    onEdit: (Long) -> Unit,
    scope: CoroutineScope,
    dao: ReadingScheduleDao,
    context: Context,
    onOpenPdf: (File, String, Int) -> Unit,
    onDownload: (Book) -> Unit,
    scoped: List<ReadingScheduleEntity>,
    studentProgress: MutableState<List<ReadingRoutineSync.StudentProgress>>,
    filter: MutableState<String>,
    confirmOff: MutableState<ReadingScheduleEntity?>,
    confirmDelete: MutableState<ReadingScheduleEntity?>,
) {
    // A student's row takes its state from the synced progress; the user's own from today's marks and reading.
    val progress = studentProgress.value.firstOrNull { it.serverRoutineId == item.serverId && it.dayKey == day }
    // Reading minutes come first from the synced progress for this server routine and day, then
    // from the locally allocated minutes, and default to 0.
    val readMin = progress?.readMinutes ?: allocatedMinutes[item.id] ?: 0
    // Synced progress decides on its own when it exists. Otherwise a routine counts as done when
    // it is marked for today, or when it is read on the phone and the minutes reach its length.
    // For example, a phone routine of 20 minutes with 25 read counts as done with no mark.
    val done = progress?.completed ?: (item.id in doneIds || (item.readMethod == "phone" && readMin >= item.durationMinutes))
    // Only the routine's own maker changes it; a received routine is read-only here.
    val editable = viewerStudent != null || item.creatorEmail.isBlank() || item.creatorEmail.equals(myEmail.orEmpty(), ignoreCase = true)
    // The card opens the editor only when the routine is editable. That means a student is being
    // viewed, the routine has no creator, or its creator matches this account ignoring case. A
    // null account email only passes through the blank-creator case.
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 5.dp).clickable(enabled = editable) { onEdit(item.id) },
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // Long titles are cut to one line with an ellipsis so the controls on the right
                // keep their room.
                AppText(item.bookTitle, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Both the clock time and the duration use the app language's digits.
                AppText(
                    stringResource(R.string.routine_time_minutes, routineClock(context, item.hour, item.minute), routineDigits(item.durationMinutes, context)),
                    color = Color.Gray, fontSize = 12.sp,
                )
                // Any repeat mode other than "once" or "weekly" shows the daily text.
                val repeat = when (item.repeatMode) {
                    "once" -> stringResource(R.string.routine_repeat_once)
                    "weekly" -> stringResource(R.string.routine_repeat_weekly)
                    else -> stringResource(R.string.routine_repeat_daily)
                }
                // Shows the repeat text picked just above.
                AppText(repeat, color = Color.Gray, fontSize = 12.sp)
                // The done or left line is left out while the list is filtered to tomorrow.
                if (filter.value != "tomorrow") {
                    AppText(
                        stringResource(if (done) R.string.routine_done else R.string.routine_left),
                        color = if (done) RoutineGreen else Color(0xFFE53935), fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            // Routines that came from someone else show no switch, edit or delete controls.
            if (editable) {
                Switch(
                    checked = item.enabled,
                    onCheckedChange = { on ->
                        if (on) {
                            // Switching on takes effect at once: the enabled copy is saved, then
                            // its alarm is scheduled from that same copy.
                            scope.launch(Dispatchers.IO) {
                                val back = item.copy(enabled = true)
                                dao.update(back)
                                com.prinetro.fununialibrary.ReadingAlarmScheduler.schedule(context, back)
                            }
                        } else {
                            // Switching off only asks the caller to confirm. The switch stays on,
                            // because checked reads item.enabled.
                            confirmOff.value = item
                        }
                    },
                    colors = SwitchDefaults.colors(checkedTrackColor = RoutineGreen),
                )
                // Editing from the icon goes through the same onEdit as tapping the card.
                IconButton(onClick = { onEdit(item.id) }) { Icon(Icons.Default.Edit, contentDescription = stringResource(R.string.routine_edit), tint = RoutineGreen) }
                // Deleting is also just a request. The row goes into the caller's confirmDelete
                // holder.
                IconButton(onClick = { confirmDelete.value = item }) { Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.routine_delete), tint = Color(0xFFE53935)) }
            }
        }
    }
}

/** The bar under the list: today's routines, minutes and how many are done, and the way to today's plan. */
@Composable
internal fun ScheduleListSummary(onToday: () -> Unit, todayCount: Int, context: Context, todayMinutes: Int, doneToday: Int) {
    // All counts arrive already worked out; this bar only formats them in the app language's
    // digits.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f)) {
            // One line holds the number of routines and the total minutes; the done count sits
            // below it, slightly faded.
            AppText(stringResource(R.string.routine_today_minutes, routineDigits(todayCount, context), routineDigits(todayMinutes, context)), color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            AppText(stringResource(R.string.routine_done_count, routineDigits(doneToday, context)), color = Color.White.copy(alpha = 0.85f), fontSize = 12.sp)
        }
        // A white button in the green bar leads to today's plan through onToday.
        Button(onClick = onToday, colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = RoutineGreen)) {
            AppText(stringResource(R.string.routine_today_plan), color = RoutineGreen, fontSize = 13.sp)
        }
    }
}

/** The home's routine card: today's routines, minutes and how many are done; a tap opens today's plan (or the routine page when none is set). */
@Composable
fun RoutineHomeCard() {
    // The DAO is fetched once and kept through recompositions.
    val context = androidx.compose.ui.platform.LocalContext.current
    val dao = androidx.compose.runtime.remember { com.prinetro.fununialibrary.data.BookmarkDatabase.getDatabase(context).readingScheduleDao() }
    // The day key is taken again on each recomposition, so the completions query follows the
    // current day.
    val day = com.prinetro.fununialibrary.data.readingDayKey(System.currentTimeMillis())
    // Both flows start as empty lists, so the first frame can show the empty text before data
    // arrives.
    val all = dao.observeAll().collectAsState(initial = emptyList()).value
    val completions = dao.observeCompletions(day).collectAsState(initial = emptyList()).value
    // Today's routines are those that are on, not waiting on a pending permission, and due today
    // according to occursOn.
    val today = all.filter { it.enabled && it.permissionStatus != "pending" && com.prinetro.fununialibrary.ReadingAlarmScheduler.occursOn(it, Calendar.getInstance()) }
    // A routine counts once however many marks it has today. Only stored marks count here, not
    // minutes read on the phone.
    val done = today.count { item -> completions.any { it.scheduleId == item.id } }
    // With nothing due today the tap opens the routine page; otherwise it opens today's plan.
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)
            .clickable { com.prinetro.fununialibrary.LibraryPages.open(context, if (today.isEmpty()) "reading_schedule" else "reading_today") },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = RoutineCream),
    ) {
        Column(Modifier.padding(14.dp)) {
            AppText(stringResource(R.string.routine_today_plan), color = RoutineGreen, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // The count, minutes and done number are joined with " · " on one line.
            AppText(
                if (today.isEmpty()) stringResource(R.string.routine_empty_today)
                else stringResource(R.string.routine_today_minutes, routineDigits(today.size, context), routineDigits(today.sumOf { it.durationMinutes }, context)) +
                    " · " + stringResource(R.string.routine_done_count, routineDigits(done, context)),
                color = Color(0xFF5F6B5A), fontSize = 12.sp,
            )
        }
    }
}
