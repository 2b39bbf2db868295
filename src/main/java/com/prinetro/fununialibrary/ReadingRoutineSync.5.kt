package com.prinetro.fununialibrary

import android.content.Context
import com.prinetro.fununialibrary.data.ReadingDayLog

object ReadingRoutineSync {

    /** Syncs the reading day log and reading time for the logged-in student, then pushes progress. */
    suspend fun syncStudentOnRoutinePage(context: Context): Boolean {
        // Runs before the login and connection check, so the day log is synced even when this
        // returns false.
        ReadingDayLog.sync(context)
        val email = loggedInEmail(context)
        // Nothing to sync without a logged-in student or a connection.
        if (email.isEmpty() || !online(context)) return false
        ReadingTimeSync.sync(context, true)
        return pushProgress(context)
    }
}
