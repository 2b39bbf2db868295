/*
 * Compose screens for reading routines: a routine list, an add/edit form, a today's-plan page and
 * a history page, all reading the readingScheduleDao of BookmarkDatabase. The list screen keeps
 * flags for editing, adding and history, and it returns early to show the form or the history page
 * in its place. The chosen RoutineViewer narrows every row through routinesFor, and that narrowed
 * list feeds the counts, the missed check and the ids given to the history page. The form builds a
 * probe entity and passes it to saveSchedule on the IO dispatcher. saveSchedule writes the rows,
 * schedules an alarm for each one, pushes the rows made for a student through ReadingRoutineSync,
 * and only then hands the result to notifySaved on the main thread.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.ReadingAlarmScheduler
import com.prinetro.fununialibrary.ReadingRoutineSync
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.ReadingScheduleEntity
import com.prinetro.fununialibrary.data.readingDayKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.prinetro.fununialibrary.AppLanguage
import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.R
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import com.prinetro.fununialibrary.data.ReadingDayLog
import com.prinetro.fununialibrary.data.RoutineStudentEntity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Must run off the main thread, because it calls the DAO and the sync directly. With a scheduleId
 * it rewrites that one row from the first book only. Without one it inserts a new row for every
 * book in saveBooks. Rows made for a student (isAssignedCreator) are collected in assignedRows so
 * they can be pushed together after all local writes are done.
 */
private suspend fun saveSchedule(
    context: android.content.Context,
    scheduleId: Long?,
    saveBooks: List<RoutineSaveBook>,
    isAssignedCreator: Boolean,
    probe: ReadingScheduleEntity,
    studentGmail: String,
    creatorEmail: String,
    savedGuardianPasswordState: MutableState<String>,
    savedGuardianTokenState: MutableState<String>,
    onSaved: () -> Unit,
    askExactState: MutableState<Boolean>
) {
    val dao = BookmarkDatabase.getDatabase(context).readingScheduleDao()
    val assignedRows = mutableListOf<ReadingScheduleEntity>()
    // The edit path needs saveBooks to hold at least one entry, since first() throws on an empty
    // list; any books after the first are ignored.
    if (scheduleId != null) {
        val old = dao.getById(scheduleId)
        val book = saveBooks.first()
        // Fields the form does not edit come from the stored row: enabled state, createdAt,
        // guardian password and token, serverId and permissionStatus all survive an edit. If the
        // row is gone (old is null), the code falls back to the probe or the passed states, for
        // example enabled becomes true and serverId becomes 0. An existing non-blank clientKey is
        // kept, so the row keeps its key across edits. Only an assigned routine that has no key
        // gets a new one from newClientKey; otherwise the key stays empty.
        val updatedRoutine = probe.copy(
            id = scheduleId,
            bookId = book.id,
            bookTitle = book.bookTitle,
            bookWriter = book.bookWriter,
            durationMinutes = book.minutes,
            enabled = old?.enabled ?: true,
            createdAt = old?.createdAt ?: probe.createdAt,
            guardianPassword = old?.guardianPassword ?: savedGuardianPasswordState.value,
            guardianEmail = if (isAssignedCreator) studentGmail else old?.guardianEmail.orEmpty(),
            guardianToken = old?.guardianToken ?: savedGuardianTokenState.value,
            serverId = old?.serverId ?: 0,
            creatorEmail = if (isAssignedCreator) creatorEmail else old?.creatorEmail.orEmpty(),
            clientKey = old?.clientKey?.takeIf { it.isNotBlank() }
                ?: if (isAssignedCreator) ReadingRoutineSync.newClientKey() else "",
            permissionStatus = old?.permissionStatus.orEmpty()
        )
        dao.update(updatedRoutine)
        // Rescheduling after the update moves the alarm to the edited time, repeat and days.
        ReadingAlarmScheduler.schedule(context, updatedRoutine)
        if (isAssignedCreator) assignedRows.add(updatedRoutine)
    } else {
        // One timestamp and one day key serve every inserted row, so books saved together share
        // the same createdAt.
        val now = System.currentTimeMillis()
        val todayKey = readingDayKey(now)
        // A personal routine starts with the time already logged today for that book: for example,
        // a day log of 600000 ms gives assignReadMs = 600000. A routine made for a student always
        // starts at 0.
        saveBooks.forEach { book ->
            val savedRoutine = probe.copy(
                id = 0L,
                bookId = book.id,
                bookTitle = book.bookTitle,
                bookWriter = book.bookWriter,
                durationMinutes = book.minutes,
                createdAt = now,
                guardianEmail = if (isAssignedCreator) studentGmail else "",
                creatorEmail = if (isAssignedCreator) creatorEmail else "",
                clientKey = if (isAssignedCreator) ReadingRoutineSync.newClientKey() else "",
                permissionStatus = "",
                assignReadMs = if (isAssignedCreator) 0 else dao.getDayLog(book.id, todayKey)?.durationMs ?: 0
            )
            // The insert returns the generated id. The probe carried id 0, so the copy holding the
            // real id is the one scheduled and pushed, which lets later cancel calls by id find
            // its alarm.
            val savedId = dao.insert(savedRoutine)
            val complete = savedRoutine.copy(id = savedId)
            ReadingAlarmScheduler.schedule(context, complete)
            if (isAssignedCreator) assignedRows.add(complete)
        }
    }
    // True when nothing needed pushing. Otherwise it needs a non-blank creatorEmail and a
    // successful pushAssigned; with a blank email the push is skipped entirely and the result is
    // false.
    val assignmentSynced = assignedRows.isEmpty() || (
        creatorEmail.isNotBlank() &&
            ReadingRoutineSync.pushAssigned(context, assignedRows)
        )
    // The caller's onSaved and the exact-alarm flag are Compose state and UI callbacks, so the
    // switch to the main thread happens before they are touched.
    withContext(Dispatchers.Main) {
        notifySaved(assignedRows, context, creatorEmail, assignmentSynced, onSaved, askExactState)
    }

}

/**
 * Current moment moved by offset days, keeping the time of day: 0 is today and 1 is tomorrow.
 * Calendar rolls over month and year ends, so 31 December plus 1 is 1 January.
 */
private fun routineDay(offset: Int): Calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, offset) }

/** A routine of this account's own, or one a teacher or guardian gave to this account (not one it gave to a student). */
private fun addressedToMe(item: ReadingScheduleEntity, myEmail: String) =
    item.guardianEmail.isBlank() || item.guardianEmail.equals(myEmail, ignoreCase = true)

/** The routines the chosen viewer looks at: own, one managed student's, or one creator's received ones. */
private fun routinesFor(all: List<ReadingScheduleEntity>, viewer: RoutineViewer, student: RoutineStudentEntity?, myEmail: String) =
    when (viewer) {
        // Self also hides rows whose permissionStatus is "pending". ManagedStudent matches
        // guardianEmail to the student's gmail ignoring case, and yields nothing when the student
        // row was not found. Received keeps the rows whose creatorEmail equals the chosen
        // creator's, ignoring case.
        RoutineViewer.Self -> all.filter { addressedToMe(it, myEmail) && it.permissionStatus != "pending" }
        is RoutineViewer.ManagedStudent -> all.filter { student != null && it.guardianEmail.equals(student.gmail, ignoreCase = true) }
        is RoutineViewer.Received -> all.filter { it.creatorEmail.equals(viewer.creatorEmail, ignoreCase = true) }
    }

/** Drawer "reading_schedule": the routine list with today/tomorrow/missed, the viewer card and the add/edit form. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReadingScheduleScreen(
    libraryDao: LibraryDao,
    onBack: () -> Unit,
    onToday: () -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onDownload: (Book) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val db = remember { BookmarkDatabase.getDatabase(context) }
    val dao = remember { db.readingScheduleDao() }
    // editing holds the id of the routine being edited. adding opens a blank form, and addFor is
    // the student Gmail that form is prefilled with.
    val editing = remember { mutableStateOf<Long?>(null) }
    val adding = remember { mutableStateOf(false) }
    val addFor = remember { mutableStateOf("") }
    val history = remember { mutableStateOf(false) }
    // While the form is open it replaces this whole screen. The early return also skips every flow
    // collection below, so those collections start again when the form closes. Back and the form's
    // onDone both clear both flags.
    if (adding.value || editing.value != null) {
        BackHandler { adding.value = false; editing.value = null }
        ScheduleEditScreen(libraryDao, editing.value, addFor.value) { adding.value = false; editing.value = null }
        return
    }
    // Each flow starts as an empty list, so the first frame shows no routines until Room emits.
    val all by dao.observeAll().collectAsState(initial = emptyList())
    val students by db.routineStudentDao().observeAll().collectAsState(initial = emptyList())
    // Today's key is recomputed on every recomposition, and completions and day logs are observed
    // for that key.
    val day = readingDayKey(System.currentTimeMillis())
    val completions by dao.observeCompletions(day).collectAsState(initial = emptyList())
    val dayLogs by dao.observeDayLogs(day).collectAsState(initial = emptyList())
    val myEmail = remember { ReadingRoutineSync.loggedInEmail(context) }
    val viewer = remember { mutableStateOf<RoutineViewer>(RoutineViewer.Self) }
    val pickingViewer = remember { mutableStateOf(false) }
    // One of "today", "tomorrow" or "missed"; any other value shows today's list.
    val filter = remember { mutableStateOf("today") }
    val confirmOff = remember { mutableStateOf<ReadingScheduleEntity?>(null) }
    val confirmDelete = remember { mutableStateOf<ReadingScheduleEntity?>(null) }
    val studentProgress = remember { mutableStateOf<List<ReadingRoutineSync.StudentProgress>>(emptyList()) }
    // Resolves a ManagedStudent id to its stored row. It is null for other viewers or when no row
    // has that id.
    val viewerStudent = (viewer.value as? RoutineViewer.ManagedStudent)?.let { v -> students.firstOrNull { it.id == v.studentId } }
    val received = all.filter { it.creatorEmail.isNotBlank() && !it.creatorEmail.equals(myEmail, ignoreCase = true) && addressedToMe(it, myEmail) }
        .groupBy { it.creatorEmail.lowercase() }
        .map { (mail, rows) -> ReceivedCreatorInfo(mail, rows.first().setterRole, rows.first().permissionStatus, rows.size) }
    // received keys are already lowercase, and a Received viewer is built from r.email in the
    // picker, so this exact comparison finds the same entry.
    val viewerMentor = (viewer.value as? RoutineViewer.Received)?.let { v -> received.firstOrNull { it.email == v.creatorEmail } }
    // Runs the list sync once, when the screen first composes, on the IO dispatcher.
    LaunchedEffect(Unit) { withContext(Dispatchers.IO) { scheduleListSync(context) } }
    // Keyed on the student's gmail, so switching to another student fetches again. Any other
    // viewer sets an empty list.
    LaunchedEffect(viewerStudent?.gmail) {
        studentProgress.value = viewerStudent?.let { s ->
            withContext(Dispatchers.IO) { fetchStudentProgressForDay(context, s.gmail, day) }
        }.orEmpty()
    }
    // The viewer-filtered rows that feed the today, tomorrow and missed lists, the history ids and
    // the counts.
    val scoped = routinesFor(all, viewer.value, viewerStudent, myEmail)
    // The title can be null when the managed student's row is missing; the history page receives
    // it as an empty string in that case.
    val viewerTitle = when (val v = viewer.value) {
        RoutineViewer.Self -> stringResource(R.string.routine_viewer_self)
        is RoutineViewer.ManagedStudent -> viewerStudent?.studentName
        is RoutineViewer.Received -> v.creatorEmail
    }
    // History replaces the list and receives only the ids of the current viewer's routines, so its
    // totals match what this screen shows.
    if (history.value) {
        BackHandler { history.value = false }
        RoutineHistoryScreen(viewerTitle.orEmpty(), scoped.map { it.id }.toSet()) { history.value = false }
        return
    }
    val now = System.currentTimeMillis()
    val doneIds = completions.map { it.scheduleId }.toSet()
    // Only enabled routines that occur on the given day are listed, ordered by minutes since
    // midnight: 07:30 is 450 and comes before 18:05, which is 1085.
    val todayItems = scoped.filter { it.enabled && ReadingAlarmScheduler.occursOn(it, routineDay(0)) }.sortedBy { it.hour * 60 + it.minute }
    val tomorrowItems = scoped.filter { it.enabled && ReadingAlarmScheduler.occursOn(it, routineDay(1)) }.sortedBy { it.hour * 60 + it.minute }
    // Maps routine id to the minutes of today's reading credited to it, computed from the day logs
    // for this account.
    val allocated = ReadingDayLog.allocatedMinutesToday(todayItems, dayLogs, myEmail)
    // A routine counts as done when it has a completion row for today. A "phone" routine also
    // counts once its credited minutes reach its duration: for example, 30 of 30 is done. Other
    // read methods count only through completion rows.
    fun isDone(it: ReadingScheduleEntity) = it.id in doneIds || (it.readMethod == "phone" && (allocated[it.id] ?: 0) >= it.durationMinutes)
    // The end time is the start plus the duration, set through the lenient MINUTE field: 20:45
    // with 30 minutes gives minute 75, which rolls over to 21:15. A routine is missed once that
    // end has passed and it is still not done.
    val missedItems = todayItems.filter { item ->
        val end = routineDay(0).apply { set(Calendar.HOUR_OF_DAY, item.hour); set(Calendar.MINUTE, item.minute + item.durationMinutes) }
        end.timeInMillis < now && !isDone(item)
    }
    val shown = when (filter.value) {
        "tomorrow" -> tomorrowItems
        "missed" -> missedItems
        else -> todayItems
    }
    // The weekday and month names follow the app language, and the label shows tomorrow's date
    // only under the "tomorrow" filter.
    val dateLabel = SimpleDateFormat("EEEE, d MMMM yyyy", Locale(AppLanguage.code))
        .format(routineDay(if (filter.value == "tomorrow") 1 else 0).time)
    // The dialog state is cleared first so the dialog closes at once. The row is then saved as
    // disabled and its alarm cancelled, both off the main thread.
    confirmOff.value?.let { item ->
        AlertDialog(
            onDismissRequest = { confirmOff.value = null },
            text = { AppText(stringResource(R.string.routine_confirm_off)) },
            confirmButton = {
                TextButton(onClick = {
                    confirmOff.value = null
                    scope.launch(Dispatchers.IO) {
                        dao.update(item.copy(enabled = false))
                        ReadingAlarmScheduler.cancel(context, item.id)
                    }
                }) { AppText(stringResource(R.string.routine_ok)) }
            },
            dismissButton = { TextButton(onClick = { confirmOff.value = null }) { AppText(stringResource(R.string.routine_cancel)) } },
        )
    }
    // Deleting cancels the alarm, then removes the row and its completion rows. The remote delete
    // is called only for a row that has a serverId above 0 or a non-blank clientKey.
    confirmDelete.value?.let { item ->
        AlertDialog(
            onDismissRequest = { confirmDelete.value = null },
            text = { AppText(stringResource(R.string.routine_confirm_delete)) },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete.value = null
                    scope.launch(Dispatchers.IO) {
                        ReadingAlarmScheduler.cancel(context, item.id)
                        dao.deleteById(item.id)
                        dao.deleteCompletions(item.id)
                        if (item.serverId > 0 || item.clientKey.isNotBlank()) ReadingRoutineSync.deleteRemote(context, item)
                    }
                }) { AppText(stringResource(R.string.routine_delete)) }
            },
            dismissButton = { TextButton(onClick = { confirmDelete.value = null }) { AppText(stringResource(R.string.routine_cancel)) } },
        )
    }
    // The picker offers Self, every managed student and every received creator, each creator with
    // a permission toggle. A form at the bottom adds a student.
    if (pickingViewer.value) {
        AlertDialog(
            onDismissRequest = { pickingViewer.value = false },
            confirmButton = {},
            text = {
                Column {
                    // Choosing an entry sets the viewer and closes the picker in one step.
                    val pick: (RoutineViewer) -> Unit = { viewer.value = it; pickingViewer.value = false }
                    TextButton(onClick = { pick(RoutineViewer.Self) }) { AppText(stringResource(R.string.routine_viewer_self)) }
                    students.forEach { s -> TextButton(onClick = { pick(RoutineViewer.ManagedStudent(s.id)) }) { AppText(s.studentName) } }
                    received.forEach { r ->
                        TextButton(onClick = { pick(RoutineViewer.Received(r.email)) }) { AppText(r.email) }
                        // The student lets this creator's routines ring, or takes the permission back.
                        val accepted = r.permissionStatus == "accepted"
                        // Sends the opposite of the current status, so an "accepted" creator is
                        // turned off and any other status is turned on. The label follows the
                        // status read from the stored rows.
                        TextButton(onClick = {
                            scope.launch(Dispatchers.IO) { ReadingRoutineSync.setTrust(context, r.email, !accepted) }
                        }) { AppText(stringResource(if (accepted) R.string.routine_perm_off else R.string.routine_perm_on), color = RoutineGreen) }
                    }
                    // A teacher or guardian adds a student by Gmail to follow the student's progress.
                    val newName = remember { mutableStateOf("") }
                    // Remembered inside the dialog, so both fields start empty each time the
                    // picker opens.
                    val newGmail = remember { mutableStateOf("") }
                    OutlinedTextField(newName.value, { newName.value = it }, label = { AppText(stringResource(R.string.routine_field_student_name)) }, singleLine = true)
                    // Trimmed on every change, so spaces cannot be typed into the Gmail field.
                    OutlinedTextField(newGmail.value, { newGmail.value = it.trim() }, label = { AppText(stringResource(R.string.routine_field_gmail)) }, singleLine = true)
                    // A blank name or an address that fails the platform e-mail pattern shows a
                    // toast and stores nothing.
                    TextButton(onClick = {
                        if (newName.value.isBlank() || !android.util.Patterns.EMAIL_ADDRESS.matcher(newGmail.value).matches()) {
                            Toast.makeText(context, context.getString(R.string.routine_need_valid_gmail), Toast.LENGTH_SHORT).show()
                        } else {
                            // Only the name, the lowercased gmail and createdAt are filled; every
                            // other field is blank.
                            val student = RoutineStudentEntity(
                                studentCode = "", studentName = newName.value.trim(), className = "", imagePath = "", address = "",
                                gmail = newGmail.value.lowercase(), bookIds = "", bookTitles = "", createdAt = System.currentTimeMillis(),
                            )
                            // The fields are cleared before the background insert, so another
                            // student can be entered right away.
                            newName.value = ""; newGmail.value = ""
                            scope.launch(Dispatchers.IO) { db.routineStudentDao().insert(student) }
                        }
                    }) { AppText(stringResource(R.string.routine_student_add), color = RoutineGreen) }
                }
            },
        )
    }
    // The add button is hidden while a Received viewer is chosen, so the routines of another
    // creator cannot be added to from here.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { AppText(stringResource(R.string.menu_reading_routine), color = Color.White) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Color.White) }
                },
                actions = {
                    IconButton(onClick = { history.value = true }) {
                        Icon(Icons.Default.History, contentDescription = stringResource(R.string.routine_history), tint = Color.White)
                    }
                    if (viewer.value !is RoutineViewer.Received) {
                        // The callback receives a mail, stores it as the form's student, and opens
                        // a blank form; its second argument is ignored.
                        IconButton(onClick = { requestCreateRoutine(context, { mail, _ -> addFor.value = mail; adding.value = true }, viewerStudent, viewer) }) {
                            Icon(Icons.Default.Add, contentDescription = stringResource(R.string.routine_add), tint = Color.White)
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = RoutineGreen),
            )
        },
    ) { pad ->
        ScheduleListScreenContent(
            context = context,
            shown = shown,
            booksGrouped = shown.groupBy { it.bookId to it.bookTitle }.toList(),
            scoped = scoped,
            day = day,
            viewerStudent = viewerStudent,
            doneIds = doneIds,
            allocatedMinutes = allocated,
            libraryDao = libraryDao,
            onEdit = { editing.value = it },
            scope = scope,
            dao = dao,
            onOpenPdf = onOpenPdf,
            onDownload = onDownload,
            pickingViewer = pickingViewer,
            viewerMentor = viewerMentor,
            viewer = viewer,
            viewerTitle = viewerTitle,
            studentProgress = studentProgress,
            todayItems = todayItems,
            tomorrowItems = tomorrowItems,
            missedItems = missedItems,
            filter = filter,
            dateLabel = dateLabel,
            canCreateRoutine = viewer.value !is RoutineViewer.Received,
            addEnabled = true,
            onAdd = { mail, _ -> addFor.value = mail; adding.value = true },
            showAsGroupedBooks = shown.groupBy { it.bookId }.any { it.value.size > 1 },
            myEmail = myEmail,
            confirmOff = confirmOff,
            confirmDelete = confirmDelete,
            onToday = onToday,
            todayCount = todayItems.size,
            todayMinutes = todayItems.sumOf { it.durationMinutes },
            doneToday = todayItems.count { isDone(it) },
        )(pad)
    }
}

/** The add/edit form: book, time, repeat, days, duration, read method and, for a teacher or guardian, the student's Gmail. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ScheduleEditScreen(libraryDao: LibraryDao, scheduleId: Long?, studentFor: String, onDone: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val dao = remember { BookmarkDatabase.getDatabase(context).readingScheduleDao() }
    val myEmail = remember { ReadingRoutineSync.loggedInEmail(context) }
    // 0 means no book has been picked, and the save check rejects it.
    val bookId = remember { mutableIntStateOf(0) }
    val title = remember { mutableStateOf("") }
    val writer = remember { mutableStateOf("") }
    // Remembered, so the default time is the moment the form first opened.
    val now = remember { Calendar.getInstance() }
    val hour = remember { mutableIntStateOf(now.get(Calendar.HOUR_OF_DAY)) }
    val minute = remember { mutableIntStateOf(now.get(Calendar.MINUTE)) }
    val repeat = remember { mutableStateOf("daily") }
    val days = remember { mutableStateOf(setOf<Int>()) }
    val minutes = remember { mutableStateOf("30") }
    val method = remember { mutableStateOf("phone") }
    // The role starts as "teacher" when the form was opened for a student Gmail, and as "user"
    // otherwise.
    val role = remember { mutableStateOf(if (studentFor.isNotBlank()) "teacher" else "user") }
    val studentGmail = remember { mutableStateOf(studentFor) }
    val note = remember { mutableStateOf("") }
    val pickingBook = remember { mutableStateOf(false) }
    val pickingTime = remember { mutableStateOf(false) }
    val saving = remember { mutableStateOf(false) }
    val guardianPassword = remember { mutableStateOf("") }
    val guardianToken = remember { mutableStateOf("") }
    val askExact = remember { mutableStateOf(false) }
    // For an edit, loads the stored row and overwrites the defaults; a new routine returns at
    // once. A blank setterRole becomes "user". The load runs after the first frame, so the
    // defaults show briefly.
    LaunchedEffect(scheduleId) {
        val old = scheduleId?.let { withContext(Dispatchers.IO) { dao.getById(it) } } ?: return@LaunchedEffect
        bookId.intValue = old.bookId; title.value = old.bookTitle; writer.value = old.bookWriter
        hour.intValue = old.hour; minute.intValue = old.minute; repeat.value = old.repeatMode
        days.value = ReadingAlarmScheduler.weekDaySet(old.weekDays); minutes.value = old.durationMinutes.toString()
        method.value = old.readMethod; role.value = old.setterRole.ifBlank { "user" }
        studentGmail.value = old.guardianEmail; note.value = old.note
    }
    if (pickingBook.value) {
        val query = remember { mutableStateOf("") }
        val viewer = remember {
            // The viewer value comes from the "user_profile" preferences and falls back to
            // "public" when it is missing or blank; it is passed to the book search.
            context.getSharedPreferences("user_profile", Context.MODE_PRIVATE).getString("viewer", "public").orEmpty().ifBlank { "public" }
        }
        val found by libraryDao.searchBooks(query.value, viewer).collectAsState(initial = emptyList())
        AlertDialog(
            onDismissRequest = { pickingBook.value = false },
            confirmButton = {},
            title = { AppText(stringResource(R.string.routine_pick_book)) },
            text = {
                Column {
                    OutlinedTextField(query.value, { query.value = it }, label = { AppText(stringResource(R.string.routine_search_book)) }, singleLine = true)
                    LazyColumn(Modifier.heightIn(max = 320.dp)) {
                        // Shows at most 50 matches, keyed by bookId.
                        items(found.take(50), key = { it.bookId }) { book ->
                            AppText(
                                book.bookTitle_bn,
                                Modifier.fillMaxWidth().clickable {
                                    // Picking a book stores its id, bookTitle_bn and writerName_bn
                                    // (empty when null) and closes the dialog.
                                    bookId.intValue = book.bookId; title.value = book.bookTitle_bn
                                    writer.value = book.writerName_bn.orEmpty(); pickingBook.value = false
                                }.padding(vertical = 10.dp),
                            )
                        }
                    }
                }
            },
        )
    }
    if (pickingTime.value) {
        // The picker opens on the current choice, with is24Hour set to false. Its values are
        // copied back only on OK, so dismissing keeps the old time.
        val state = rememberTimePickerState(hour.intValue, minute.intValue, false)
        AlertDialog(
            onDismissRequest = { pickingTime.value = false },
            confirmButton = {
                TextButton(onClick = { hour.intValue = state.hour; minute.intValue = state.minute; pickingTime.value = false }) {
                    AppText(stringResource(R.string.routine_ok))
                }
            },
            text = { TimePicker(state) },
        )
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { AppText(stringResource(if (scheduleId == null) R.string.routine_form_add else R.string.routine_form_edit), color = Color.White) },
                navigationIcon = { IconButton(onClick = onDone) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Color.White) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = RoutineGreen),
            )
        },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Card(Modifier.fillMaxWidth().clickable { pickingBook.value = true }, colors = CardDefaults.cardColors(containerColor = Color.White)) {
                ScheduleEditBookRowContent(title, writer)
            }
            Card(Modifier.fillMaxWidth().clickable { pickingTime.value = true }, colors = CardDefaults.cardColors(containerColor = Color.White)) {
                ScheduleEditTimeRowContent(hour, minute)
            }
            AppText(stringResource(R.string.routine_pick_repeat), fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ModeChip(stringResource(R.string.routine_repeat_once), repeat.value == "once") { repeat.value = "once" }
                ModeChip(stringResource(R.string.routine_repeat_daily), repeat.value == "daily") { repeat.value = "daily" }
                ModeChip(stringResource(R.string.routine_repeat_weekly), repeat.value == "weekly") { repeat.value = "weekly" }
            }
            if (repeat.value == "weekly") {
                val labels = listOf(
                    R.string.routine_day_sun, R.string.routine_day_mon, R.string.routine_day_tue, R.string.routine_day_wed,
                    R.string.routine_day_thu, R.string.routine_day_fri, R.string.routine_day_sat,
                )
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Chip i stands for day i + 1, so Sunday is 1 and Saturday is 7, the same
                    // numbers as Calendar's day-of-week fields. Tapping a chip toggles that day in
                    // the set.
                    labels.forEachIndexed { i, label ->
                        val d = i + 1
                        ModeChip(stringResource(label), d in days.value) { days.value = if (d in days.value) days.value - d else days.value + d }
                    }
                }
            }
            // Keeps digits only, at most three, so the duration is 0 to 999. An empty field parses
            // as 0 on save and is rejected.
            OutlinedTextField(
                minutes.value, { v -> minutes.value = v.filter { it.isDigit() }.take(3) },
                label = { AppText(stringResource(R.string.routine_duration)) }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), modifier = Modifier.fillMaxWidth(),
            )
            AppText(stringResource(R.string.routine_method), fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ModeChip(stringResource(R.string.routine_method_phone), method.value == "phone") { method.value = "phone" }
                ModeChip(stringResource(R.string.routine_method_physical), method.value == "physical") { method.value = "physical" }
            }
            AppText(stringResource(R.string.routine_setter_heading), fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ModeChip(stringResource(R.string.routine_role_self), role.value == "user") { role.value = "user" }
                ModeChip(stringResource(R.string.routine_role_teacher), role.value == "teacher") { role.value = "teacher" }
                ModeChip(stringResource(R.string.routine_role_guardian), role.value == "guardian") { role.value = "guardian" }
            }
            // The Gmail field appears only for teacher and guardian. A value typed here is kept
            // after switching back to "user", but saveSchedule uses it only for assigned routines.
            if (role.value != "user") {
                OutlinedTextField(studentGmail.value, { studentGmail.value = it.trim() }, label = { AppText(stringResource(R.string.routine_field_gmail)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
            }
            OutlinedTextField(note.value, { note.value = it }, label = { AppText(stringResource(R.string.routine_note)) }, modifier = Modifier.fillMaxWidth())
            // Checks run in order and the first failure shows its toast: book, weekly days,
            // duration, login, then Gmail. A duration of 0 uses routine_duration as the toast
            // text.
            Button(
                onClick = {
                    val mins = minutes.value.toIntOrNull() ?: 0
                    val assigned = role.value != "user"
                    val toast = when {
                        bookId.intValue == 0 -> R.string.routine_toast_pick_books
                        repeat.value == "weekly" && days.value.isEmpty() -> R.string.routine_toast_pick_day
                        mins <= 0 -> R.string.routine_duration
                        assigned && myEmail.isBlank() -> R.string.routine_toast_need_login
                        assigned && !android.util.Patterns.EMAIL_ADDRESS.matcher(studentGmail.value).matches() -> R.string.routine_need_valid_gmail
                        else -> null
                    }
                    if (toast != null) {
                        Toast.makeText(context, context.getString(toast), Toast.LENGTH_SHORT).show()
                        return@Button
                    }
                    // A one-time routine rings on the next time of day it names: today, or tomorrow once past.
                    val at = Calendar.getInstance().apply {
                        set(Calendar.HOUR_OF_DAY, hour.intValue); set(Calendar.MINUTE, minute.intValue); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
                        // At or before now means tomorrow: at 21:00, picking 20:30 gives 20:30
                        // tomorrow. Because seconds are zeroed, picking the current minute also
                        // moves to tomorrow. Only a "once" routine stores this moment.
                        if (timeInMillis <= System.currentTimeMillis()) add(Calendar.DAY_OF_YEAR, 1)
                    }
                    val probe = ReadingScheduleEntity(
                        bookId = bookId.intValue, bookTitle = title.value, bookWriter = writer.value,
                        hour = hour.intValue, minute = minute.intValue, repeatMode = repeat.value,
                        weekDays = days.value.sorted().joinToString(","), durationMinutes = mins, note = note.value,
                        enabled = true, onceDateMillis = if (repeat.value == "once") at.timeInMillis else 0L,
                        createdAt = System.currentTimeMillis(), readMethod = method.value, setterRole = role.value,
                    )
                    saving.value = true
                    scope.launch(Dispatchers.IO) {
                        // The probe holds the form values, with the week days sorted and
                        // comma-joined: {6, 2} becomes "2,6". saving is set before the launch, so
                        // the button stays disabled after the first tap. The save receives a
                        // lowercased student Gmail and a single book built from the same form
                        // values.
                        saveSchedule(
                            context, scheduleId, listOf(RoutineSaveBook(bookId.intValue, title.value, writer.value, mins)),
                            assigned, probe, studentGmail.value.lowercase(), myEmail, guardianPassword, guardianToken, onDone, askExact,
                        )
                    }
                },
                enabled = !saving.value,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = RoutineGreen),
            ) { AppText(stringResource(if (scheduleId == null) R.string.routine_save else R.string.routine_update)) }
        }
    }
}

/** "reading_today": today's plan, each routine with its reading progress and the way to read it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReadingTodayScreen(libraryDao: LibraryDao, onBack: () -> Unit, onOpenPdf: (File, String, Int) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val dao = remember { BookmarkDatabase.getDatabase(context).readingScheduleDao() }
    val day = readingDayKey(System.currentTimeMillis())
    val all by dao.observeAll().collectAsState(initial = emptyList())
    val completions by dao.observeCompletions(day).collectAsState(initial = emptyList())
    val dayLogs by dao.observeDayLogs(day).collectAsState(initial = emptyList())
    val myEmail = remember { ReadingRoutineSync.loggedInEmail(context) }
    // Runs the plan-log sync once, on first composition.
    LaunchedEffect(Unit) { withContext(Dispatchers.IO) { syncTodayPlanLog(context) } }
    // Today's own routines only, using the same Self rules as the list screen: enabled, occurring
    // today, and sorted by time of day.
    val today = routinesFor(all, RoutineViewer.Self, null, myEmail)
        .filter { it.enabled && ReadingAlarmScheduler.occursOn(it, routineDay(0)) }
        .sortedBy { it.hour * 60 + it.minute }
    val allocated = ReadingDayLog.allocatedMinutesToday(today, dayLogs, myEmail)
    val doneIds = completions.map { it.scheduleId }.toSet()
    val books = remember { mutableStateOf<Map<Int, Book>>(emptyMap()) }
    // Keyed on today's list of book ids, so the book lookup runs again when that list changes.
    // Each book is fetched once and then mapped by bookId.
    LaunchedEffect(today.map { it.bookId }) {
        books.value = withContext(Dispatchers.IO) { libraryDao.getBooksByIds(today.map { it.bookId }.distinct()) }.associateBy { it.bookId }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { AppText(stringResource(R.string.routine_today_plan), color = Color.White) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Color.White) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = RoutineGreen),
            )
        },
    ) { pad ->
        if (today.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                AppText(stringResource(R.string.routine_empty_today), color = Color.Gray)
            }
        } else {
            LazyColumn(Modifier.fillMaxSize().padding(pad), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                items(today, key = { it.id }) { item ->
                    val readMin = allocated[item.id] ?: 0
                    val phoneRead = item.readMethod == "phone"
                    // The same done rule as the list screen: a completion row, or a "phone"
                    // routine whose credited minutes reach its duration.
                    val finished = item.id in doneIds || (phoneRead && readMin >= item.durationMinutes)
                    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                        // Builds the card's content holder from the routine, its book (null until
                        // the lookup returns), the progress and the DAO, then renders it with
                        // Content().
                        TodayPlanCardContent(item.durationMinutes, readMin, finished, context, false, books.value[item.bookId], item, phoneRead, onOpenPdf, scope, dao, day)
                            .run { Content() }
                    }
                }
            }
        }
    }
}

/** The viewer's routine history: done of planned by day, week, month or year, then by book. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RoutineHistoryScreen(viewerLabel: String, scheduleIds: Set<Long>, onBack: () -> Unit) {
    val context = LocalContext.current
    val dao = remember { BookmarkDatabase.getDatabase(context).readingScheduleDao() }
    // Period is one of "day", "week", "month" or "year", and anchor is any moment inside the shown
    // period.
    val period = remember { mutableStateOf("day") }
    val anchor = remember { mutableStateOf(System.currentTimeMillis()) }
    val days by dao.observeRoutineDays().collectAsState(initial = emptyList())
    LaunchedEffect(Unit) { withContext(Dispatchers.IO) { syncTodayPlanLog(context) } }
    // Moves the anchor to the start of its period: the locale's first day of the week, the 1st of
    // the month, or 1 January. "day" keeps the anchor as it is. The time of day is kept, which
    // does not matter because only day keys are compared.
    val from = Calendar.getInstance().apply {
        timeInMillis = anchor.value
        when (period.value) {
            "week" -> set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
            "month" -> set(Calendar.DAY_OF_MONTH, 1)
            "year" -> set(Calendar.DAY_OF_YEAR, 1)
        }
    }.timeInMillis
    // The end of the period is the start moved forward by one period, as computed by shiftAnchor.
    val to = shiftAnchor(from, period.value, 1)
    // Keeps day rows for the given routines whose key is at least the start's key and below the
    // end's key, so the end day itself is excluded.
    val rows = days.filter { it.scheduleId in scheduleIds && it.dayKey >= readingDayKey(from) && it.dayKey < readingDayKey(to) }
    val done = rows.count { it.completed }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { AppText(stringResource(R.string.routine_history_title), color = Color.White) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Color.White) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = RoutineGreen),
            )
        },
    ) { pad ->
        LazyColumn(Modifier.fillMaxSize().padding(pad), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item {
                Column {
                    // The header receives whether the period reaches past now, the planned and
                    // done counts, and the done ratio. The ratio is 0 when there are no rows, to
                    // avoid dividing by zero; 3 done of 4 gives 0.75.
                    RoutineHistoryItemContent(viewerLabel, period, context, to > System.currentTimeMillis(), anchor, rows.size, done,
                        if (rows.isEmpty()) 0f else done.toFloat() / rows.size)()
                }
            }
            // Rows are grouped and keyed by book title, and each card shows completed of planned
            // for that title.
            items(rows.groupBy { it.bookTitle }.toList(), key = { it.first }) { (title, bookRows) ->
                Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                    Row(Modifier.padding(12.dp)) {
                        AppText(title, Modifier.weight(1f))
                        AppText(stringResource(R.string.routine_progress_ratio, routineDigits(bookRows.count { it.completed }, context), routineDigits(bookRows.size, context)), color = RoutineGreen)
                    }
                }
            }
        }
    }
}
