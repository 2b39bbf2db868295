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
 * 화면을 떠날 때 읽던 곳과 읽은 시간을 저장한다. 복원이 끝났고 페이지가 있을 때만
 * [saveScope]에서 저장을 띄운다. latestPage/restoreDone은 State째로 받아 dispose 때 현재값을 읽는다.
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
        // 가장 최근에 본 페이지를 저장한다.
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
