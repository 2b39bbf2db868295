/*
 * Suspending entry point that hands reading day log syncing to ReadingDayLog.sync.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import com.prinetro.fununialibrary.data.ReadingDayLog

internal suspend fun syncTodayPlanLog(context: Context) {
    ReadingDayLog.sync(context)
}
