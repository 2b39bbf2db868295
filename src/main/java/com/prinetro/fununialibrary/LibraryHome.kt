/*
 * Builds the library's home screen in Compose and the small cards it shows. Most lists are
 * produceState values read from the DAOs, and they restart when their keys change: the viewer, the
 * selected section, category or app category, the trimmed search text, or the refresh counter.
 * Navigation is plain state: a string stack plus currentScreen pick either a subpage (book detail,
 * volumes, notes, print editions) or the home LazyColumn, and one back routine serves both the
 * system back and each subpage's onBack. Requests that MainActivity exposes as state flows, the
 * download and pay flow, and the exit dialog all run as effects and flags around that list. The
 * private helpers pick a localized name and fall back to the _bn field when it is blank.
 */
package com.prinetro.fununialibrary

import android.app.Activity
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.prinetro.fununialibrary.data.BookmarkDatabase
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.drop
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetro.fununialibrary.data.AppBookCategory
import com.prinetro.fununialibrary.data.AppDatabase
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.Category
import com.prinetro.fununialibrary.data.Section
import java.io.File

/**
 * The library's home screen (the body of [LibraryHomeSlot]): sections → categories → books, app
 * categories, search from the top bar, and the pages it opens on its own stack (volumes, notes,
 * print editions). It publishes its title, counts and back step to [LibraryHomeChrome].
 */
@Composable
fun LibraryHome() {
    // A safe cast, so activity is null when the context is not a MainActivity; the pending-request
    // block below is then skipped, and null is what the chrome receives.
    val context = LocalContext.current
    val activity = context as? MainActivity
    val scope = rememberCoroutineScope()
    // Remembered with no keys, so the database and the DAOs taken from it are fetched once for
    // this composable's lifetime.
    val db = remember { AppDatabase.getDatabase(context) }
    val libraryDao = remember { db.libraryDao() }
    val authorDao = remember { db.authorDao() }
    val prefs = remember { context.getSharedPreferences("app_settings", Context.MODE_PRIVATE) }
    // dbLang is not remembered, so it is read again from the preferences on every recomposition,
    // and "bn" is used when the key is missing.
    val dbLang = prefs.getString("db_lang", "bn") ?: "bn"
    // viewer is a key of most producers below, so a different viewer reloads sections, books,
    // popular books and the total.
    val viewer = rememberLibraryViewer()

    // The navigation stack starts with the single root "home", and currentScreen separately holds
    // the screen on show. Every navigation helper here is given both, together with authorPdf.
    val screenStack = remember { mutableStateListOf("home") }
    val currentScreen = remember { mutableStateOf("home") }
    // Seeded from LibraryHomeChrome.searchQuery only on first composition, because remember has no
    // keys. After that the chrome and this screen share the same state object.
    val searchQuery = remember { mutableStateOf(LibraryHomeChrome.searchQuery) }
    // The selections form the drill: a section, then a category inside it, or an app category on
    // its own. Which of these are non-null decides the list, the title and the inside flag below.
    val selectedSectionId = remember { mutableStateOf<Int?>(null) }
    val selectedSectionName = remember { mutableStateOf("") }
    val selectedCategoryId = remember { mutableStateOf<Int?>(null) }
    val selectedCategoryName = remember { mutableStateOf("") }
    val selectedAppCategoryId = remember { mutableStateOf<Int?>(null) }
    val selectedAppCategoryName = remember { mutableStateOf("") }
    val homeMore = remember { mutableStateOf("") }
    val selectedParentId = remember { mutableIntStateOf(0) }
    val selectedParentName = remember { mutableStateOf("") }
    val selectedGroupKey = remember { mutableStateOf<String?>(null) }
    val selectedGroupName = remember { mutableStateOf("") }
    val selectedBookGroupKey = remember { mutableStateOf<String?>(null) }
    val selectedPrintKey = remember { mutableIntStateOf(0) }
    val selectedPrintName = remember { mutableStateOf("") }
    val selectedAuthor = remember { mutableStateOf("") }
    val selectedWriterId = remember { mutableIntStateOf(0) }
    // Only the "AuthorBookDetail" branch reads this. While it is null, that branch draws nothing.
    val detailBook = remember { mutableStateOf<Book?>(null) }
    val phoneShelfCategory = remember { mutableStateOf<PhoneCategory?>(null) }
    val authorPdf = remember { mutableStateOf<AuthorPdfBack?>(null) }
    // A counter that is bumped after a book is deleted. It keys displayBooks and is passed to
    // every child, so a bump reloads lists and covers.
    val refreshTrigger = remember { mutableIntStateOf(0) }
    val showExitDialog = remember { mutableStateOf(false) }
    // downloadBook is the book being fetched. The two flags show the download dialog and then the
    // completed dialog, and both dialogs read the same book.
    val downloadBook = remember { mutableStateOf<Book?>(null) }
    val showDownloadDialog = remember { mutableStateOf(false) }
    val showCompleteDialog = remember { mutableStateOf(false) }
    // Set by the notice, by a download refusal or by a gate, and consumed by the pay effect
    // further down, which resets it to null.
    val payBook = remember { mutableStateOf<Book?>(null) }

    // Keyed on viewer, so a new viewer cancels the old collection and starts another, with
    // SectionsCollector receiving this producer scope.
    val sections = produceState(emptyList<Section>(), viewer) {
        libraryDao.getAllSections().collect(SectionsCollector(this))
    }
    // With no section selected, the producer returns at once. produceState does not reset its
    // value when a key changes, so the previous category list stays in place, but it is only drawn
    // while a section is selected.
    val categories = produceState(emptyList<Category>(), selectedSectionId.value) {
        val id = selectedSectionId.value ?: return@produceState
        libraryDao.getCategoriesBySection(id).collect(CategoriesCollector(this))
    }
    // Has no keys, so the app categories are collected once for as long as the home is composed.
    val appCategories = produceState(emptyList<AppBookCategory>()) {
        libraryDao.getAppBookCategories().collect { value = it }
    }
    // Trimmed, so whitespace alone counts as no search: "  " becomes "" and the category or home
    // list stays on show.
    val query = searchQuery.value.trim()
    // Any change of the query, category, section, viewer or refresh counter restarts this producer
    // and cancels the collection that was running.
    val displayBooks = produceState(emptyList<Book>(), query, selectedCategoryId.value, selectedSectionId.value, viewer, refreshTrigger.intValue) {
        val catId = selectedCategoryId.value
        // Search comes before the category: with query "x" and category 5 both set, only
        // searchBooks runs.
        when {
            query.isNotEmpty() ->
                libraryDao.searchBooks(query, viewer).collect(DisplayBooksCollector(this, context, viewer, searchQuery))
            catId != null ->
                libraryDao.getBooksByCategory(catId, viewer).collect(DisplayBooksFilterCollector(this, viewer))
            else -> value = emptyList()
        }
    }
    // Like categories, this keeps its last list when no app category is selected, and that list is
    // only shown while one is.
    val appCategoryBooks = produceState(emptyList<Book>(), selectedAppCategoryId.value, viewer) {
        val id = selectedAppCategoryId.value ?: return@produceState
        libraryDao.getBooksByAppCategory(id, viewer).collect(AppCategoryBooksCollector(this, viewer))
    }
    // A one-shot read on the IO dispatcher, capped at 10 books, that runs again only when viewer
    // changes.
    val popular = produceState(emptyList<Book>(), viewer) {
        value = withContext(Dispatchers.IO) { resolvePopularForViewer(context, libraryDao, viewer, limit = 10) }
    }
    // The catalogue's nav trees and phone shelves, as tree cards and shelves on the home list.
    val navTrees = produceState(emptyList<LibraryTreeInfo>()) {
        // Only trees with kind "nav" and showPhone set are kept. They are loaded once and are not
        // reloaded while the home stays composed.
        value = withContext(Dispatchers.IO) { loadAppTreeRegistry(context).filter { it.kind == "nav" && it.showPhone } }
    }
    val shelves = produceState(emptyList<PhoneCategory>()) {
        value = withContext(Dispatchers.IO) { context.nisabCategories() }
    }
    val addToDocs = rememberAddToMyDocs()
    val notice = rememberLibraryNotice()
    // The home points in the page setup's order (page_setup), hidden ones left out; points the setup
    // doesn't list (trees and shelves before the reader saved an order) keep their own order after them.
    val homeOrder = remember(navTrees.value, shelves.value, HomePageSetup.revision) {
        val own = HomePageSetup.fixed.map { it.id } + navTrees.value.map { it.homeId() }.filter { it != "shariah" } +
            shelves.value.map { it.homeId() }
        val points = HomePageSetup.points(context, shelves.value, navTrees.value)
        points.filter { it.shown && it.id in own }.map { it.id } + own.filter { id -> points.none { it.id == id } }
    }
    val continueReading = remember { mutableStateOf<ContinueReading?>(null) }
    // Keyed on Unit, so the history is collected for the whole time the home is composed, and
    // ContinueReadingCollector writes into continueReading.
    LaunchedEffect(Unit) {
        BookmarkDatabase.getDatabase(context).historyDao().getAllHistory()
            .collect(ContinueReadingCollector(context, libraryDao, continueReading))
    }
    // The total is null until the first count arrives, and collection restarts when viewer
    // changes.
    val totalBooksOrNull = produceState<Int?>(null, viewer) {
        libraryDao.getTotalBookCount().collect(TotalBooksCollector(context, this, libraryDao, viewer))
    }
    // The remember has no keys, but derivedStateOf reads totalBooksOrNull, so it keeps tracking
    // the count and shows 0 while that count is null.
    val totalBooks: State<Int> = remember { derivedStateOf { totalBooksOrNull.value ?: 0 } }

    val searching = query.isNotEmpty()
    // The order matches the list below: search or a category uses displayBooks, then an app
    // category uses its books, and anything else is empty.
    val shownBooks = when {
        searching || selectedCategoryId.value != null -> displayBooks.value
        selectedAppCategoryId.value != null -> appCategoryBooks.value
        else -> emptyList()
    }
    // True once the home has left its top level, whether through a search, a section or an app
    // category.
    val inside = searching || selectedSectionId.value != null || selectedAppCategoryId.value != null
    // The deepest selection names the bar. A category chosen inside a section shows the category's
    // name rather than the section's.
    val title = when {
        selectedCategoryId.value != null -> selectedCategoryName.value
        selectedSectionId.value != null -> selectedSectionName.value
        selectedAppCategoryId.value != null -> selectedAppCategoryName.value
        else -> ""
    }

    // The shell's top bar shows this screen's title, counts and search; its back arrow steps back.
    SideEffect {
        // SideEffect runs after every successful composition, so the chrome always holds this
        // composition's title, count and state objects.
        libraryHomeHostPublishChrome(
            title, shownBooks.size, inside, activity, currentScreen, searchQuery, totalBooks,
            selectedCategoryId, selectedCategoryName, selectedAppCategoryId, selectedAppCategoryName,
            homeMore, selectedSectionId, selectedSectionName, selectedParentId, selectedParentName,
            selectedGroupKey, selectedGroupName, payBook,
        )
    }
    // DisposableEffect needs a dispose result, and LibraryHomeChromeReset supplies it, so what it
    // returns runs when the home leaves composition.
    DisposableEffect(Unit) { LibraryHomeChromeReset() }
    // The screen left pending by the start's restore (LastPagePrefs) opens first; with "remember last
    // page" on, each screen of this stack shown after it is the last app screen.
    LaunchedEffect(Unit) {
        LastPagePrefs.takePendingHomeScreen()?.let { library_navigateTo(screenStack, authorPdf, currentScreen, it) }
        // drop(1) skips the value snapshotFlow emits first, so only screen changes made after this
        // point are recorded.
        snapshotFlow { currentScreen.value }.drop(1).collect { LastPagePrefs.rememberAppScreen(context, it) }
    }
    // An open drawer handles back itself.
    BackHandler(enabled = !LibraryHomeChrome.drawerOpen) {
        // Both this and the back lambda below make the same call with the same states, so system
        // back and a subpage's back arrow follow one path.
        libraryHomeHostHandleBack(
            screenStack, context, currentScreen, authorPdf, searchQuery, selectedAppCategoryId, homeMore,
            selectedCategoryId, selectedSectionId, selectedParentId, selectedGroupKey, selectedCategoryName,
            selectedAppCategoryName, selectedSectionName, selectedParentName, selectedGroupName,
            showExitDialog, phoneShelfCategory,
        )
    }

    // Opens a file with no start page. The continue card and the alarm path use their own calls
    // that do pass startPage.
    val openPdf: (File, String, Int) -> Unit = { file, name, bookId ->
        PdfDocumentActivity.open(context, file, name, bookId)
    }
    // The download helper receives the dialog states, so a download request ends with the download
    // dialog shown for that book.
    val onDownload: (Book) -> Unit = { book ->
        libraryHomeHostStartDownload(context, downloadBook, showDownloadDialog, book)
    }
    val onOpenVolumes: (String, String) -> Unit = { key, name ->
        libraryHomeHostOpenVolumes(selectedBookGroupKey, selectedGroupName, screenStack, authorPdf, currentScreen, key, name)
    }
    val onOpenPrintEditions: (Int, String) -> Unit = { key, name ->
        libraryHomeHostOpenPrintEditions(selectedPrintKey, selectedPrintName, screenStack, authorPdf, currentScreen, key, name)
    }
    val onOpenNotes: (Int, String) -> Unit = { id, name ->
        library_openNoteScreen(selectedParentId, selectedParentName, screenStack, authorPdf, currentScreen, id, name)
    }
    val onOpenDetail: (Book) -> Unit = { book ->
        libraryHomeHostOpenBookDetail(dbLang, detailBook, selectedWriterId, selectedAuthor, screenStack, authorPdf, currentScreen, book)
    }
    // Handed as onBack to every subpage.
    val back = {
        libraryHomeHostHandleBack(
            screenStack, context, currentScreen, authorPdf, searchQuery, selectedAppCategoryId, homeMore,
            selectedCategoryId, selectedSectionId, selectedParentId, selectedGroupKey, selectedCategoryName,
            selectedAppCategoryName, selectedSectionName, selectedParentName, selectedGroupName,
            showExitDialog, phoneShelfCategory,
        )
    }

    // A book that must be paid for first (download gate, or a refused download slot) opens the pay page.
    LaunchedEffect(payBook.value) {
        // Keyed on payBook: the request is stored, the "profile" page opens, and payBook goes back
        // to null. That null restarts the effect, which then returns at once, and the same book
        // can later trigger the page again.
        val book = payBook.value ?: return@LaunchedEffect
        LibraryPageRequest.payBook = book
        LibraryPages.open(context, "profile")
        payBook.value = null
    }

    // Requests MainActivity took from a push or an alarm: home, read a book, download it, its details.
    if (activity != null) {
        // The four flows are read as state, so every new value from MainActivity recomposes the
        // home and changes the effect keys below.
        val pendingHomeOpen = activity.homeOpen.collectAsState()
        val pendingAlarmOpen = activity.alarmOpen.collectAsState()
        val pendingDownloadOpen = activity.downloadOpen.collectAsState()
        val pendingDetailOpen = activity.detailOpen.collectAsState()
        // A value of 0L means there is no request. Every other new value resets the whole drill
        // and the stack back to the home list.
        LaunchedEffect(libraryHomeHostPendingHomeOpen(pendingHomeOpen)) {
            if (libraryHomeHostPendingHomeOpen(pendingHomeOpen) == 0L) return@LaunchedEffect
            libraryHomeHostClearHomeDrill(
                searchQuery, selectedCategoryId, selectedCategoryName, selectedAppCategoryId, selectedAppCategoryName,
                homeMore, selectedSectionId, selectedSectionName, selectedParentId, selectedParentName,
                selectedGroupKey, selectedGroupName,
            )
            // Cleared and then refilled with "home", so the stack keeps its single root entry.
            screenStack.clear()
            screenStack.add("home")
            currentScreen.value = "home"
        }
        LaunchedEffect(libraryHomeHostPendingAlarmOpen(pendingAlarmOpen)) {
            // A null pair, a zero time or a zero book id all mean there is nothing to open.
            val (at, bookId) = libraryHomeHostPendingAlarmOpen(pendingAlarmOpen) ?: return@LaunchedEffect
            if (at == 0L || bookId == 0) return@LaunchedEffect
            // The row is read on IO even when the file exists, because its title is the fallback
            // when the alarm carries a blank one.
            val book = withContext(Dispatchers.IO) { libraryDao.getBookByIdSync(bookId) }
            // The book's file is found by id in the app's files directory: book 42 is book_42.pdf.
            val file = context.getFileStreamPath("book_$bookId.pdf")
            // A downloaded book opens at the asked page (1-based; 0 = none, the last read page); one not
            // yet on the phone is downloaded first.
            if (file.isFile) withContext(Dispatchers.Main) {
                val title = activity.alarmBookTitle.ifBlank { book?.bookTitle_bn.orEmpty() }
                val page = activity.alarmOpenPage
                // Page 5 becomes startPage 4, and page 0 becomes -1.
                PdfDocumentActivity.open(context, file, title, bookId, startPage = if (page > 0) page - 1 else -1)
            } else if (book != null) withContext(Dispatchers.Main) {
                onDownload(book)
            }
        }
        LaunchedEffect(libraryHomeHostPendingDownloadOpen(pendingDownloadOpen)) {
            val (at, bookId) = libraryHomeHostPendingDownloadOpen(pendingDownloadOpen) ?: return@LaunchedEffect
            if (at == 0L || bookId == 0) return@LaunchedEffect
            // An id with no row in the catalogue is ignored.
            val book = withContext(Dispatchers.IO) { libraryDao.getBookByIdSync(bookId) }
            withContext(Dispatchers.Main) { book?.let(onDownload) }
        }
        LaunchedEffect(libraryHomeHostPendingDetailOpen(pendingDetailOpen)) {
            val (at, bookId) = libraryHomeHostPendingDetailOpen(pendingDetailOpen) ?: return@LaunchedEffect
            if (at == 0L || bookId == 0) return@LaunchedEffect
            // Like the download request, an unknown id opens nothing; a known book opens its
            // detail page through onOpenDetail.
            val book = withContext(Dispatchers.IO) { libraryDao.getBookByIdSync(bookId) }
            withContext(Dispatchers.Main) { book?.let(onOpenDetail) }
        }
    }

    // Any screen name not listed here, "home" included, falls through to the home list.
    when (currentScreen.value) {
        "AuthorBookDetail" -> detailBook.value?.let { book ->
            AuthorBookDetailScreen(
                book = book,
                authorName = selectedAuthor.value,
                writerId = selectedWriterId.intValue,
                authorDao = authorDao,
                libraryDao = libraryDao,
                dbLang = dbLang,
                refreshTrigger = refreshTrigger.intValue,
                onBack = back,
                onDownload = onDownload,
                onOpenPdf = openPdf,
                onGroupClick = onOpenVolumes,
                onOpenNotes = onOpenNotes,
                onOpenPrintEditions = onOpenPrintEditions,
                onOpenRelated = { next -> nextAuthorBook(dbLang, detailBook, selectedWriterId, selectedAuthor, next) },
                // The category chip lists that app category's books on home, in place of any other drill.
                onOpenCategory = { id, name ->
                    libraryHomeHostClearHomeDrill(
                        searchQuery, selectedCategoryId, selectedCategoryName, selectedAppCategoryId, selectedAppCategoryName,
                        homeMore, selectedSectionId, selectedSectionName, selectedParentId, selectedParentName,
                        selectedGroupKey, selectedGroupName,
                    )
                    onAppCategoryPicked(screenStack, selectedAppCategoryId, selectedAppCategoryName, currentScreen, id, name)
                },
            )
        }
        "VolumeListScreen" -> VolumeListScreen(
            groupKey = selectedBookGroupKey.value.orEmpty(),
            groupName = selectedGroupName.value,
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
            parentBookId = selectedParentId.intValue,
            parentBookName = selectedParentName.value,
            libraryDao = libraryDao,
            onBack = back,
            onDownload = onDownload,
            onOpenPdf = openPdf,
            dbLang = dbLang,
            refreshTrigger = refreshTrigger.intValue,
            onGroupClick = onOpenVolumes,
            onOpenNotes = onOpenNotes,
            onOpenPrintEditions = onOpenPrintEditions,
            onOpenDetail = onOpenDetail,
        )
        "print_editions" -> PrintEditionsScreen(
            printKey = selectedPrintKey.intValue,
            bookName = selectedPrintName.value,
            libraryDao = libraryDao,
            onBack = back,
            onDownload = onDownload,
            onOpenPdf = openPdf,
            dbLang = dbLang,
            onGroupClick = onOpenVolumes,
            onOpenNotes = onOpenNotes,
            onOpenPrintEditions = onOpenPrintEditions,
            onOpenDetail = onOpenDetail,
        )
        else -> LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // This list uses the same precedence as shownBooks, so the books drawn are always the
            // ones counted in the chrome.
            when {
                searching || selectedCategoryId.value != null || selectedAppCategoryId.value != null ->
                    items(shownBooks, key = { it.bookId }) { book ->
                        BookCard(
                            book = book,
                            onStartDownload = onDownload,
                            onDeleted = { refreshTrigger.intValue++ },
                            onOpenPdf = openPdf,
                            onOpenVolumes = onOpenVolumes,
                            onOpenNotes = onOpenNotes,
                            refreshTrigger = refreshTrigger.intValue,
                            searchQuery = searchQuery.value,
                            dbLang = dbLang,
                            categoryName = selectedCategoryName.value,
                            onOpenDetail = onOpenDetail,
                            onOpenPrintEditions = onOpenPrintEditions,
                        )
                    }
                // Shown once a section is picked and before a category is. A tap sets the
                // category, which moves the title and the list to that category's books.
                selectedSectionId.value != null ->
                    items(categories.value, key = { it.categoryId }) { cat ->
                        val name = categoryNameFor(cat, dbLang)
                        // A category with no serial number gets index 0.
                        SectionCard(name = name, index = cat.serialNo ?: 0) {
                            selectedCategoryId.value = cat.categoryId
                            selectedCategoryName.value = name
                        }
                    }
                else -> {
                    // The opening skeleton stands in until the catalogue's sections are read.
                    if (sections.value.isEmpty()) item(key = "skeleton") { HomeSectionSkeleton() }
                    // The notice item is always present. Its pay request sets payBook, which the
                    // pay effect then carries to the pay page.
                    item(key = "notice") { LibraryNoticeHost(notice, onNeedPay = { payBook.value = it }, onOpenBook = openPdf) }
                    // Each home id adds zero or more items. Keys take the prefixes "s", "a", "t"
                    // and "c", so section 3 ("s3") and app category 3 ("a3") never clash with each
                    // other or with the fixed ids.
                    homeOrder.forEach { id ->
                        when (id) {
                            "continue" -> continueReading.value?.let { cr ->
                                item(key = "continue") {
                                    ContinueReadingCard(cr, dbLang) { file, name, bookId, page ->
                                        PdfDocumentActivity.open(context, file, name, bookId, startPage = page)
                                    }
                                }
                            }
                            "routine" -> item(key = "routine") { com.prinetro.fununialibrary.ui.RoutineHomeCard() }
                            "education" -> {
                                // Every section gets its own card, wrapped in horizontal padding,
                                // and a tap selects it, which switches the list to its categories.
                                items(sections.value, key = { "s" + it.sectionId }) { sec ->
                                    val name = sectionName(sec, dbLang)
                                    androidx.compose.foundation.layout.Box(Modifier.padding(horizontal = 12.dp)) {
                                        SectionCard(name = name, index = sec.serialNo ?: 0) {
                                            selectedSectionId.value = sec.sectionId
                                            selectedSectionName.value = name
                                        }
                                    }
                                }
                                // The shariah syllabus tree has no home point of its own: it goes with education.
                                navTrees.value.firstOrNull { it.key == "shariah" }?.let { tree -> item(key = "t" + tree.key) { TreeCard(tree, dbLang) } }
                            }
                            "app_categories" -> if (appCategories.value.isNotEmpty()) {
                                item(key = "app_categories") {
                                    Text(
                                        stringResource(R.string.app_categories_heading),
                                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                                    )
                                }
                                items(appCategories.value, key = { "a" + it.categoryId }) { cat ->
                                    val name = appCategoryName(cat, dbLang)
                                    Text(
                                        name,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .clickable {
                                                // Selecting an app category starts its books'
                                                // producer, and shownBooks then takes those books.
                                                selectedAppCategoryId.value = cat.categoryId
                                                selectedAppCategoryName.value = name
                                            }
                                            .padding(horizontal = 16.dp, vertical = 10.dp),
                                    )
                                }
                            }
                            // Popular books as a strip of covers; the ranking pages open through LibraryPages.
                            "popular" -> if (sections.value.isNotEmpty()) item(key = "popular") {
                                PopularStrip(popular.value, dbLang, refreshTrigger.intValue, onOpenDetail) { route ->
                                    LibraryPages.open(context, route)
                                }
                            }
                            "most_read", "authors", "top_readers" -> if (sections.value.isNotEmpty()) item(key = id) {
                                RankingLink(id) { route -> LibraryPages.open(context, route) }
                            }
                            else -> {
                                // An id is matched against the tree ids and then against the shelf
                                // ids. An id that matches neither, such as a setup point whose
                                // tree or shelf is gone, adds nothing.
                                navTrees.value.firstOrNull { it.homeId() == id }?.let { tree -> item(key = "t" + tree.key) { TreeCard(tree, dbLang) } }
                                shelves.value.firstOrNull { it.homeId() == id }?.let { shelf ->
                                    item(key = "c" + id) {
                                        // A blank name in the chosen language falls back to
                                        // nameBn.
                                        val name = when (dbLang) { "ar" -> shelf.nameAr; "en" -> shelf.nameEn; else -> shelf.nameBn }.ifBlank { shelf.nameBn }
                                        CategoryDesignShelf(
                                            category = shelf, books = shelf.books, title = name, dbLang = dbLang, viewer = viewer,
                                            libraryDao = libraryDao, refreshTrigger = refreshTrigger.intValue, onDownload = onDownload,
                                            onOpenPdf = openPdf, onOpenVolumes = onOpenVolumes, onOpenNotes = onOpenNotes,
                                            onOpenPrintEditions = onOpenPrintEditions, onAddToMyDocs = addToDocs,
                                            onSeeMore = { LibraryPages.open(context, "phone_shelf_more", shelfTree = shelf.treeKey, shelfNode = shelf.nodeId) },
                                            onOpenDetail = onOpenDetail,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Read once per composition, so both dialogs and their callbacks use the same book.
    val pending = downloadBook.value
    // The dialog needs both the flag and a book; with the flag set but no book, nothing is shown.
    if (showDownloadDialog.value && pending != null) {
        DownloadDialog(
            book = pending,
            onDismiss = {
                showDownloadDialog.value = false
                downloadBook.value = null
            },
            onDownloadComplete = {
                onDownloadConfirmed(
                    scope, pending, context, libraryDao, showDownloadDialog, payBook, refreshTrigger, showCompleteDialog,
                )
            },
            dbLang = dbLang,
        )
    }

    // stringResource works only during composition, so the fallback title is read here rather than
    // inside the onOpen lambda.
    val unknownBook = stringResource(R.string.unknown_book)
    if (showCompleteDialog.value && pending != null) {
        DownloadCompletedDialog(
            book = pending,
            dbLang = dbLang,
            onOpen = {
                onDownloadCompleted(dbLang, pending, unknownBook, openPdf, context, searchQuery, showCompleteDialog)
                downloadBook.value = null
            },
            onClose = {
                showCompleteDialog.value = false
                downloadBook.value = null
            },
        )
    }

    // Confirming finishes the activity only when the context is an Activity; otherwise it just
    // closes the dialog.
    if (showExitDialog.value) {
        AlertDialog(
            onDismissRequest = { showExitDialog.value = false },
            title = { Text(stringResource(R.string.exit_dialog_title)) },
            text = { Text(stringResource(R.string.exit_dialog_msg)) },
            confirmButton = {
                TextButton(onClick = {
                    showExitDialog.value = false
                    (context as? Activity)?.finish()
                }) { Text(stringResource(R.string.exit_btn_yes)) }
            },
            dismissButton = {
                TextButton(onClick = { showExitDialog.value = false }) { Text(stringResource(R.string.exit_btn_no)) }
            },
        )
    }
}

/**
 * The home's "continue reading" card: the last-read book, its page and progress, in the design picked
 * on last_read_setup ([ContinueCardStyle]); a tap reopens it there.
 */
@Composable
private fun ContinueReadingCard(cr: ContinueReading, dbLang: String, openPdf: (File, String, Int, Int) -> Unit) {
    // Renders the continue-reading card in one of several styles and reopens the book at its last
    // page when tapped.
    val context = LocalContext.current
    // Re-read from storage only when ContinueCardStyle.revision changes.
    val style = remember(ContinueCardStyle.revision) { ContinueCardStyle.read(context) }
    val book = cr.book
    // With a book row, this uses the title in dbLang, then bookTitle_bn, then "" if both are blank
    // or null. Without a row, it uses the history's own title.
    val title = if (book != null) when (dbLang) {
        "ar" -> book.bookTitle_ar
        "en" -> book.bookTitle_en
        else -> book.bookTitle_bn
    }?.takeIf { it.isNotBlank() } ?: book.bookTitle_bn.orEmpty() else cr.ownTitle
    val row = cr.row
    // 45 of 180 pages gives 0.25. A last page beyond the total is clamped to 1, and a total of 0
    // gives 0.
    val progress = if (row.totalPages > 0) (row.lastPage.toFloat() / row.totalPages).coerceIn(0f, 1f) else 0f
    val pages = "পৃষ্ঠা ${row.lastPage} / ${row.totalPages}"
    val modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 12.dp)
        .clickable { openPdf(context.getFileStreamPath(row.fileName), title, row.bookId, row.lastPage) }
    when (style) {
        // A green strip: title, then the share read and the page.
        ContinueCardStyle.Banner -> Column(modifier.background(TopBarGreen, RoundedCornerShape(12.dp)).padding(12.dp)) {
            Text(title, color = Color.White, fontWeight = FontWeight.Bold)
            // The percentage is truncated, so a progress of 0.999 shows 99.
            Text("${(progress * 100).toInt()}% · $pages", color = Color.White)
        }
        // A plain paper sheet: title and page.
        ContinueCardStyle.Paper -> Card(modifier, colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF8E1)), border = BorderStroke(1.dp, Color(0xFFD7CCC8))) {
            Column(Modifier.padding(12.dp)) {
                Text(title, fontWeight = FontWeight.Bold)
                Text(pages)
            }
        }
        // The cover on the left, the reading details on the right.
        ContinueCardStyle.Split -> Card(modifier, colors = CardDefaults.cardColors(containerColor = Color.White)) {
            Row {
                // A null cover link is passed to BookCoverImage as it stands.
                BookCoverImage(book?.book_image_link, false, false, 0, Modifier.width(64.dp).height(88.dp))
                Column(Modifier.padding(12.dp)) {
                    Text(title, fontWeight = FontWeight.Bold)
                    Text(pages)
                    LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth().padding(top = 6.dp))
                }
            }
        }
        else -> Card(modifier, colors = CardDefaults.cardColors(containerColor = Color.White)) {
            Column(Modifier.padding(12.dp)) {
                Text("পড়া চালিয়ে যান", color = TopBarGreen)
                Text(title, fontWeight = FontWeight.Bold)
                Text(pages)
                LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth().padding(top = 6.dp))
            }
        }
    }
}

/** The home's popular strip: the most downloaded books as covers; its heading opens the popular page. */
@Composable
private fun PopularStrip(
    books: List<Book>,
    dbLang: String,
    refreshTrigger: Int,
    onOpenDetail: (Book) -> Unit,
    openPage: (String) -> Unit,
) {
    // An empty list draws an empty padded column, with no heading.
    Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
        if (books.isNotEmpty()) {
            Text(
                stringResource(R.string.best_topic_popular_books),
                fontWeight = FontWeight.Bold,
                modifier = Modifier.clickable { openPage("popular") }.padding(vertical = 6.dp),
            )
            LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Keyed by bookId, so the same book twice in this list would fail.
                items(books, key = { it.bookId }) { book ->
                    val title = when (dbLang) {
                        "ar" -> book.bookTitle_ar
                        "en" -> book.bookTitle_en
                        else -> book.bookTitle_bn
                    }?.takeIf { it.isNotBlank() } ?: book.bookTitle_bn.orEmpty()
                    // Tapping a cover opens the book's detail through the home's onOpenDetail.
                    Column(Modifier.width(96.dp).clickable { onOpenDetail(book) }) {
                        BookCoverImage(book.book_image_link, false, true, refreshTrigger, Modifier.width(96.dp).height(130.dp))
                        Text(title, maxLines = 2, overflow = TextOverflow.Ellipsis, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

/** A ranking page's link on home: most read books, popular writers or top readers. */
@Composable
private fun RankingLink(homeId: String, openPage: (String) -> Unit) {
    // "authors" maps to the "popular_authors" route, and any id other than the first two goes to
    // "top_readers".
    val (route, label) = when (homeId) {
        "most_read" -> "most_read" to R.string.best_topic_most_read
        "authors" -> "popular_authors" to R.string.best_topic_popular_authors
        else -> "top_readers" to R.string.best_topic_top_readers
    }
    Text(
        stringResource(label),
        color = TopBarGreen,
        modifier = Modifier.fillMaxWidth().clickable { openPage(route) }.padding(horizontal = 12.dp, vertical = 8.dp),
    )
}

/** A nav tree's card on home; it opens the tree's page (nav_tree). */
@Composable
private fun TreeCard(tree: LibraryTreeInfo, dbLang: String) {
    val context = LocalContext.current
    // A blank tree name in the chosen language falls back to nameBn.
    val name = when (dbLang) { "ar" -> tree.nameAr; "en" -> tree.nameEn; else -> tree.nameBn }.ifBlank { tree.nameBn }
    androidx.compose.foundation.layout.Box(Modifier.padding(horizontal = 12.dp)) {
        // Opens the "nav_tree" page with this tree's key.
        SectionCard(name = name, index = tree.serialNo) {
            LibraryPages.open(context, "nav_tree", shelfTree = tree.key)
        }
    }
}

/**
 * With dbLang "en" and a blank English name, the result is the _bn name; any other code reads _bn
 * directly.
 */
private fun categoryNameFor(category: Category, dbLang: String): String = when (dbLang) {
    "ar" -> category.categoryName_ar
    "en" -> category.categoryName_en
    else -> category.categoryName_bn
}.ifBlank { category.categoryName_bn }

/**
 * Works the same way for app categories: a blank name in the chosen language falls back to
 * name_bn.
 */
private fun appCategoryName(category: AppBookCategory, dbLang: String): String = when (dbLang) {
    "ar" -> category.name_ar
    "en" -> category.name_en
    else -> category.name_bn
}.ifBlank { category.name_bn }
