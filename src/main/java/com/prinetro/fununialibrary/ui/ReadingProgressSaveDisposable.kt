package com.prinetro.fununialibrary.ui

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import com.prinetro.fununialibrary.data.HistoryDao
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * When leaving the screen, saves the reading position and reading time. Only when the restore is done and there is a page
 * does it launch the save in [saveScope]. latestPage/restoreDone come in as State, so dispose reads their current values.
 */
internal class ReadingProgressSaveDisposable(
    private val pdfPageCount: Int,
    private val readingClock: ReadingClock,
    private val saveScope: CoroutineScope,
    private val latestPageState: State<Int>,
    private val restoreDoneState: State<Boolean>,
    private val sessionBaseMs: AtomicLong,
    private val sessionCounted: AtomicBoolean,
    private val historyDao: HistoryDao,
    private val file: File,
    private val historyBookId: Int,
    private val context: Context,
    private val bestNotedMs: AtomicLong,
) : DisposableEffectResult {
    override fun dispose() {
        // Save the most recently viewed page.
        val latestPage = latestPageState.value
        val pages = try {
            pdfPageCount
        } catch (_: Exception) {
            0
        }
        // Nothing is saved until the restore is done and both the page and the page count are
        // positive; otherwise dispose does nothing.
        if (restoreDoneState.value && latestPage > 0 && pages > 0) {
            // Total time and the session flag are taken now, at dispose, rather than inside the
            // coroutine.
            val total = readingClock.elapsedTotal()
            val first = countReadyForSession(readingClock, sessionBaseMs, sessionCounted)
            // Dispose does not wait for this; the write runs later on saveScope.
            saveScope.launch {
                saveProgressInBackground(
                    historyDao, file, historyBookId, latestPage, pages,
                    total, first, context, bestNotedMs,
                )
            }
        }
    }
}
