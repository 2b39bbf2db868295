/*
 * Picks one admin notice for the home screen and runs its "open now" flow. rememberLibraryNotice
 * builds a LibraryNoticeState once. It then loads the served notices off the main thread, takes
 * the first whose later_<id> time has passed, and loads that notice's book. LibraryNoticeHost
 * draws the card, or the job's progress while working is true. later stores a put-off time and
 * closes the card. openNow runs one coroutine that may refresh the catalogue, then opens or
 * downloads the book and reports through the same state holders the host reads. After a catalogue
 * replace the dao holder is swapped, so later lookups hit the new database.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.prinetro.fununialibrary.data.AppDatabase
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import com.prinetro.fununialibrary.data.UpdatePreferenceManager
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Where a notice put off with "later" keeps the time it may show again (key later_<id>). */
private const val NOTICE_PREFS = "library_notices"

/**
 * The home's admin notice: the first served notice that is not put off, its book, and the state of
 * its "open now" job. Held by the home screen, so a running job outlives the notice's list row.
 */
internal class LibraryNoticeState(context: Context, val scope: CoroutineScope) {
    /**
     * Kept as state so onResumeCatalog can put in a DAO for the replaced database file; openNow
     * reads dao.value at each lookup, so it uses the DAO current at that moment.
     */
    val dao = mutableStateOf(AppDatabase.getDatabase(context).libraryDao())
    /**
     * The notice on show; null hides the card, and both later and a successful open set it back to
     * null.
     */
    val offer = mutableStateOf<LibraryNotice?>(null)
    /**
     * Filled only when the notice names a positive bookId and that book is found in the local
     * catalogue.
     */
    val coverBook = mutableStateOf<Book?>(null)
    /**
     * A refusal or error message from openNow; each run clears it before it starts.
     */
    val hint = mutableStateOf("")
    /**
     * True for the whole body of an openNow job; while true the host shows progress in place of
     * the card, and openNow returns without starting another job.
     */
    val working = mutableStateOf(false)
    /**
     * Null means progress with no known amount; a fraction from 0 to 1 once a download knows its
     * total size.
     */
    val progress = mutableStateOf<Float?>(null)
    val status = mutableStateOf("")
    /**
     * The running openNow coroutine, handed to the progress content together with working.
     */
    val job = mutableStateOf<Job?>(null)
}

/**
 * Reads the put-off times in a one-shot effect keyed on Unit. A missing key reads as 0, so a
 * notice never put off always qualifies. A notice put off at time T for 24 hours stores T +
 * 86,400,000 and is skipped until the clock reaches that. If no notice qualifies, the effect
 * returns and offer stays null.
 */
@Composable
internal fun rememberLibraryNotice(): LibraryNoticeState {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps the first context and scope; recompositions reuse this same holder.
    val state = remember { LibraryNoticeState(context, scope) }
    LaunchedEffect(Unit) {
        val prefs = context.getSharedPreferences(NOTICE_PREFS, Context.MODE_PRIVATE)
        val notice = withContext(Dispatchers.IO) { pickedNotices() }
            .firstOrNull { prefs.getLong("later_${it.id}", 0L) <= System.currentTimeMillis() } ?: return@LaunchedEffect
        // The cover book is set before offer, so the card appears with its book already known; a
        // bookId of 0 or less skips the lookup.
        if (notice.bookId > 0) state.coverBook.value = withContext(Dispatchers.IO) { state.dao.value.getBookByIdSync(notice.bookId) }
        state.offer.value = notice
    }
    return state
}

/** The notice's card on home, or the progress of its running job. */
@Composable
internal fun LibraryNoticeHost(state: LibraryNoticeState, onNeedPay: (Book) -> Unit, onOpenBook: (File, String, Int) -> Unit) {
    val context = LocalContext.current
    // While a job runs, the progress view replaces the card and the function returns early, so the
    // card body is not composed at all.
    if (state.working.value) {
        LibraryNoticeHostContent(state.progress, state.status, state.job, state.working)
        return
    }
    AnimatedVisibility(visible = state.offer.value != null) {
        // During the exit animation offer is already null, so the body returns early and draws
        // nothing.
        val notice = state.offer.value ?: return@AnimatedVisibility
        // Every state holder is passed through, so the body and openNow write the same values this
        // host reads.
        LibraryNoticeBody(
            notice, context, state.scope, state.dao,
            onPauseCatalog = { CatalogLifecycle.pause() },
            // The catalogue file was replaced: the notice reads the new one from here on.
            onResumeCatalog = {
                CatalogLifecycle.resume()
                state.dao.value = AppDatabase.getDatabase(context).libraryDao()
            },
            onNeedLogin = { LibraryPages.open(context, "profile") },
            onNeedPay = onNeedPay,
            onOpenBook = onOpenBook,
            coverBook = state.coverBook, hint = state.hint, offer = state.offer, working = state.working,
            progress = state.progress, status = state.status, job = state.job,
        )
    }
}

/** Puts the offered notice off for its dismissHours (a day when it names none) and closes it. */
internal fun later(context: Context, offer: MutableState<LibraryNotice?>) {
    // With no notice on show there is nothing to put off.
    val notice = offer.value ?: return
    // A dismissHours of zero or less falls back to 24; the multiply is done in Long, so 24 gives
    // now + 86,400,000 ms.
    val hours = notice.dismissHours.takeIf { it > 0 } ?: 24
    // apply writes in the background; offer is cleared straight after either way, so the card
    // closes at once.
    context.getSharedPreferences(NOTICE_PREFS, Context.MODE_PRIVATE).edit()
        .putLong("later_${notice.id}", System.currentTimeMillis() + hours * 3_600_000L).apply()
    offer.value = null
}

/**
 * Opens the notice's book: a book newer than this phone's catalogue brings the catalogue up to date
 * first; a downloaded book opens at once, another is downloaded through the same gates as a book
 * card (account, payment, access) and then opened. A refusal stays on the card as its hint.
 */
internal fun openNow(
    scope: CoroutineScope,
    context: Context,
    offer: MutableState<LibraryNotice?>,
    working: MutableState<Boolean>,
    progress: MutableState<Float?>,
    status: MutableState<String>,
    onPauseCatalog: () -> Unit,
    onResumeCatalog: () -> Unit,
    onNeedLogin: () -> Unit,
    onNeedPay: (Book) -> Unit,
    onOpenBook: (File, String, Int) -> Unit,
    dao: State<LibraryDao>,
    hint: MutableState<String>,
    job: MutableState<Job?>,
) {
    // Nothing happens when no notice is shown or a job is already marked as working.
    val notice = offer.value ?: return
    if (working.value) return
    hint.value = ""
    job.value = scope.launch {
        working.value = true
        progress.value = null
        try {
            // Null when the local catalogue lacks the book; only then, with a positive id and a
            // network, is the catalogue refreshed first.
            var fetched = withContext(Dispatchers.IO) { dao.value.getBookByIdSync(notice.bookId) }
            if (fetched == null && notice.bookId > 0 && deviceHasNetwork(context)) {
                status.value = "বইয়ের তালিকা আপডেট হচ্ছে…"
                // Any failure while fetching version info becomes null, which skips the refresh
                // rather than failing the job.
                val info = try { withContext(Dispatchers.IO) { fetchVersionInfo() } } catch (_: Exception) { null }
                // -1 means no download: either no version info, or a server schema the app does
                // not accept.
                val id = if (info == null || !CatalogCompatibility.acceptsServerSchema(info.schema)) -1L else startDownload(context, info.db_url)
                // The refresh goes on only when the catalogue download finishes successfully; its
                // callback feeds the progress fraction.
                if (info != null && id != -1L && awaitCatalogDownload(context, id) { progress.value = it }) {
                    // The catalogue is paused for the file swap and resumed once replaceDatabase
                    // returns, whether or not it succeeded; the resume also swaps dao to the new
                    // file.
                    onPauseCatalog()
                    val ok = withContext(Dispatchers.IO) { replaceDatabase(context) }
                    onResumeCatalog()
                    if (ok) {
                        // Only a successful replace records the new version, runs the post-replace
                        // sync and looks the book up again.
                        UpdatePreferenceManager(context).saveDatabaseInfo(info.version, info.totalbooks, info.db_size)
                        syncAfterDatabaseReplace(context)
                        fetched = withContext(Dispatchers.IO) { dao.value.getBookByIdSync(notice.bookId) }
                    }
                }
            }
            val book = fetched
            // The PDF lives in app-private files as book_<id>.pdf; whether that file exists
            // decides alone whether the book counts as downloaded.
            val file = context.getFileStreamPath("book_${notice.bookId}.pdf")
            // Empty when no student_id is stored; the gates below branch on whether it contains
            // '@'.
            val sid = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE).getString("student_id", null).orEmpty()
            // Branches are tried in order, so the first failing gate decides: missing book, then
            // an existing file opens at once even offline, then network, moved account, quota
            // sync, payment, viewer access, and only then a download.
            when {
                book == null -> hint.value = "বইটি তালিকায় নেই"
                file.isFile -> {
                    offer.value = null
                    onOpenBook(file, book.bookTitle_bn.ifBlank { notice.title }, book.bookId)
                }
                !deviceHasNetwork(context) -> hint.value = "আপনার নেটওয়ার্ক সমস্যা। চেক করুন।"
                AccountSession.moved.value -> hint.value = "এই অ্যাকাউন্ট অন্য ফোনে চালু হয়েছে"
                sid.contains("@") && !downloadQuotaSynced(context) -> onNeedLogin()
                // Payment is needed: a sid with '@' goes to the pay flow, and any other sid goes
                // to login.
                downloadNeedsPayment(context, book.bookId) -> if (sid.contains("@")) onNeedPay(book) else onNeedLogin()
                viewerBlocksBook(context, book) -> hint.value = "এই পিডিএফ আপনার জন্য খোলা নয়"
                else -> {
                    status.value = "বই ডাউনলোড হচ্ছে…"
                    // Setting 0 switches the view from progress of unknown amount to a fraction
                    // bar starting at zero.
                    progress.value = 0f
                    val noted = withContext(Dispatchers.IO) {
                        // Opened on IO; a non-2xx status throws IOException, which the outer catch
                        // turns into the server hint.
                        val conn = URL(ApiConstants.bookFileUrl(book.bookUrl)).openConnection() as HttpURLConnection
                        try {
                            if (conn.responseCode !in 200..299) throw IOException("server ${conn.responseCode}")
                            // contentLengthLong is -1 when the server sends no length, and
                            // progress then stays at 0. With a total of 2,000,000, the first
                            // 65,536 bytes show 0.032768.
                            val total = conn.contentLengthLong
                            conn.inputStream.use { input ->
                                file.outputStream().use { out ->
                                    val buf = ByteArray(64 * 1024)
                                    var done = 0L
                                    while (true) {
                                        val n = input.read(buf)
                                        if (n < 0) break
                                        out.write(buf, 0, n)
                                        done += n
                                        // Compose state is written on the main thread only.
                                        if (total > 0) withContext(Dispatchers.Main) { progress.value = done.toFloat() / total }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // A failed copy removes the partial file, so a later run does not
                            // treat it as downloaded; the error is then rethrown.
                            file.delete()
                            throw e
                        } finally {
                            // The connection is closed on success and on failure.
                            conn.disconnect()
                        }
                        noteFirstDownload(context, book.bookId)
                        // Finishing the download slot decides the outcome; when it is not ok, the
                        // file just written is deleted.
                        finishCatalogDownloadSlot(context, book.bookId).also { noted ->
                            if (noted.ok) {
                                // Marks the book downloaded in the local catalogue, raises its
                                // count and tells the server.
                                dao.value.updateDownloadStatus(book.bookId, 1)
                                dao.value.incrementDownloadCount(book.bookId)
                                notifyServerDownload(book.bookId)
                            } else file.delete()
                        }
                    }
                    when {
                        // offer is cleared before opening, so the card does not come back while
                        // this state lives.
                        noted.ok -> {
                            offer.value = null
                            onOpenBook(file, book.bookTitle_bn.ifBlank { notice.title }, book.bookId)
                        }
                        // Payment is needed, so the pay flow gets the book; otherwise the server's
                        // message, or the generic one when it is blank, becomes the hint.
                        noted.needPay -> onNeedPay(book)
                        else -> hint.value = noted.message.ifBlank { "সার্ভার সমস্যা। পরে চেষ্টা করুন।" }
                    }
                }
            }
        } catch (e: IOException) {
            // An IOException from any step of the job ends in this hint.
            hint.value = "সার্ভার সমস্যা। পরে চেষ্টা করুন।"
        } finally {
            // Runs on success, failure and cancellation, so the card returns; progress is left as
            // it is, and the next run sets it to null first.
            working.value = false
            status.value = ""
        }
    }
}
