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
    if (scheduleId != null) {
        val old = dao.getById(scheduleId)
        // Editing keeps a single row, so only the first book is used. The list must not be empty
        // here, or first() throws.
        val book = saveBooks.first()
        // Fields stored on the existing row win over probe and state values. If the row is gone,
        // defaults are used instead.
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
        ReadingAlarmScheduler.schedule(context, updatedRoutine)
        if (isAssignedCreator) assignedRows.add(updatedRoutine)
    } else {
        val now = System.currentTimeMillis()
        // All new rows share one timestamp and day key, even when several books are saved.
        val todayKey = readingDayKey(now)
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
            val savedId = dao.insert(savedRoutine)
            // insert returns the generated id. The alarm is scheduled with this copy because
            // savedRoutine still has id 0.
            val complete = savedRoutine.copy(id = savedId)
            ReadingAlarmScheduler.schedule(context, complete)
            if (isAssignedCreator) assignedRows.add(complete)
        }
    }
    // With nothing assigned this counts as synced without a network push. A blank creator email
    // skips the push and counts as not synced.
    val assignmentSynced = assignedRows.isEmpty() || (
        creatorEmail.isNotBlank() &&
            ReadingRoutineSync.pushAssigned(context, assignedRows)
        )
    // notifySaved and onSaved run on the main thread.
    withContext(Dispatchers.Main) {
        notifySaved(assignedRows, context, creatorEmail, assignmentSynced, onSaved, askExactState)
    }

}
