/*
 * Shows the reader's history as a paged, swipe-to-delete list of cards, with delete and clear-all
 * confirmations. HistoryScreen collects history rows from the bookmark database and loads the
 * matching book metadata on the IO dispatcher. It then filters the rows by what the current viewer
 * may open and passes a window of them to historyListEntry and HistoryItem for drawing. The
 * dialogs, the top-bar menu and the paging window work through shared state holders
 * (pendingDeleteEntry, showClearConfirm, menuExpanded, shownCount) that the helper composables
 * read and write. Deletes run on the IO dispatcher, and the list on screen changes only when the
 * DAO flow emits again.
 */
package com.prinetro.fununialibrary.ui

import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoStories
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.data.HistoryDao
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.prinetro.fununialibrary.BookCoverImage
import com.prinetro.fununialibrary.LibraryAccess
import com.prinetro.fununialibrary.R
import com.prinetro.fununialibrary.SmartText
import com.prinetro.fununialibrary.UserOwnBook
import com.prinetro.fununialibrary.bookAllowed
import com.prinetro.fununialibrary.data.AppDatabase
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.loadBooksById
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.HistoryEntity
import com.prinetro.fununialibrary.rememberLibraryViewer
import com.prinetro.fununialibrary.toArabicDigits
import com.prinetro.fununialibrary.toBengali
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Serves as both the first window size and the step added by the load-more button, so the window
 * is always a whole number of pages unless the bounds effect below trims it.
 */
private const val HISTORY_PAGE_SIZE = 20

/** Reading history list with delete / download actions. */
@Composable
fun HistoryScreen(
    onBack: () -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    prefs: SharedPreferences,
    onDownload: (Book) -> Unit = {},
    refreshTrigger: Int = 0
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The DAO is remembered so every recomposition reuses the same instance and the same
    // getAllHistory flow source.
    val historyDao = remember { BookmarkDatabase.getDatabase(context).historyDao() }
    // Starts as an empty list, so the empty-history message shows until the flow's first emission.
    val historyList by historyDao.getAllHistory().collectAsState(initial = emptyList())

    // The viewer and the access generation decide which history rows may be shown.
    val viewer = rememberLibraryViewer()
    // Used only as a remember key, so a new generation value re-runs the visibility filter even
    // when the rows themselves are unchanged.
    val accessTick by LibraryAccess.generation.collectAsState(initial = 0)

    // Both language prefs are read once per composition of this screen and default to "bn" when
    // missing or null; a later change to the prefs is not seen until the screen leaves and
    // re-enters composition.
    val dbLang = remember { prefs.getString("db_lang", "bn") ?: "bn" }
    val appsLang = remember { prefs.getString("apps_lang", "bn") ?: "bn" }

    // Book ids referenced by the history rows
    val historyBookIds = historyList.map { it.bookId }

    // Book metadata for those ids is loaded on the IO dispatcher.
    val historyBooksById = remember { mutableStateOf(emptyMap<Int, Book>()) }
    // List keys compare by content, so the load restarts only when the set or order of ids
    // changes; a restart cancels any load still running, and an empty id list skips the database.
    LaunchedEffect(historyBookIds) {
        historyBooksById.value = if (historyBookIds.isEmpty()) emptyMap()
        else withContext(Dispatchers.IO) { loadBooksById(AppDatabase.getDatabase(context).libraryDao(), historyBookIds) }
    }

    // The user's own books are always listed; other rows only when the viewer
    // is allowed to open the book.
    val resolvedHistoryBooksById = historyBooksById.value
    // Until the metadata load finishes, the map is empty and non-own rows are checked with a null
    // pdfAccess.
    val visibleHistoryList = remember(historyList, resolvedHistoryBooksById, viewer, accessTick) {
        historyList.filter { h ->
            if (UserOwnBook.historyId(h.fileName, h.bookId) != null) true
            else bookAllowed(h.bookId, resolvedHistoryBooksById[h.bookId]?.pdfAccess, viewer)
        }
    }

    // Pagination: show first HISTORY_PAGE_SIZE items, reveal more on load-more tap.
    val pageSize = HISTORY_PAGE_SIZE
    // Not keyed, so the window survives list changes; it is reset only by the bounds effect and by
    // clear-all.
    val shownCount = remember { mutableIntStateOf(pageSize) }

    // Keep the shown window inside the visible list's bounds.
    androidx.compose.runtime.LaunchedEffect(visibleHistoryList.size) {
        // Raises the window back to at least one page.
        if (shownCount.intValue < pageSize) {
            shownCount.intValue = pageSize
        }
        // Shrinks a window that grew past the list, but never below one page. Example: after two
        // taps the window is 60 and the list drops to 45, so the window becomes 45; with 10 rows
        // it stays at 20. An empty list leaves the window unchanged.
        if (shownCount.intValue > visibleHistoryList.size && visibleHistoryList.isNotEmpty()) {
            shownCount.intValue = visibleHistoryList.size.coerceAtLeast(pageSize)
        }
    }

    // take() returns the whole list when the window is larger than it.
    val shownHistoryList = remember(visibleHistoryList, shownCount.intValue) {
        visibleHistoryList.take(shownCount.intValue)
    }

    // Passed to the top-bar actions, which own the menu's open/closed state through this holder.
    val menuExpanded = remember { mutableStateOf(false) }
    // A non-null value is what makes the per-item delete dialog appear; the swipe callback in
    // historyListEntry receives this same holder.
    val pendingDeleteEntry = remember { mutableStateOf<HistoryEntity?>(null) }
    // Set from the top-bar actions; true shows the clear-all dialog below.
    val showClearConfirm = remember { mutableStateOf(false) }

    // ── Per-item delete confirmation ──────────────────────────────────────
    pendingDeleteEntry.value?.let { entry ->
        AlertDialog(
            onDismissRequest = { pendingDeleteEntry.value = null },
            title = { deleteDialogTitle() },
            text = { deleteDialogText() },
            confirmButton = {
                TextButton(onClick = {
                    val fileName = entry.fileName
                    pendingDeleteEntry.value = null
                    scope.launch(Dispatchers.IO) {
                        // fileName is copied out before the state is cleared, and the delete is
                        // keyed by file name rather than bookId; nothing here removes the row
                        // locally.
                        deleteHistoryEntry(historyDao, fileName)
                    }
                }) { deleteLabel() }
            },
            dismissButton = {
                TextButton(onClick = { pendingDeleteEntry.value = null }) { cancelLabel() }
            }
        )
    }

    // ── Clear-all confirmation ────────────────────────────────────────────
    if (showClearConfirm.value) {
        // On confirm, the window is reset to one page at once on the main thread while the bulk
        // delete runs on IO, so a later list starts from its first page.
        AlertDialog(
            onDismissRequest = { showClearConfirm.value = false },
            title = { clearAllTitle() },
            text = { clearAllText() },
            confirmButton = {
                TextButton(onClick = {
                    showClearConfirm.value = false
                    scope.launch(Dispatchers.IO) { clearAllHistory(historyDao) }
                    shownCount.intValue = pageSize
                }) { clearAllLabel() }
            },
            dismissButton = {
                TextButton(onClick = { showClearConfirm.value = false }) { clearCancelLabel() }
            }
        )
    }

    // The top bar's actions receive the filtered list, not the raw history, so they see only rows
    // the viewer may open.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { historyTitle() },
                navigationIcon = { historyNavigationIcon(onBack) },
                actions = {
                    historyTopBarActions(
                        visibleHistoryList = visibleHistoryList,
                        appsLang = appsLang,
                        menuExpanded = menuExpanded,
                        showClearConfirm = showClearConfirm
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF2E7D32))
            )
        }
    ) { contentPadding ->
        if (visibleHistoryList.isEmpty()) {
            // Also shown when rows exist but every one is filtered out by access.
            Box(
                modifier = Modifier.fillMaxSize().padding(contentPadding),
                contentAlignment = Alignment.Center
            ) {
                SmartText(stringResource(R.string.history_empty))
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(contentPadding)
            ) {
                // The key includes lastReadTime, so re-reading a book gives its row a new key and
                // fresh swipe state instead of reusing the old one.
                items(
                    count = shownHistoryList.size,
                    key = { idx -> val h = shownHistoryList[idx]; "${h.bookId}_${h.fileName}_${h.lastReadTime}" }
                ) { idx ->
                    historyListEntry(
                        idx = idx,
                        shownHistoryList = shownHistoryList,
                        pendingDeleteEntry = pendingDeleteEntry,
                        dbLang = dbLang,
                        onOpenPdf = onOpenPdf,
                        onDownload = onDownload,
                        refreshTrigger = refreshTrigger,
                        historyBooksById = historyBooksById
                    )
                }
                
                // Pagination Load More Button
                if (shownCount.intValue < visibleHistoryList.size) {
                    // Present only while rows remain beyond the window; it gets the same
                    // shownCount holder that the window and bounds effect use.
                    item(key = "history_more") {
                        with(ShownCountButton(shownCount)) { Content() }
                    }
                }
            }
        }
    }
}

/**
 * History card: cover image alongside book name, author, last-read page,
 * date/time and reading duration.
 *
 * onDownload receives the full [Book] of an entry whose file is missing.
 */
@Composable
fun HistoryItem(
    item: HistoryEntity,
    book: Book?,
    dbLang: String,
    onOpenPdf: (File, String, Int) -> Unit,
    onDownload: (Book) -> Unit = {},
    refreshTrigger: Int = 0
) {
    val context = LocalContext.current
    // Reads apps_lang from the "app_settings" preferences file in private mode, separately from
    // the prefs given to HistoryScreen, and only once per item composition.
    val appsLang = remember { context.getSharedPreferences("app_settings", 0).getString("apps_lang", "bn") ?: "bn" }

    // Forms the app-internal file name "book_<id>.pdf" used both by the missing-file check and by
    // the click handler.
    val bookIdStr = item.bookId.toString()

    // A user's own book resolves to its own id, file and title.
    val userOwnBookId = UserOwnBook.historyId(item.fileName, item.bookId)
    // Stays null for ordinary library books, which turns off every own-book branch below.
    val userOwnFile = userOwnBookId?.let { UserOwnBook.fileFor(context, it) }

    // The title is chosen in this order: the own book's title when its file resolved, then the
    // database title in dbLang, then the file name with ".pdf" removed. For example, "tafsir.pdf"
    // with no metadata shows as "tafsir"; replace strips every ".pdf" in the name, not only the
    // suffix.
    val dbBookName = (userOwnFile?.let { UserOwnBook.titleFor(context, userOwnBookId ?: item.bookId) })
        ?: historyBookName(book, dbLang, item.fileName.replace(".pdf", ""))
    // An empty or blank author falls back to the localized unknown-author string.
    val dbBookAuthor = historyAuthorName(book, dbLang)
        .ifBlank { stringResource(R.string.unknown_author) }

    // Re-checked whenever the book, its own file or refreshTrigger changes
    val isFileMissing = remember(item.bookId, userOwnFile?.absolutePath, refreshTrigger) {
        // The file counts as present if the own file is a regular file or book_<id>.pdf exists in
        // the app's files directory. Because refreshTrigger is a key, a caller can force a
        // re-check, for example after a download, by changing it.
        !(
            (userOwnFile?.isFile ?: false) ||
                context.getFileStreamPath("book_$bookIdStr.pdf").exists()
            )
    }

    // ── Date/time formatting ──────────────────────────────────────────────
    val date = Date(item.lastReadTime)
    // Any language other than "ar" or "en" formats with Bengali (Bangladesh).
    val dateLocale = when (appsLang) {
        "ar" -> Locale("ar")
        "en" -> Locale.US
        else -> Locale("bn", "BD")
    }
    // Gives the day, the short month name and the four-digit year, then a 12-hour time with an
    // am/pm marker, both localized by dateLocale.
    val formattedDate = SimpleDateFormat("dd MMM yyyy", dateLocale).format(date)
    val formattedTime = SimpleDateFormat("h:mm a", dateLocale).format(date)

    // The page number uses the same three-way digit choice as the locale: Arabic-Indic, plain
    // ASCII, or Bengali by default.
    val formattedPage = when (appsLang) {
        "ar" -> item.lastPage.toArabicDigits()
        "en" -> item.lastPage.toString()
        else -> item.lastPage.toBengali()
    }

    // Use the stored readCount; fall back to 1 when the duration is at least 60s.
    val effectiveReadCount = when {
        // A stored count wins. Otherwise a zero count with 90_000 ms read shows 1, and with 30_000
        // ms shows 0.
        item.readCount > 0 -> item.readCount
        item.readDurationMs >= 60_000L -> 1
        else -> 0
    }
    // Follows the same digit convention as formattedPage.
    val formattedCount = when (appsLang) {
        "ar" -> effectiveReadCount.toArabicDigits()
        "en" -> effectiveReadCount.toString()
        else -> effectiveReadCount.toBengali()
    }
    // This is a composable call because the duration text comes from string resources.
    val formattedDuration = formatHistoryDuration(item.readDurationMs)

    // Missing files grey out every text and icon in the card with the same 0xFF9E9E9E.
    val mainColor = if (!isFileMissing) Color(0xFF1A1A1A) else Color(0xFF9E9E9E)
    val dateColor = if (!isFileMissing) Color.DarkGray else Color(0xFF9E9E9E)

    // A download also needs loaded book metadata and must not be an own book, which has no library
    // entry to fetch; book!! in the button depends on this.
    val canDownload    = isFileMissing && book != null && userOwnBookId == null

    // ── Card ────────────────────────────────────────────────────────────
    androidx.compose.material3.Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        // Unified card layout — always show all metadata. Missing file is conveyed by
        // greying out all text and cover, plus the Download button.
        Row(
            modifier = Modifier
                .height(IntrinsicSize.Min)
                .padding(10.dp)
                .fillMaxWidth()
                .clickable {
                    // The own file's presence is checked again at click time rather than taken
                    // from the remembered isFileMissing, so a file that appeared since the last
                    // recomposition still opens.
                    when {
                        userOwnFile?.isFile == true -> {
                            // Opens with the own book's id when there is one, matching the id the
                            // title was looked up by.
                            onOpenPdf(userOwnFile, dbBookName, userOwnBookId ?: item.bookId)
                        }
                        // Reaching this branch means any own file failed the check above, so this
                        // opens the internal book_<id>.pdf that made isFileMissing false.
                        !isFileMissing -> {
                            val pdfFile = context.getFileStreamPath("book_$bookIdStr.pdf")
                            onOpenPdf(pdfFile, dbBookName, item.bookId)
                        }
                        else -> {
                            // Show a quick toast prompt when file is missing and they click the card directly
                            Toast.makeText(context, context.getString(R.string.history_download_missing), Toast.LENGTH_SHORT).show()
                        }
                    }
                },
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            // ── Cover image, greyed when the file is missing ──
            BookCoverImage(
                link = book?.book_image_link ?: userOwnBookId?.let { UserOwnBook.coverFor(context, it) },
                hasVolumes = book?.isVolume == 1 && !book?.bookGroupKey.isNullOrEmpty(),
                large = true,
                refreshTrigger = 0,
                modifier = Modifier.width(74.dp).height(108.dp),
                contentScale = ContentScale.Crop,
                grayScale = isFileMissing
            )

            Spacer(Modifier.width(12.dp))

            // ── Metadata column ─────────
            Column(
                modifier = Modifier
                    .weight(1f)
                    .height(108.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                // Book name row — with inline Download button when file is missing
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        Icons.Default.MenuBook,
                        null,
                        modifier = Modifier.size(14.dp),
                        tint = if (!isFileMissing) Color(0xFF2E7D32) else Color(0xFF9E9E9E)
                    )
                    Spacer(Modifier.width(6.dp))
                    // weight(1f) lets the title take the leftover width and ellipsize, which keeps
                    // the download button at the row's end.
                    SmartText(
                        text = dbBookName,
                        modifier = Modifier.weight(1f),
                        baseFontSize = 15f,
                        color = mainColor,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        lineHeight = 1.15f
                    )
                    // Download button — only shown when the file is missing, the book is
                    // available and it is not the user's own book. Fixed size.
                    if (canDownload) {
                        // book is non-null here because canDownload requires it.
                        IconButton(
                            onClick = { onDownload(book!!) },
                            modifier = Modifier.size(28.dp)
                        ) {
                            // This is the only icon in the card with a content description; the
                            // decorative icons pass null.
                            Icon(
                                Icons.Default.FileDownload,
                                contentDescription = stringResource(R.string.history_download_cd),
                                tint = Color(0xFF1A237E),
                                modifier = Modifier.size(20.dp)
                            )
                        }
                    }
                }

                // Author row
                HistoryMetaRow(
                    icon     = Icons.Default.Person,
                    text     = dbBookAuthor,
                    baseFontSize   = 13f,
                    color      = if (!isFileMissing) Color(0xFF5D4037) else Color(0xFF9E9E9E),
                    iconTint  = if (!isFileMissing) Color(0xFF8D6E63) else Color(0xFF9E9E9E)
                )

                // Last read page row
                HistoryMetaRow(
                    icon     = Icons.Default.AutoStories,
                    text     = stringResource(R.string.history_last_read_page, formattedPage),
                    baseFontSize   = 12f,
                    color      = if (!isFileMissing) Color(0xFF2E7D32) else Color(0xFF9E9E9E),
                    iconTint  = if (!isFileMissing) Color(0xFF2E7D32) else Color(0xFF9E9E9E)
                )

                // Date / time row
                HistoryMetaRow(
                    icon     = Icons.Default.Event,
                    text     = stringResource(R.string.history_datetime, formattedDate, formattedTime),
                    baseFontSize   = 12f,
                    color      = dateColor,
                    iconTint  = if (!isFileMissing) Color(0xFF546E7A) else Color(0xFF9E9E9E)
                )

                // Duration row — shows total reading time and read count
                val timesLabel = if (effectiveReadCount > 0) {
                    // The count is added only when effectiveReadCount is positive; otherwise only
                    // the duration is shown.
                    stringResource(R.string.history_duration_times, formattedDuration, formattedCount)
                } else {
                    stringResource(R.string.history_duration, formattedDuration)
                }
                // The duration row uses its own green for both text and icon when the file is
                // present.
                HistoryMetaRow(
                    icon     = Icons.Default.Schedule,
                    text     = timesLabel,
                    baseFontSize   = 12f,
                    color      = if (!isFileMissing) Color(0xFF1B6B43) else Color(0xFF9E9E9E),
                    iconTint  = if (!isFileMissing) Color(0xFF1B6B43) else Color(0xFF9E9E9E)
                )
            }
        }
    }
}

// ── Private helpers ──────────────────────────────────────────────────────
@Composable
private fun HistoryMetaRow(
    icon: ImageVector,
    text: String,
    color: Color,
    baseFontSize: Float,
    iconTint: Color,
    fontWeight: FontWeight? = null
) {
    // The single-line text with weight(1f) ellipsizes long values instead of pushing the row wider
    // than the card.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(
            icon,
            null,
            modifier = Modifier.size(14.dp),
            tint = iconTint
        )
        Spacer(Modifier.width(6.dp))
        SmartText(
            text = text,
            modifier = Modifier.weight(1f),
            baseFontSize = baseFontSize,
            color = color,
            fontWeight = fontWeight,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            lineHeight = 1.15f
        )
    }
}

/**
 * Picks the title field by dbLang, with any unknown language reading the Bengali field, then trims
 * it. A null or blank title returns the fallback, so "  " becomes the file-name fallback.
 */
private fun historyBookName(book: Book?, dbLang: String, fallback: String): String {
    val dbBookName = when (dbLang) {
        "ar" -> book?.bookTitle_ar
        "en" -> book?.bookTitle_en
        else -> book?.bookTitle_bn
    }?.trim().orEmpty()
    return dbBookName.ifBlank { fallback }
}

/**
 * Uses the same language choice as the title but has no fallback, so an empty result is possible;
 * HistoryItem substitutes the unknown-author string.
 */
private fun historyAuthorName(book: Book?, dbLang: String): String {
    val dbBookAuthor = when (dbLang) {
        "ar" -> book?.writerName_ar
        "en" -> book?.writerName_en
        else -> book?.writerName_bn
    }?.trim().orEmpty()
    return dbBookAuthor
}

@Composable
private fun formatHistoryDuration(ms: Long): String {
    // Each step uses whole-number division, so partial seconds and minutes are dropped.
    val totalSecs = (ms / 1000).toInt()
    val totalMins = totalSecs / 60
    val totalHours = totalMins / 60
    // Example: 3_900_000 ms is 3900 s, which is 65 min and 1 h; the remaining 5 min picks
    // hours-and-minutes (1, 5). 7_200_000 ms has no minutes left over and picks hours (2). 59_999
    // ms is 59 s and picks seconds.
    return when {
        totalHours > 0 && totalMins % 60 > 0 -> stringResource(R.string.history_duration_hours_mins, totalHours, totalMins % 60)
        totalHours > 0 -> stringResource(R.string.history_duration_hours, totalHours)
        totalMins > 0 -> stringResource(R.string.history_duration_mins, totalMins)
        else -> stringResource(R.string.history_duration_secs, totalSecs)
    }
}

// ── Pieces of the history screen ─────────────────────────────────────────

@Composable
private fun deleteDialogTitle() { Text(stringResource(R.string.history_delete_title), fontWeight = FontWeight.Bold) }

@Composable
private fun deleteDialogText() { Text(stringResource(R.string.history_delete_msg)) }

/**
 * Both destructive buttons, delete and clear-all, share this red.
 */
@Composable
private fun deleteLabel() { Text(stringResource(R.string.history_delete), color = Color(0xFFC62828)) }

/**
 * The delete and clear-all dialogs use the same cancel string through separate helpers.
 */
@Composable
private fun cancelLabel() { Text(stringResource(R.string.dl_cancel)) }

@Composable
private fun clearAllTitle() { Text(stringResource(R.string.history_clear_all_title), fontWeight = FontWeight.Bold) }

@Composable
private fun clearAllText() { Text(stringResource(R.string.history_clear_all_msg)) }

@Composable
private fun clearAllLabel() { Text(stringResource(R.string.history_clear_all), color = Color(0xFFC62828)) }

@Composable
private fun clearCancelLabel() { Text(stringResource(R.string.dl_cancel)) }

@Composable
private fun historyTitle() { Text(stringResource(R.string.history), color = Color.White, fontWeight = FontWeight.Bold) }

@Composable
private fun historyNavigationIcon(onBack: () -> Unit) {
    // The arrow is tinted white to stand out on the green app bar; it has no content description.
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Color.White)
    }
}

@Composable
private fun RowScope.historyTopBarActions(
    visibleHistoryList: List<HistoryEntity>,
    appsLang: String,
    menuExpanded: MutableState<Boolean>,
    showClearConfirm: MutableState<Boolean>,
) {
    // Hands the shared menu and clear-confirm holders to HistoryTopBarActions. The clear-all
    // dialog in HistoryScreen appears whenever that holder turns true.
    with(HistoryTopBarActions(visibleHistoryList, appsLang, menuExpanded, showClearConfirm)) { Content() }
}

// One history row; a swipe asks to delete it.
@Composable
private fun historyListEntry(
    idx: Int,
    shownHistoryList: List<HistoryEntity>,
    pendingDeleteEntry: MutableState<HistoryEntity?>,
    dbLang: String,
    onOpenPdf: (File, String, Int) -> Unit,
    onDownload: (Book) -> Unit,
    refreshTrigger: Int,
    historyBooksById: MutableState<Map<Int, Book>>,
) {
    // The index comes from the LazyColumn count, which is the size of this same list, so it stays
    // in range.
    val item = shownHistoryList[idx]
    // The callback is remembered per entry and gets the holder that drives the delete dialog, so a
    // swipe is routed through that confirmation.
    val dismissState = rememberSwipeToDismissBoxState(
        confirmValueChange = remember(item) { HistoryDismissCallback(item, pendingDeleteEntry) }
    )
    SwipeToDismissBox(
        state = dismissState,
        backgroundContent = { with(HistorySwipeIcon(dismissState)) { Content() } },
    ) {
        // The metadata may still be null here while the IO load is running; HistoryItem then falls
        // back to file-based names and disables download.
        HistoryItem(item, historyBooksById.value[item.bookId], dbLang, onOpenPdf, onDownload, refreshTrigger)
    }
}

@Composable
private fun historyLoadMoreButton(shownCount: MutableIntState) {
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // Each tap adds one page to the window, for example from 20 to 40. The bounds effect in
        // HistoryScreen trims any overshoot once the list size changes.
        TextButton(onClick = { shownCount.intValue += HISTORY_PAGE_SIZE }) { Text(stringResource(R.string.dl_see_more)) }
    }
}

/**
 * Called from a coroutine launched on Dispatchers.IO after the user confirms the per-item dialog.
 */
private suspend fun deleteHistoryEntry(historyDao: HistoryDao, fileName: String) {
    historyDao.deleteByFileName(fileName)
}

/**
 * Called from a coroutine launched on Dispatchers.IO after the user confirms clear-all.
 */
private suspend fun clearAllHistory(historyDao: HistoryDao) {
    historyDao.deleteAll()
}
