/*
 * Records reading progress for the current book and then syncs the reading routine, returning the
 * sync's result. The session-ready check runs before the save so that its flag is stored with the
 * same progress entry. After the day log is noted, bestNotedMs holds the duration just saved, and
 * the last-page prefs remember this session.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context

import com.prinetro.fununialibrary.LastPagePrefs
import com.prinetro.fununialibrary.ReadingRoutineSync
import com.prinetro.fununialibrary.data.HistoryDao
import com.prinetro.fununialibrary.data.ReadingDayLog
import com.prinetro.fununialibrary.data.saveReadingProgress

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

suspend fun saveProgressAndSync(
    dao: HistoryDao, file: File, historyBookId: Int, page: Int,
    count: Int, duration: Long, readingCtx: Context, bestNotedMs: AtomicLong,
    bookTitleForLastPage: String, readingClock: ReadingClock,
    sessionBaseMs: AtomicLong, sessionCounted: AtomicBoolean
): Boolean {
    val readyForSession = countReadyForSession(readingClock, sessionBaseMs, sessionCounted)
    dao.saveReadingProgress(
        file.name, historyBookId, page, count, duration, readyForSession,
    )
    ReadingDayLog.note(readingCtx, historyBookId, duration)
    bestNotedMs.set(duration)
    LastPagePrefs.rememberSession(readingCtx, file, bookTitleForLastPage, historyBookId, page)
    // Runs last, only after the history, day log and last-page prefs have been written.
    return ReadingRoutineSync.syncStudentOnRoutinePage(readingCtx)
}
