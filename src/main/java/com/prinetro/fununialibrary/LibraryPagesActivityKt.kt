/*
 * Runs the Library pages inside one Compose tree, keeping a list of screen strings as a back stack
 * whose top entry picks the page that is composed. Helpers first write the arguments the next page
 * reads (writer, note, group or print ids and names) and then push its string. Back pops one
 * entry, or calls onClose on the last one, and leaving an author page that was opened from a PDF
 * reopens that PDF. Author requests waiting in AuthorPageRequest are taken on each resume. One
 * shared set of state objects drives the download dialog and the download-completed dialog.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.prinetro.fununialibrary.data.AppDatabase
import com.prinetro.fununialibrary.data.UpdatePreferenceManager
import com.prinetro.fununialibrary.ui.HistoryScreen
import com.prinetro.fununialibrary.ui.ReadingScheduleScreen
import com.prinetro.fununialibrary.ui.ReadingTodayScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.prinetro.fununialibrary.data.Book
import java.io.File

/**
 * Appends screen only when it is not already on top, so a double tap cannot stack the same page
 * twice; the check covers the top only, so [A, B] plus A gives [A, B, A], while [A, B] plus B
 * stays [A, B].
 */
private fun pushScreen(
    authorPdf: MutableState<AuthorPdfBack?>,
    stack: MutableState<List<String>>,
    screen: String,
    keepAuthorPdf: Boolean = false,
) {
    // An author page opened the normal way drops any PDF return target, so going back from it will
    // not reopen an older PDF; openPendingAuthor passes keepAuthorPdf to keep the target it has
    // just set.
    if (screen == "AuthorBooks" && !keepAuthorPdf) {
        authorPdf.value = null
    }
    if (stack.value.lastOrNull() != screen) {
        stack.value = stack.value + screen
    }
}

/**
 * Takes at most one pending author request and returns with nothing changed when there is none;
 * the writer id, name and PDF target are written before the push so that AuthorBooks reads the new
 * values on its first composition.
 */
private fun openPendingAuthor(
    writerId: MutableIntState,
    authorName: MutableState<String>,
    authorPdf: MutableState<AuthorPdfBack?>,
    stack: MutableState<List<String>>,
) {
    val request = AuthorPageRequest.take() ?: return
    writerId.intValue = request.writerId
    // A blank or whitespace-only name is replaced by a fixed label, so the author page never shows
    // an empty title.
    authorName.value = request.name.ifBlank { "লেখক" }
    authorPdf.value = request.pdf
    // keepAuthorPdf is true here because pushScreen would otherwise clear the PDF target that was
    // assigned just above.
    pushScreen(authorPdf, stack, "AuthorBooks", keepAuthorPdf = true)
}

/**
 * Registers an observer that calls openPendingAuthor on every ON_RESUME, and returns the disposal
 * that removes it, so an author request made while another activity was in front opens once these
 * pages come back.
 */
private fun DisposableEffectScope.observeAuthorResume(
    authorOwner: LifecycleOwner,
    writerId: MutableIntState,
    authorName: MutableState<String>,
    authorPdf: MutableState<AuthorPdfBack?>,
    stack: MutableState<List<String>>,
): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            openPendingAuthor(writerId, authorName, authorPdf, stack)
        }
    }
    // A lifecycle observer added to an owner that is already resumed is brought up to its current
    // state, so a request already waiting is also taken right after registration.
    authorOwner.lifecycle.addObserver(observer)
    return onDispose {
        authorOwner.lifecycle.removeObserver(observer)
    }
}

// Leaving an author page that was opened from a PDF reopens that PDF.
private fun navigateBack(
    onFinish: () -> Unit,
    context: Context,
    stack: MutableState<List<String>>,
    authorPdf: MutableState<AuthorPdfBack?>,
) {
    // The PDF target is read before popping, and only while the author page is on top, because
    // after the pop the top entry is a different screen.
    val pendingAuthorPdf = if (stack.value.lastOrNull() == "AuthorBooks") authorPdf.value else null
    // The target is cleared so that a later back from another author page cannot reopen the same
    // PDF.
    if (pendingAuthorPdf != null) {
        authorPdf.value = null
    }

    // On the last entry the list is left alone and onFinish runs instead, so the stack never
    // empties and stack.value.last() in the root cannot fail.
    if (stack.value.size > 1) {
        stack.value = stack.value.dropLast(1)
    } else {
        onFinish()
    }

    // The PDF opens after the pop or finish. With [AuthorBooks] and a target set, size 1 calls
    // onFinish and the PDF still opens; with [Author, AuthorBooks] the stack becomes [Author] and
    // then the PDF opens.
    pendingAuthorPdf?.let { pdf ->
        PdfDocumentActivity.open(context, File(pdf.file), pdf.title, pdf.bookId)
    }
}

/**
 * Writes the parent id and name before pushing, so the note page shows the book just tapped; an
 * earlier note page further down the stack shows these newer values when it is reached by going
 * back.
 */
private fun openNotes(
    noteId: MutableIntState,
    noteName: MutableState<String>,
    authorPdf: MutableState<AuthorPdfBack?>,
    stack: MutableState<List<String>>,
    id: Int,
    name: String,
) {
    noteId.intValue = id
    noteName.value = name
    pushScreen(authorPdf, stack, "note_screen")
}

/**
 * Leaves the decision to beginBookDownload and hands it a callback that, when invoked, opens the
 * download dialog for this book.
 */
private fun onBookDownloadRequested(
    context: Context,
    downloadBook: MutableState<Book?>,
    showDownloadDialog: MutableState<Boolean>,
    showCompleteDialog: MutableState<Boolean>,
    book: Book,
) {
    beginBookDownload(context, book) {
        markDownloadStarted(book, downloadBook, showDownloadDialog, showCompleteDialog)
    }
}

/**
 * Sets the book and the dialog flag together because the root shows DownloadDialog only while both
 * are set, and it hides the completed dialog so the two dialogs do not both show for one book.
 */
private fun markDownloadStarted(
    book: Book,
    downloadBook: MutableState<Book?>,
    showDownloadDialog: MutableState<Boolean>,
    showCompleteDialog: MutableState<Boolean>,
) {
    downloadBook.value = book
    showDownloadDialog.value = true
    showCompleteDialog.value = false
}

private fun openProfileScreen(
    authorPdf: MutableState<AuthorPdfBack?>,
    stack: MutableState<List<String>>,
) {
    pushScreen(authorPdf, stack, "profile")
}

// Pushes a screen from the click helpers, whatever state types they were handed.
@Suppress("UNCHECKED_CAST")
internal fun push(authorPdf: MutableState<*>, stack: MutableState<*>, screen: String) {
    // Generic types are erased at runtime, so these casts are not checked here; callers must pass
    // the router's own authorPdf and stack states, or a later read of their values fails.
    pushScreen(authorPdf as MutableState<AuthorPdfBack?>, stack as MutableState<List<String>>, screen)
}

/**
 * The router of the Library pages: a screen stack that starts at [screen]; back pops it or, on the
 * last screen, closes the pages.
 */
@Composable
fun LibraryPagesRoot(
    screen: String,
    subscription: Boolean,
    shelfTree: String,
    shelfNode: Int,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps one database handle and its DAOs across recompositions instead of fetching
    // them on each one.
    val db = remember { AppDatabase.getDatabase(context) }
    val libraryDao = remember { db.libraryDao() }
    val authorDao = remember { db.authorDao() }
    val prefs = remember { context.getSharedPreferences("app_settings", Context.MODE_PRIVATE) }
    // Read on every composition with "bn" as the default, so a language change saved by a settings
    // page reaches the next pages without rebuilding the stack.
    val dbLang = prefs.getString("db_lang", "bn") ?: "bn"

    // The stack is built once. For example, screen "history" with subscription true, or with a pay
    // book waiting, gives [history, subscription], so back from the subscription page lands on
    // history. Later changes to these parameters do not rebuild it.
    val stack = remember { mutableStateOf(listOf(screen) + if (subscription || LibraryPageRequest.payBook != null) listOf("subscription") else emptyList()) }
    val authorPdf = remember { mutableStateOf<AuthorPdfBack?>(null) }
    // The page arguments below hold one value each across recompositions, so if AuthorBooks is
    // pushed for two writers in turn, going back to the first one shows the second writer's id and
    // name.
    val writerId = remember { mutableIntStateOf(0) }
    val authorName = remember { mutableStateOf("") }
    val detailBook = remember { mutableStateOf<Book?>(null) }
    val groupKey = remember { mutableStateOf("") }
    val groupName = remember { mutableStateOf("") }
    val printKey = remember { mutableIntStateOf(0) }
    val printName = remember { mutableStateOf("") }
    val publisherId = remember { mutableIntStateOf(0) }
    val publisherName = remember { mutableStateOf("") }
    val appCategoryId = remember { mutableIntStateOf(0) }
    val appCategoryName = remember { mutableStateOf("") }
    val noteId = remember { mutableIntStateOf(0) }
    val noteName = remember { mutableStateOf("") }
    // Passed to pages as a plain int, so any increment by the download or payment helpers
    // recomposes the pages that take it.
    val refreshTrigger = remember { mutableIntStateOf(0) }
    val downloadBook = remember { mutableStateOf<Book?>(null) }
    val payBook = remember { mutableStateOf<Book?>(null) }
    val showDownloadDialog = remember { mutableStateOf(false) }
    val showCompleteDialog = remember { mutableStateOf(false) }

    // Every page receives the same back, so a back arrow and the system back key (see BackHandler
    // below) follow the same pop, finish and PDF-reopen path.
    val back = { navigateBack(onClose, context, stack, authorPdf) }
    // Pages that open further pages by their screen string.
    val openScreen: (String) -> Unit = { next -> pushScreen(authorPdf, stack, next) }
    // Read on every composition, so an account signed in on the profile page reaches the next pages.
    val accountEmail = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE).getString("student_id", "").orEmpty()
    val openPdf: (File, String, Int) -> Unit = { file, title, bookId ->
        PdfDocumentActivity.open(context, file, title, bookId)
    }
    val onDownload: (Book) -> Unit = { book ->
        onBookDownloadRequested(context, downloadBook, showDownloadDialog, showCompleteDialog, book)
    }
    val onGroupClick: (String, String) -> Unit = { key, name ->
        openGroupVolumes(groupKey, groupName, authorPdf, stack, key, name)
    }
    val onOpenNotes: (Int, String) -> Unit = { id, name ->
        openNotes(noteId, noteName, authorPdf, stack, id, name)
    }
    val onOpenPrintEditions: (Int, String) -> Unit = { key, name ->
        openPrintEditions(printKey, printName, authorPdf, stack, key, name)
    }
    val addToDocs = rememberAddToMyDocs()
    val onOpenDetail: (Book) -> Unit = { book ->
        authorBookSelected(dbLang, detailBook, writerId, authorName, authorPdf, stack, book)
    }

    // The pages Activity is the page host: profile and download payment open the profile page.
    val host = context as? LibraryPageHost
    // Keyed on the host, the effect sets both callbacks on it and nulls them on dispose, so the
    // host keeps no lambdas that capture this composition's stack after the pages leave.
    DisposableEffect(host) {
        host?.openProfile = { openProfileScreen(authorPdf, stack) }
        // The book is written both to LibraryPageRequest.payBook, which is read when the stack is
        // first built, and to the payBook state the subscription page receives, before that page
        // is pushed.
        host?.openDownloadPay = { book ->
            LibraryPageRequest.payBook = book
            payBook.value = book
            pushScreen(authorPdf, stack, "subscription")
        }
        onDispose {
            host?.openProfile = null
            host?.openDownloadPay = null
        }
    }
    // An author page asked for from a PDF opens when these pages resume.
    val owner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so if the owner changes, the old observer is removed and a new
    // one is added.
    DisposableEffect(owner) {
        observeAuthorResume(owner, writerId, authorName, authorPdf, stack)
    }
    // A signed-in account keeps its download quota in step with the server.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the sync runs once per entry into the pages; it is moved to the IO
        // dispatcher because the effect's coroutine runs on the main thread.
        withContext(Dispatchers.IO) { syncDownloadQuota(context) }
    }

    // Catches the system back key and routes it through the same back path as the page arrows.
    BackHandler { back() }

    // With "remember last page" on, the page shown is the last app screen; leaving the pages keeps home.
    val shown = stack.value.last()
    // Re-runs each time the top entry changes, so the stored screen follows every push and pop.
    LaunchedEffect(shown) { LastPagePrefs.rememberAppScreen(context, shown) }
    DisposableEffect(Unit) { RememberHomeScreen(context) }

    // A top entry that matches no branch composes no page, and back still pops it. The
    // downloaded-book branch turns "book_12.pdf" into id 12 and any other name into 0. The detail
    // branch composes nothing while detailBook is null.
    when (shown) {
        "history" -> HistoryScreen(
            onBack = back,
            onOpenPdf = openPdf,
            prefs = prefs,
            onDownload = onDownload,
            refreshTrigger = refreshTrigger.intValue,
        )
        "downloadedbook" -> DownloadedBookScreen(
            libraryDao = libraryDao,
            onBookClick = { file ->
                val id = file.name.removePrefix("book_").removeSuffix(".pdf").toIntOrNull() ?: 0
                openPdf(file, file.nameWithoutExtension, id)
            },
            onBack = back,
        )
        "AuthorBooks" -> AuthorBooksScreen(
            authorName = authorName.value,
            writerId = writerId.intValue,
            authorDao = authorDao,
            libraryDao = libraryDao,
            prefs = prefs,
            refreshTrigger = refreshTrigger.intValue,
            onBack = back,
            onBookClick = onOpenDetail,
            onDownload = onDownload,
            onGroupClick = onGroupClick,
            onOpenPdf = openPdf,
            onOpenNotes = onOpenNotes,
        )
        "AuthorBookDetail" -> detailBook.value?.let { book ->
            AuthorBookDetailScreen(
                book = book,
                authorName = authorName.value,
                writerId = writerId.intValue,
                authorDao = authorDao,
                libraryDao = libraryDao,
                dbLang = dbLang,
                refreshTrigger = refreshTrigger.intValue,
                onBack = back,
                onDownload = onDownload,
                onOpenPdf = openPdf,
                onGroupClick = onGroupClick,
                onOpenNotes = onOpenNotes,
                onOpenPrintEditions = onOpenPrintEditions,
                onOpenRelated = { next -> nextAuthorBook(dbLang, detailBook, writerId, authorName, next) },
                onOpenCategory = { id, name -> openAppCategoryBooks(appCategoryId, appCategoryName, authorPdf, stack, id, name) },
                onAddToFolder = addToDocs,
            )
        }
        "VolumeListScreen" -> VolumeListScreen(
            groupKey = groupKey.value,
            groupName = groupName.value,
            authorDao = authorDao,
            libraryDao = libraryDao,
            prefs = prefs,
            refreshTrigger = refreshTrigger.intValue,
            onBack = back,
            onDownload = onDownload,
            onPdfOpen = openPdf,
            onOpenNotes = onOpenNotes,
            onOpenPrintEditions = onOpenPrintEditions,
            onOpenDetail = onOpenDetail,
        )
        "note_screen" -> NoteScreen(
            parentBookId = noteId.intValue,
            parentBookName = noteName.value,
            libraryDao = libraryDao,
            onBack = back,
            onDownload = onDownload,
            onOpenPdf = openPdf,
            dbLang = dbLang,
            refreshTrigger = refreshTrigger.intValue,
            onGroupClick = onGroupClick,
            onOpenNotes = onOpenNotes,
            onOpenPrintEditions = onOpenPrintEditions,
            onOpenDetail = onOpenDetail,
        )
        "print_editions" -> PrintEditionsScreen(
            printKey = printKey.intValue,
            bookName = printName.value,
            libraryDao = libraryDao,
            onBack = back,
            onDownload = onDownload,
            onOpenPdf = openPdf,
            dbLang = dbLang,
            onGroupClick = onGroupClick,
            onOpenNotes = onOpenNotes,
            onOpenPrintEditions = onOpenPrintEditions,
            onOpenDetail = onOpenDetail,
        )
        "font_setup" -> FontFamilySetupScreen(onBack = back)
        "settings" -> SettingsScreen(onBack = back, onOpen = openScreen)
        "language_setup" -> LanguageSetupScreen(onBack = back)
        "apps_structure_setup" -> AppsStructureSetupScreen(onBack = back)
        "pdf_kind_setup" -> PdfKindSetupScreen(onBack = back)
        "pdf_show_setup" -> PdfShowSetupScreen(onBack = back)
        "last_read_setup" -> LastReadSetupScreen(onBack = back)
        "last_page_setup" -> LastPageSetupScreen(onBack = back)
        "page_setup" -> PageSetupScreen(onBack = back)
        "widget_setup" -> WidgetSetupScreen(onBack = back)
        "update" -> UpdateHubScreen(onBack = back, onOpen = openScreen)
        "db_update" -> {
            // remember keeps one manager while this branch stays composed; version, count and size
            // are still read again on each recomposition.
            val update = remember { UpdatePreferenceManager(context) }
            DatabaseUpdateScreen(
                update.getVersion(), update.getBookCount(), update.getDbSize(),
                onYesClick = {}, onNoClick = back, onAutoDownloadChecked = {}, onFinish = back,
            )
        }
        "profile" -> ProfileScreen(onBack = back, onOpen = openScreen)
        "subscription" -> SubscriptionScreen(onBack = back, onOpenPdf = openPdf, payBook = payBook) { allowed ->
            onBookAllowed(context, payBook, refreshTrigger, downloadBook, showDownloadDialog, showCompleteDialog, allowed)
        }
        "complaint" -> ComplaintScreen(email = accountEmail, onBack = back)
        "pdf_request" -> PdfRequestScreen(email = accountEmail, onBack = back)
        "owner_books" -> OwnerBookLinkScreen(email = accountEmail, onBack = back)
        "my_documents" -> MyDocumentsScreen(onBack = back, onOpenPdf = openPdf)
        "phone_backup" -> PhoneBackupScreen(onBack = back)
        "gdrive" -> GoogleDriveImportScreen(onBack = back, onOpenBook = openPdf)
        "own_library" -> OwnLibraryScreen(onBack = back, onOpenPdf = openPdf)
        "drive_media" -> DriveMediaTransferScreen(onBack = back)
        "data_save" -> DataSaveScreen(onBack = back)
        "Author" -> AuthorListScreen(authorDao, dbLang, onBack = back) { id, name ->
            authorBooksSelected(writerId, authorName, authorPdf, stack, id, name)
        }
        "Publisher" -> PublisherListScreen(authorDao, dbLang, onBack = back) { id, name ->
            publisherBooksSelected(prefs, publisherId, publisherName, authorPdf, stack, id, name)
        }
        "PublisherBooks" -> PublisherBooksScreen(publisherName.value, authorDao, dbLang, onBack = back, onOpenDetail = onOpenDetail)
        "app_category_books" -> AppCategoryBooksScreen(
            appCategoryId.intValue, appCategoryName.value, libraryDao, dbLang, onBack = back, onOpenDetail = onOpenDetail,
        )
        "best_topics" -> BestTopicsScreen(onBack = back, onOpen = openScreen)
        "popular" -> PopularBooksScreen(libraryDao, dbLang, onBack = back, onOpenDetail = onOpenDetail)
        "most_read" -> MostReadScreen(libraryDao, dbLang, onBack = back, onOpenDetail = onOpenDetail)
        "popular_authors" -> PopularAuthorsScreen(authorDao, dbLang, onBack = back) { id, name ->
            authorBooksSelected(writerId, authorName, authorPdf, stack, id, name)
        }
        "top_readers" -> TopReadersScreen(onBack = back)
        "reading_schedule" -> ReadingScheduleScreen(libraryDao, back, { openScreen("reading_today") }, openPdf, onDownload)
        "reading_today" -> ReadingTodayScreen(libraryDao, back, openPdf)
        "sync_board" -> SyncBoardScreen(onBack = back)
        "nav_tree" -> NavTreePage(
            treeKey = shelfTree,
            startNodeId = shelfNode,
            dbLang = dbLang,
            libraryDao = libraryDao,
            refreshTrigger = refreshTrigger.intValue,
            onBack = back,
            onDownload = onDownload,
            onOpenPdf = openPdf,
            onOpenVolumes = onGroupClick,
            onOpenNotes = onOpenNotes,
            onOpenPrintEditions = onOpenPrintEditions,
        )
        "phone_shelf_more" -> PhoneShelfMorePage(
            shelfTree = shelfTree,
            shelfNode = shelfNode,
            dbLang = dbLang,
            libraryDao = libraryDao,
            refreshTrigger = refreshTrigger.intValue,
            onBack = back,
            onDownload = onDownload,
            onOpenPdf = openPdf,
            onOpenVolumes = onGroupClick,
            onOpenNotes = onOpenNotes,
            onOpenPrintEditions = onOpenPrintEditions,
        )
    }

    // The book is captured once so that both dialogs and their callbacks work on the same book,
    // even if downloadBook changes before a callback runs.
    val pending = downloadBook.value
    if (showDownloadDialog.value && pending != null) {
        // Dismissing clears both the flag and the book; completion passes every dialog and refresh
        // state to launchDownload, which decides what is shown next.
        DownloadDialog(
            book = pending,
            onDismiss = {
                showDownloadDialog.value = false
                downloadBook.value = null
            },
            onDownloadComplete = {
                launchDownload(
                    scope, pending, context, libraryDao, showDownloadDialog,
                    downloadBook, payBook, refreshTrigger, showCompleteDialog,
                )
            },
            dbLang = dbLang,
        )
    }
    // This dialog also needs the captured book, so clearing downloadBook on close hides both
    // dialogs, whatever their flags hold.
    if (showCompleteDialog.value && pending != null) {
        DownloadCompletedDialog(
            book = pending,
            dbLang = dbLang,
            onOpen = { onDownloadFinished(dbLang, pending, openPdf, context, showCompleteDialog, downloadBook) },
            onClose = {
                showCompleteDialog.value = false
                downloadBook.value = null
            },
        )
    }
}
