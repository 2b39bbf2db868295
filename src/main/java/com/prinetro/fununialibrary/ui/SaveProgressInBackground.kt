package com.prinetro.fununialibrary.ui

import android.content.Context
import com.prinetro.fununialibrary.ReadingRoutineSync
import com.prinetro.fununialibrary.data.HistoryDao
import com.prinetro.fununialibrary.data.ReadingDayLog
import com.prinetro.fununialibrary.data.saveReadingProgress
import java.io.File
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Runs the whole save on the IO dispatcher and waits until the routine sync ends.
 */
suspend fun saveProgressInBackground(
    historyDao: HistoryDao,
    file: File,
    historyBookId: Int,
    page: Int,
    count: Int,
    duration: Long,
    bump: Boolean,
    context: Context,
    bestNotedMs: AtomicLong
) {
    // Save off the main thread; NonCancellable lets the save finish even if the caller is cancelled.
    withContext(Dispatchers.IO + NonCancellable) {
        historyDao.saveReadingProgress(
            file.name,
            historyBookId,
            page,
            count,
            duration,
            bump
        )
        ReadingDayLog.note(context, historyBookId, duration)
        // Recorded only after the save and the day log have run.
        bestNotedMs.set(duration)
        // Sync the routine page only once the progress above has been saved.
        ReadingRoutineSync.syncStudentOnRoutinePage(context)
    }
}
