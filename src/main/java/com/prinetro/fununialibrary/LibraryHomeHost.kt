/*
 * Holds the home screen's navigation and selection logic as top-level functions that act on
 * Compose state holders passed in by the caller, so no state lives at file level. Pick handlers
 * first write the chosen ids and names into their holders and then call library_navigateTo, which
 * pushes a route onto the shared SnapshotStateList back stack and updates the current screen. A
 * lifecycle observer tries to drain a pending author page request on each resume, setting the
 * author fields and PDF back target before navigating. The download handlers turn a chosen book
 * into dialog, toast or refresh-counter state, then launch the download on the IO dispatcher. The
 * last steps pick a localized title and hand the local PDF file to an openPdf callback.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.prinetro.fununialibrary.data.AppDatabase
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.StudentFolderEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.widget.Toast
import com.prinetro.fununialibrary.data.LibraryDao
import com.prinetro.fununialibrary.data.StudentDocDao
import com.prinetro.fununialibrary.data.detectLanguage
import java.io.File

// Top-level helpers for the home screen: the state read and write accessors,
// the navigation helper, and the pending author page and notes handling.

private fun onNotifyPermission(scope: CoroutineScope, ctx: Context, isGranted: Boolean) {
    // Push setup runs on Dispatchers.IO inside the caller's scope, so it is cancelled along with
    // that scope and the work stays off the thread that delivered the permission result.
    scope.launch(Dispatchers.IO) {
        requestNotifyPermission(ctx)
    }
}

/** Starts push (channel, topics, token) once the notification permission was answered. */
private fun requestNotifyPermission(ctx: Context) {
    // Runs on whatever thread calls it; in this file the only caller is onNotifyPermission, which
    // launches it on the IO dispatcher.
    AppPush.bootstrap(ctx)
}

// --- Named variable accessors for the main library shell ---

private fun library_catalogEpoch(state: State<Int>): Int = state.value

/**
 * Each accessor below only reads or writes the value of the holder it is given. A read inside
 * composition subscribes that composition to the holder, and a write schedules recomposition of
 * every such reader.
 */
private fun library_catalogPaused(state: State<Boolean>): Boolean = state.value

private fun library_db(state: MutableState<AppDatabase>): AppDatabase = state.value

private fun library_setDb(state: MutableState<AppDatabase>, value: AppDatabase) {
    state.value = value
}

private fun library_searchQuery(state: MutableState<String>): String = state.value

private fun library_setSearchQuery(state: MutableState<String>, value: String) {
    state.value = value
}

private fun library_currentScreen(state: MutableState<String>): String = state.value

private fun library_setCurrentScreen(state: MutableState<String>, value: String) {
    state.value = value
}

private fun library_activeNisab(state: MutableState<String>): String = state.value

private fun library_setActiveNisab(state: MutableState<String>, value: String) {
    state.value = value
}

private fun library_selectedSectionId(state: MutableState<Int?>): Int? = state.value

private fun library_setSelectedSectionId(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun library_selectedSectionName(state: MutableState<String>): String = state.value

private fun library_setSelectedSectionName(state: MutableState<String>, value: String) {
    state.value = value
}

private fun library_selectedCategoryId(state: MutableState<Int?>): Int? = state.value

private fun library_setSelectedCategoryId(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun library_selectedCategoryName(state: MutableState<String>): String = state.value

private fun library_setSelectedCategoryName(state: MutableState<String>, value: String) {
    state.value = value
}

private fun library_selectedAppCategoryId(state: MutableState<Int?>): Int? = state.value

private fun library_setSelectedAppCategoryId(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun library_selectedAppCategoryName(state: MutableState<String>): String = state.value

private fun library_setSelectedAppCategoryName(state: MutableState<String>, value: String) {
    state.value = value
}

private fun library_homeMore(state: MutableState<String>): String = state.value

private fun library_setHomeMore(state: MutableState<String>, value: String) {
    state.value = value
}

private fun library_selectedGroupKey(state: MutableState<String?>): String? = state.value

private fun library_setSelectedGroupKey(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun library_selectedGroupName(state: MutableState<String>): String = state.value

private fun library_setSelectedGroupName(state: MutableState<String>, value: String) {
    state.value = value
}

private fun library_selectedBookGroupKey(state: MutableState<String?>): String? = state.value

private fun library_setSelectedBookGroupKey(state: MutableState<String?>, value: String?) {
    state.value = value
}

/**
 * MutableIntState keeps the id as a primitive through intValue, which avoids boxing. The print
 * key, writer id, refresh counter and document book id below work the same way.
 */
private fun library_selectedParentId(state: MutableIntState): Int = state.intValue

private fun library_setSelectedParentId(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun library_selectedParentName(state: MutableState<String>): String = state.value

private fun library_setSelectedParentName(state: MutableState<String>, value: String) {
    state.value = value
}

private fun library_selectedPrintKey(state: MutableIntState): Int = state.intValue

private fun library_setSelectedPrintKey(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun library_selectedPrintName(state: MutableState<String>): String = state.value

private fun library_setSelectedPrintName(state: MutableState<String>, value: String) {
    state.value = value
}

private fun library_selectedAuthor(state: MutableState<String>): String = state.value

private fun library_setSelectedAuthor(state: MutableState<String>, value: String) {
    state.value = value
}

private fun library_selectedWriterId(state: MutableIntState): Int = state.intValue

private fun library_setSelectedWriterId(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun library_detailBook(state: MutableState<Book?>): Book? = state.value

private fun library_setDetailBook(state: MutableState<Book?>, value: Book?) {
    state.value = value
}

private fun library_phoneShelfCategory(state: MutableState<PhoneCategory?>): PhoneCategory? = state.value

private fun library_setPhoneShelfCategory(state: MutableState<PhoneCategory?>, value: PhoneCategory?) {
    state.value = value
}

private fun library_refreshTrigger(state: MutableIntState): Int = state.intValue

private fun library_setRefreshTrigger(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun library_showExitDialog(state: MutableState<Boolean>): Boolean = state.value

private fun library_setShowExitDialog(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun library_downloadBook(state: MutableState<Book?>): Book? = state.value

private fun library_setDownloadBook(state: MutableState<Book?>, value: Book?) {
    state.value = value
}

private fun library_showDownloadDialog(state: MutableState<Boolean>): Boolean = state.value

private fun library_setShowDownloadDialog(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun library_showCompleteDialog(state: MutableState<Boolean>): Boolean = state.value

private fun library_setShowCompleteDialog(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun library_payBook(state: MutableState<Book?>): Book? = state.value

private fun library_setPayBook(state: MutableState<Book?>, value: Book?) {
    state.value = value
}

private fun library_docTitle(state: MutableState<String>): String = state.value

private fun library_setDocTitle(state: MutableState<String>, value: String) {
    state.value = value
}

private fun library_docBookId(state: MutableIntState): Int = state.intValue

private fun library_setDocBookId(state: MutableIntState, value: Int) {
    state.intValue = value
}

/**
 * The folder list arrives as a read-only State, so it can only be read here and has no matching
 * setter.
 */
private fun library_folders(state: State<List<StudentFolderEntity>>): List<StudentFolderEntity> =
    state.value

private fun library_lastPageRestoreDone(state: MutableState<Boolean>): Boolean = state.value

private fun library_setLastPageRestoreDone(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Holds the PDF back target for the author page. library_navigateTo clears it on ordinary
 * AuthorBooks navigation, and a pending author request sets it.
 */
private fun library_authorPdf(state: MutableState<AuthorPdfBack?>): AuthorPdfBack? = state.value

private fun library_setAuthorPdf(state: MutableState<AuthorPdfBack?>, value: AuthorPdfBack?) {
    state.value = value
}

internal fun library_navigateTo(
    screenStack: SnapshotStateList<String>,
    authorPdf: MutableState<AuthorPdfBack?>,
    currentScreen: MutableState<String>,
    route: String,
    fromAuthorResume: Boolean = false
) {
    // Only the resume path passes fromAuthorResume = true. Any other jump to AuthorBooks drops the
    // stored PDF back target, so a target left from an earlier visit is not reused.
    if (route == "AuthorBooks" && !fromAuthorResume) {
        library_setAuthorPdf(authorPdf, null)
    }
    // last() throws NoSuchElementException on an empty stack, so the stack must always hold at
    // least one route; onAppCategoryPicked keeps this by re-adding home after clearing. Example:
    // with stack [home, print_editions], route print_editions leaves the stack as it is, while
    // route VolumeListScreen makes it [home, print_editions, VolumeListScreen].
    if (screenStack.last() != route) {
        screenStack.add(route)
        library_setCurrentScreen(currentScreen, route)
    } else {
        // Same-route navigation still writes currentScreen, so a current screen that differs from
        // the stack top is brought back in line with it.
        library_setCurrentScreen(currentScreen, route)
    }
}

private fun library_consumePendingAuthorRequest(
    selectedWriterId: MutableIntState,
    selectedAuthor: MutableState<String>,
    authorPdf: MutableState<AuthorPdfBack?>,
    screenStack: SnapshotStateList<String>,
    currentScreen: MutableState<String>
): Boolean {
    // A null request returns false and changes no state; otherwise the request's writer id, name
    // and PDF target feed the author page.
    val request = AuthorPageRequest.take() ?: return false
    library_setSelectedWriterId(selectedWriterId, request.writerId)
    // A blank name is replaced by a fixed fallback label, so the author page never gets an empty
    // title.
    library_setSelectedAuthor(selectedAuthor, request.name.ifBlank { "\u09b2\u09c7\u0996\u0995" })
    // The PDF target is stored before navigating. Passing fromAuthorResume = true stops
    // library_navigateTo from clearing it again for the AuthorBooks route.
    library_setAuthorPdf(authorPdf, request.pdf)
    library_navigateTo(screenStack, authorPdf, currentScreen, "AuthorBooks", fromAuthorResume = true)
    return true
}

// Opens a pending author page whenever the owner resumes.
private fun DisposableEffectScope.library_drainPendingAuthorRequestOnResume(
    authorOwner: LifecycleOwner,
    selectedWriterId: MutableIntState,
    selectedAuthor: MutableState<String>,
    authorPdf: MutableState<AuthorPdfBack?>,
    screenStack: SnapshotStateList<String>,
    currentScreen: MutableState<String>
): DisposableEffectResult {
    // The Boolean result of library_consumePendingAuthorRequest is ignored here; every ON_RESUME
    // simply tries to drain one request.
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            library_consumePendingAuthorRequest(
                selectedWriterId,
                selectedAuthor,
                authorPdf,
                screenStack,
                currentScreen
            )
        }
    }
    // A LifecycleRegistry replays events up to the owner's current state to any new observer. If
    // the owner is already resumed when this observer is added, ON_RESUME arrives at once, and a
    // waiting request is handled without a further resume.
    authorOwner.lifecycle.addObserver(observer)
    return onDispose {
        // Removing the observer when the effect leaves composition or its keys change stops it
        // from writing into state holders that belong to a disposed screen.
        authorOwner.lifecycle.removeObserver(observer)
    }
}

internal fun library_openNoteScreen(
    selectedParentId: MutableIntState,
    selectedParentName: MutableState<String>,
    screenStack: SnapshotStateList<String>,
    authorPdf: MutableState<AuthorPdfBack?>,
    currentScreen: MutableState<String>,
    parentId: Int,
    title: String
) {
    // Parent id and title are written before navigating, so note_screen finds them already set
    // when it first reads them.
    library_setSelectedParentId(selectedParentId, parentId)
    library_setSelectedParentName(selectedParentName, title)
    library_navigateTo(screenStack, authorPdf, currentScreen, "note_screen")
}

// Callbacks that the library home screens run when a category, print edition, author,
// book group, book or document is picked, and the download flow that follows.
internal fun onAppCategoryPicked(
    screenStack: SnapshotStateList<String>,        // 🔥 state list
    selectedAppCategoryId: MutableState<Int?>,
    selectedAppCategoryName: MutableState<String>,
    currentScreen: MutableState<String>,
    id: Int,
    name: String
) {
    // The picked id and name are stored first. The reset below removes every earlier route from
    // the stack, not only the top one.
    library_setSelectedAppCategoryId(selectedAppCategoryId, id)
    library_setSelectedAppCategoryName(selectedAppCategoryName, name)

    // 🔥 stack reset
    screenStack.clear()
    // home is re-added at once, which keeps the stack non-empty as library_navigateTo's last()
    // call requires. authorPdf is left unchanged on this path.
    screenStack.add("home")

    library_setCurrentScreen(currentScreen, "home")
}

/**
 * Stores the edition key and name, then pushes print_editions. That route is not AuthorBooks, so
 * the author PDF target passes through untouched. Picking an edition while print_editions is
 * already on top updates the selection without adding a second stack entry.
 */
private fun onPrintEditionPickedFromHome(
    selectedPrintKey: MutableIntState,
    selectedPrintName: MutableState<String>,
    screenStack: SnapshotStateList<String>,        // 🔥 stack
    authorPdf: MutableState<AuthorPdfBack?>,              // 🔥 pdf flag
    currentScreen: MutableState<String>,           // 🔥 navigation
    key: Int,
    name: String
) {
    // ✅ data set
    library_setSelectedPrintKey(selectedPrintKey, key)
    library_setSelectedPrintName(selectedPrintName, name)

    library_navigateTo(
        screenStack = screenStack,
        authorPdf = authorPdf,
        currentScreen = currentScreen,
        route = "print_editions"
    )
}

/**
 * Same steps as the home variant: the selection is written first, then navigation runs, so
 * print_editions reads the new key.
 */
private fun onPrintEditionPickedFromSearch(
    selectedPrintKey: MutableIntState,
    selectedPrintName: MutableState<String>,
    screenStack: SnapshotStateList<String>,
    authorPdf: MutableState<AuthorPdfBack?>,
    currentScreen: MutableState<String>,
    key: Int,
    name: String
) {
    library_setSelectedPrintKey(selectedPrintKey, key)
    library_setSelectedPrintName(selectedPrintName, name)

    library_navigateTo(
        screenStack = screenStack,
        authorPdf = authorPdf,
        currentScreen = currentScreen,
        route = "print_editions"
    )
}

/**
 * A missing writerId is stored as 0. dbLang "ar" and "en" pick those name fields, and any other
 * code, "bn" included, uses the Bengali field. A null name becomes an empty string, and a blank
 * result falls back to a fixed label. Example: dbLang "en" with writerName_en null gives the
 * fallback label.
 */
private fun onAuthorBookOpenedFromHome(
    dbLang: String,
    detailBook: MutableState<Book?>,
    selectedWriterId: MutableIntState,
    selectedAuthor: MutableState<String>,
    screenStack: SnapshotStateList<String>,          // 🔥 stack control
    authorPdf: MutableState<AuthorPdfBack?>,                // 🔥 pdf mode
    currentScreen: MutableState<String>,             // 🔥 navigation
    book: Book
) {
    // ✅ set book detail
    library_setDetailBook(detailBook, book)

    // ✅ set writer id
    library_setSelectedWriterId(selectedWriterId, book.writerId ?: 0)

    // ✅ set author name (based on db language)
    val authorName = when (dbLang) {
        "ar" -> book.writerName_ar ?: ""
        "en" -> book.writerName_en ?: ""
        else -> book.writerName_bn ?: ""
    }.ifBlank { "লেখক" }

    library_setSelectedAuthor(selectedAuthor, authorName)

    // ✅ navigate
    library_navigateTo(
        screenStack = screenStack,
        authorPdf = authorPdf,
        currentScreen = currentScreen,
        route = "AuthorBookDetail"
    )
}

/**
 * Writes the group key and display name, then opens VolumeListScreen, which reads them. Picking a
 * group while that screen is already on top does not stack it twice.
 */
private fun onBookGroupOpenedFromHome(
    selectedBookGroupKey: MutableState<String?>,
    selectedGroupName: MutableState<String>,
    screenStack: SnapshotStateList<String>,      // 🔥 stack
    authorPdf: MutableState<AuthorPdfBack?>,            // 🔥 pdf flag
    currentScreen: MutableState<String>,         // 🔥 navigation
    key: String,
    name: String
) {
    // ✅ set data
    library_setSelectedBookGroupKey(selectedBookGroupKey, key)
    library_setSelectedGroupName(selectedGroupName, name)

    // ✅ navigate
    library_navigateTo(
        screenStack = screenStack,
        authorPdf = authorPdf,
        currentScreen = currentScreen,
        route = "VolumeListScreen"
    )
}

/**
 * Same sequence as the other print-edition pickers; only the calling screen differs.
 */
private fun onPrintEditionPickedFromGroup(
    selectedPrintKey: MutableIntState,
    selectedPrintName: MutableState<String>,
    screenStack: SnapshotStateList<String>,    // 🔥 stack
    authorPdf: MutableState<AuthorPdfBack?>,          // 🔥 pdf mode
    currentScreen: MutableState<String>,       // 🔥 navigation
    key: Int,
    name: String
) {
    // ✅ set data
    library_setSelectedPrintKey(selectedPrintKey, key)
    library_setSelectedPrintName(selectedPrintName, name)

    // ✅ navigate
    library_navigateTo(
        screenStack = screenStack,
        authorPdf = authorPdf,
        currentScreen = currentScreen,
        route = "print_editions"
    )
}

/**
 * Uses the same language mapping and fallbacks as onAuthorBookOpenedFromHome. The book goes into
 * detailBook before AuthorBookDetail is pushed.
 */
private fun onAuthorBookOpenedFromSearch(
    dbLang: String,
    detailBook: MutableState<Book?>,
    selectedWriterId: MutableIntState,
    selectedAuthor: MutableState<String>,
    screenStack: SnapshotStateList<String>,      // 🔥 stack
    authorPdf: MutableState<AuthorPdfBack?>,            // 🔥 pdf flag
    currentScreen: MutableState<String>,         // 🔥 navigation
    book: Book
) {
    // ✅ book detail set
    library_setDetailBook(detailBook, book)

    // ✅ writer id set
    library_setSelectedWriterId(selectedWriterId, book.writerId ?: 0)

    // ✅ author name set
    val authorName = when (dbLang) {
        "ar" -> book.writerName_ar ?: ""
        "en" -> book.writerName_en ?: ""
        else -> book.writerName_bn ?: ""
    }.ifBlank { "লেখক" }

    library_setSelectedAuthor(selectedAuthor, authorName)

    // ✅ navigate
    library_navigateTo(
        screenStack = screenStack,
        authorPdf = authorPdf,
        currentScreen = currentScreen,
        route = "AuthorBookDetail"
    )
}

/**
 * Same as onBookGroupOpenedFromHome: the key and name are set before VolumeListScreen is pushed or
 * re-selected.
 */
private fun onBookGroupOpenedFromSearch(
    selectedBookGroupKey: MutableState<String?>,
    selectedGroupName: MutableState<String>,
    screenStack: SnapshotStateList<String>,      // 🔥 stack
    authorPdf: MutableState<AuthorPdfBack?>,            // 🔥 pdf flag
    currentScreen: MutableState<String>,         // 🔥 navigation
    key: String,
    name: String
) {
    // ✅ set data
    library_setSelectedBookGroupKey(selectedBookGroupKey, key)
    library_setSelectedGroupName(selectedGroupName, name)

    // ✅ navigate
    library_navigateTo(
        screenStack = screenStack,
        authorPdf = authorPdf,
        currentScreen = currentScreen,
        route = "VolumeListScreen"
    )
}

/**
 * Uses the same writer id default, language mapping and blank-name fallback as the home and search
 * variants.
 */
private fun onAuthorBookOpenedFromGroup(
    dbLang: String,
    detailBook: MutableState<Book?>,
    selectedWriterId: MutableIntState,
    selectedAuthor: MutableState<String>,
    screenStack: SnapshotStateList<String>,     // 🔥 stack
    authorPdf: MutableState<AuthorPdfBack?>,           // 🔥 pdf flag
    currentScreen: MutableState<String>,        // 🔥 navigation
    book: Book
) {
    // ✅ book detail
    library_setDetailBook(detailBook, book)

    // ✅ writer id
    library_setSelectedWriterId(selectedWriterId, book.writerId ?: 0)

    // ✅ author name (language based)
    val authorName = when (dbLang) {
        "ar" -> book.writerName_ar ?: ""
        "en" -> book.writerName_en ?: ""
        else -> book.writerName_bn ?: ""
    }.ifBlank { "লেখক" }

    library_setSelectedAuthor(selectedAuthor, authorName)

    // ✅ navigate
    library_navigateTo(
        screenStack = screenStack,
        authorPdf = authorPdf,
        currentScreen = currentScreen,
        route = "AuthorBookDetail"
    )
}

/**
 * Group selection from the author page follows the same order: data first, then VolumeListScreen.
 */
private fun onBookGroupOpenedFromAuthor(
    selectedBookGroupKey: MutableState<String?>,
    selectedGroupName: MutableState<String>,
    screenStack: SnapshotStateList<String>,     // 🔥 stack
    authorPdf: MutableState<AuthorPdfBack?>,           // 🔥 pdf flag
    currentScreen: MutableState<String>,        // 🔥 navigation state
    key: String,
    name: String
) {
    // ✅ set data
    library_setSelectedBookGroupKey(selectedBookGroupKey, key)
    library_setSelectedGroupName(selectedGroupName, name)

    // ✅ navigate
    library_navigateTo(
        screenStack = screenStack,
        authorPdf = authorPdf,
        currentScreen = currentScreen,
        route = "VolumeListScreen"
    )
}

/**
 * Same detail, writer and author-name steps as the other author-book openers, ending on
 * AuthorBookDetail.
 */
private fun onAuthorBookOpenedFromPrint(
    dbLang: String,
    detailBook: MutableState<Book?>,
    selectedWriterId: MutableIntState,
    selectedAuthor: MutableState<String>,
    screenStack: SnapshotStateList<String>,
    authorPdf: MutableState<AuthorPdfBack?>,
    currentScreen: MutableState<String>,
    book: Book
) {
    // ✅ set book
    library_setDetailBook(detailBook, book)

    // ✅ set writer id
    library_setSelectedWriterId(selectedWriterId, book.writerId ?: 0)

    // ✅ set author name
    val authorName = when (dbLang) {
        "ar" -> book.writerName_ar ?: ""
        "en" -> book.writerName_en ?: ""
        else -> book.writerName_bn ?: ""
    }.ifBlank { "লেখক" }

    library_setSelectedAuthor(selectedAuthor, authorName)

    // ✅ navigate
    library_navigateTo(
        screenStack = screenStack,
        authorPdf = authorPdf,
        currentScreen = currentScreen,
        route = "AuthorBookDetail"
    )
}

/**
 * Stores the group key and name for VolumeListScreen, as in the other group openers.
 */
private fun onBookGroupOpenedFromPrint(
    selectedBookGroupKey: MutableState<String?>,
    selectedGroupName: MutableState<String>,
    screenStack: SnapshotStateList<String>,
    authorPdf: MutableState<AuthorPdfBack?>,
    currentScreen: MutableState<String>,
    key: String,
    name: String
) {
    // ✅ set data
    library_setSelectedBookGroupKey(selectedBookGroupKey, key)
    library_setSelectedGroupName(selectedGroupName, name)

    // ✅ navigate
    library_navigateTo(
        screenStack = screenStack,
        authorPdf = authorPdf,
        currentScreen = currentScreen,
        route = "VolumeListScreen"
    )
}

/**
 * Sets the edition key and name and opens print_editions, matching the other print-edition
 * pickers.
 */
private fun onPrintEditionPickedFromAuthor(
    selectedPrintKey: MutableIntState,
    selectedPrintName: MutableState<String>,
    screenStack: SnapshotStateList<String>,
    authorPdf: MutableState<AuthorPdfBack?>,
    currentScreen: MutableState<String>,
    key: Int,
    name: String
) {
    // ✅ set value
    library_setSelectedPrintKey(selectedPrintKey, key)
    library_setSelectedPrintName(selectedPrintName, name)

    // ✅ navigate
    library_navigateTo(
        screenStack = screenStack,
        authorPdf = authorPdf,
        currentScreen = currentScreen,
        route = "print_editions"
    )
}

private fun onDownloadRequested(
    context: Context,
    payBook: MutableState<Book?>,
    refreshTrigger: MutableIntState,
    downloadBook: MutableState<Book?>,
    showDownloadDialog: MutableState<Boolean>,
    allowed: Book
) {
    // payBook is cleared first on every path, including the branches that only show a toast.
    payBook.value = null
    when {
        // The sentinel ids -3 and -2 are checked before phoneOnlyBook, so they never reach it.
        // Both bump refreshTrigger, which recomposes the counter's readers, and each shows its own
        // long toast.
        allowed.bookId == -3 -> {
            // value++ reads and writes the boxed value property of the MutableIntState; for
            // example, 4 becomes 5.
            refreshTrigger.value++
            Toast.makeText(
                context,
                "নিজের লাইব্রেরি আনলক হয়েছে। এখন আবার বই যোগ করুন।",
                Toast.LENGTH_LONG
            ).show()
        }
        allowed.bookId == -2 -> {
            refreshTrigger.value++
            Toast.makeText(context, "টাকা লোড হয়েছে।", Toast.LENGTH_LONG).show()
        }
        // This branch only shows a toast: it neither bumps the refresh counter nor opens the
        // download dialog.
        UserOwnBook.phoneOnlyBook(allowed.bookId) -> {
            Toast.makeText(context, "টাকা লোড হয়েছে। বইটি আবার বসান।", Toast.LENGTH_LONG).show()
        }
        else -> {
            // Any other book becomes the pending download. downloadBook is set before
            // showDownloadDialog turns true, so the book is already in place when the dialog flag
            // changes.
            downloadBook.value = allowed
            showDownloadDialog.value = true
        }
    }
}

internal fun onDownloadConfirmed(
    scope: CoroutineScope,
    pendingDownload: Book,
    context: Context,
    libraryDao: LibraryDao,
    showDownloadDialog: MutableState<Boolean>,
    payBook: MutableState<Book?>,
    refreshTrigger: MutableIntState,
    showCompleteDialog: MutableState<Boolean>
) {
    // downloadPendingBook runs on Dispatchers.IO in the given scope and receives the dialog,
    // payBook, refresh and completion state holders. Cancelling the scope cancels this coroutine.
    scope.launch(Dispatchers.IO) {
        downloadPendingBook(
            book = pendingDownload,
            context = context,
            libraryDao = libraryDao,
            showDownloadDialog = showDownloadDialog,
            payBook = payBook,
            refreshTrigger = refreshTrigger,
            showCompleteDialog = showCompleteDialog
        )
    }
}

internal fun onDownloadCompleted(
    dbLang: String,
    pendingDownload: Book,
    unknownBook: String,
    openPdf: (File, String, Int) -> Unit,
    context: Context,
    searchQuery: MutableState<String>,
    showCompleteDialog: MutableState<Boolean>
) {
    // The query's language is detected once and used below only when the query is not empty.
    val detectedLang = detectLanguage(searchQuery.value)

    // With an empty query, the title follows dbLang, and any code other than ar or en gives the
    // Bengali title. With a non-empty query, a detected bn or ar picks that title, and any other
    // result picks English. Example: an empty query with dbLang "fr" gives bookTitle_bn. A null
    // title in the chosen field becomes unknownBook, with no fallback to another language.
    val title = (if (searchQuery.value.isEmpty()) {
        when (dbLang) {
            "ar" -> pendingDownload.bookTitle_ar
            "en" -> pendingDownload.bookTitle_en
            else -> pendingDownload.bookTitle_bn
        }
    } else if (detectedLang == "bn") {
        pendingDownload.bookTitle_bn
    } else if (detectedLang == "ar") {
        pendingDownload.bookTitle_ar
    } else {
        pendingDownload.bookTitle_en
    }) ?: unknownBook

    // The completion dialog is closed before the reader callback runs.
    showCompleteDialog.value = false

    // getFileStreamPath only resolves a name inside the app's private files directory; for
    // example, bookId 42 gives book_42.pdf there. It does not check that the file exists.
    val file = context.getFileStreamPath(
        "book_${pendingDownload.bookId}.pdf"
    )

    // openPdf receives the file, the chosen title and the book id, in that order.
    openPdf(file, title, pendingDownload.bookId)
}

private fun onStudentFolderChosen(
    scope: CoroutineScope,
    docBookId: MutableIntState,
    context: Context,
    studentDao: StudentDocDao,
    titleToSave: String,
    docTitle: MutableState<String?>,
    folder: StudentFolderEntity
) {
    // The book id is read here, before launching, so a later change to docBookId cannot alter
    // which book this save refers to.
    val bid = docBookId.intValue
    // No dispatcher is given, so saveStudentDoc starts on the scope's own context. docTitle is
    // handed over as a state holder together with the chosen folder and title.
    scope.launch { saveStudentDoc(context, studentDao, folder, bid, titleToSave, docTitle) }
}
