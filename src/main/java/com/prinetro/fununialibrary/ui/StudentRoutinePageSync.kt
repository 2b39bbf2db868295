/*
 * Expression-bodied alias that returns whatever ReadingRoutineSync.syncStudentOnRoutinePage
 * returns.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import com.prinetro.fununialibrary.ReadingRoutineSync

internal suspend fun syncStudentRoutinePage(context: Context) =
    ReadingRoutineSync.syncStudentOnRoutinePage(context)
