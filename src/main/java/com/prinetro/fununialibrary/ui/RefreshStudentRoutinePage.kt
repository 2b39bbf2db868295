/*
 * Suspending wrapper that hands the routine page refresh to
 * ReadingRoutineSync.syncStudentOnRoutinePage.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import com.prinetro.fununialibrary.ReadingRoutineSync

internal suspend fun refreshStudentRoutinePage(context: Context) {
    ReadingRoutineSync.syncStudentOnRoutinePage(context)
}
