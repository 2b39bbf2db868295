/*
 * Orders the routine list setup. Alarms are always rescheduled first, and local rows are
 * relabelled. Every server call comes after the online check, and the run ends with the student
 * page sync.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import com.prinetro.fununialibrary.ReadingAlarmScheduler
import com.prinetro.fununialibrary.ReadingRoutineSync
import com.prinetro.fununialibrary.data.BookmarkDatabase

/**
 * Runs when the routine list screen opens: reschedules alarms, marks guardian-set routines
 * as teacher routines and, when online, syncs local routines with the server.
 */
internal suspend fun scheduleListSync(context: Context) {
    ReadingAlarmScheduler.rescheduleAll(context)
    val email = ReadingRoutineSync.loggedInEmail(context)
    val dao = BookmarkDatabase.getDatabase(context).readingScheduleDao()

    // With a blank login email no row is relabelled, because the guardian check compares against
    // that email.
    if (email.isNotBlank()) {
        dao.getAll().forEach { entity ->
            val hasGuardian = entity.guardianEmail.contains("@") &&
                !entity.guardianEmail.equals(email, ignoreCase = true)
            // Trimming and lowercasing make " User " match the user role too.
            val role = entity.setterRole.trim().lowercase()
            // Example: guardian "g@x", login "s@y", role "" gives a teacher row, with creatorEmail
            // set to the login email if it was blank.
            if (hasGuardian && (role.isEmpty() || role == "user")) {
                dao.update(
                    entity.copy(
                        setterRole = "teacher",
                        creatorEmail = entity.creatorEmail.ifBlank { email }
                    )
                )
            }
        }
    }

    // When offline the function returns here, and any relabelled rows are already saved locally.
    if (!ReadingRoutineSync.online(context)) return

    ReadingRoutineSync.flushPendingDeletes(context)
    ReadingRoutineSync.pushPendingLocal(context)

    // A blank email skips the teacher-assigned push but still runs the student sync.
    if (email.isBlank()) {
        ReadingRoutineSync.syncStudentOnRoutinePage(context)
        return
    }

    // Rows are read again here, so any rows relabelled above are included.
    val teacherAssigned = dao.getAll().filter { isTeacherAssignedRoutine(it, email) }
    if (teacherAssigned.isNotEmpty()) {
        ReadingRoutineSync.pushAssigned(context, teacherAssigned)
    }

    ReadingRoutineSync.syncStudentOnRoutinePage(context)
}
