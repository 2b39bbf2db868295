/*
 * Syncs creator server ids for the student, then returns that student's progress for the given ISO
 * date string.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import com.prinetro.fununialibrary.ReadingRoutineSync

internal suspend fun fetchStudentProgressForDay(
    context: Context,
    studentEmail: String,
    dateIso: String
): List<ReadingRoutineSync.StudentProgress> {
    // This call is awaited first, so the fetch starts only after it returns.
    ReadingRoutineSync.syncCreatorServerIds(context, studentEmail)
    return ReadingRoutineSync.fetchStudentProgress(context, studentEmail, dateIso)
}
