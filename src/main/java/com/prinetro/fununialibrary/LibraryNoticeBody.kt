/*
 * Picks and shows the card for one library notice inside an animated visibility block, and wires
 * up its open and later actions. The caller owns every mutable state. This composable reads the
 * cover book and hint directly and hands the rest to openNow, which runs the open flow in the
 * given coroutine scope.
 */
package com.prinetro.fununialibrary

import android.content.Context

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

@Composable
fun AnimatedVisibilityScope.LibraryNoticeBody(
    notice: LibraryNotice,
    context: Context,
    scope: CoroutineScope,
    dao: State<LibraryDao>,
    onPauseCatalog: () -> Unit,
    onResumeCatalog: () -> Unit,
    onNeedLogin: () -> Unit,
    onNeedPay: (Book) -> Unit,
    onOpenBook: (File, String, Int) -> Unit,
    coverBook: MutableState<Book?>,
    hint: MutableState<String>,
    offer: MutableState<LibraryNotice?>,
    working: MutableState<Boolean>,
    progress: MutableState<Float?>,
    status: MutableState<String>,
    job: MutableState<Job?>
) {
    // Reading both values here makes the chosen card recompose when the cover book or hint
    // changes.
    val book = coverBook.value
    val hintText = hint.value
    // Wrapping openNow in a lambda delays it until the card's open action fires, so nothing starts
    // during composition.
    val noticeOpen = { openNow(scope, context, offer, working, progress, status, onPauseCatalog, onResumeCatalog, onNeedLogin, onNeedPay, onOpenBook, dao, hint, job) }
    // Each card gets this same later action twice, as its first and its last callback.
    val noticeLater = { later(context, offer) }

    // "book" notices get the book card, everything else is shown as a tip
    if (notice.kind == "book") BookNoticeCard(notice, book, hintText, noticeLater, noticeOpen, noticeLater) else TipNoticeCard(notice, book, hintText, noticeLater, noticeOpen, noticeLater)
}
