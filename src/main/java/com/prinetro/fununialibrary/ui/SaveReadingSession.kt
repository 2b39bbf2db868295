package com.prinetro.fununialibrary.ui

import android.content.Context

import androidx.compose.runtime.State

import com.prinetro.fununialibrary.LastPagePrefs
import com.prinetro.fununialibrary.data.HistoryDao
import com.prinetro.fununialibrary.data.ReadingDayLog
import com.prinetro.fununialibrary.data.saveReadingProgress

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Saves the reading progress with the total elapsed reading time, notes that time in the
 * [ReadingDayLog], records it in [bestNotedMs] and remembers the session for resuming.
 */
suspend fun saveReadingSession(
    readingClock: ReadingClock,
    historyDao: HistoryDao,
    file: File,
    historyBookId: Int,
    pdfPageCount: Int,
    context: Context,
    bestNotedMs: AtomicLong,
    bookTitle: String,
    currentPage: State<Int>,
    sessionBaseMs: AtomicLong,
    sessionCounted: AtomicBoolean,
) {
    // Read once so the saved progress, the day log and bestNotedMs all carry the same elapsed
    // value.
    val elapsed = readingClock.elapsedTotal()
    // Only the name, not the full path, is stored with the progress.
    val filename = file.name
    // Read once so the saved progress and the remembered session carry the same page.
    val page = currentPage.value
    historyDao.saveReadingProgress(
        filename, historyBookId,
        page,
        pdfPageCount, elapsed,
        countReadyForSession(
            readingClock, sessionBaseMs, sessionCounted,
        ),
    )
    ReadingDayLog.note(context, historyBookId, elapsed)
    // Set only after the day log has noted this value.
    bestNotedMs.set(elapsed)
    LastPagePrefs.rememberSession(
        context, file, bookTitle, historyBookId, page,
    )
}
