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

// Top-level helpers for the home screen: the state read and write accessors,
// the navigation helper, and the pending author page and notes handling.

private fun onNotifyPermission(scope: CoroutineScope, ctx: Context, isGranted: Boolean) {
    // The request is launched on the IO dispatcher, so the caller's thread is not held while it
    // runs.
    scope.launch(Dispatchers.IO) {
        requestNotifyPermission(ctx)
    }
}

// --- Named variable accessors for the main library shell ---

private fun library_catalogEpoch(state: State<Int>): Int = state.value

/**
 * State inputs such as this one, catalogEpoch and folders are read-only here, so they have no
 * setter.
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

private fun library_selectedGroupKey(state: MutableState<String>): String = state.value

private fun library_setSelectedGroupKey(state: MutableState<String>, value: String) {
    state.value = value
}

private fun library_selectedGroupName(state: MutableState<String>): String = state.value

private fun library_setSelectedGroupName(state: MutableState<String>, value: String) {
    state.value = value
}

private fun library_selectedBookGroupKey(state: MutableState<String>): String = state.value

private fun library_setSelectedBookGroupKey(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Int holders use MutableIntState and intValue, which reads and writes the primitive without
 * boxing.
 */
private fun library_selectedParentId(state: MutableIntState): Int = state.intValue

private fun library_setSelectedParentId(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun library_selectedParenName(state: MutableState<String>): String = state.value

private fun library_setSelectedParenName(state: MutableState<String>, value: String) {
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

private fun library_folders(state: State<List<StudentFolderEntity>>): List<StudentFolderEntity> =
    state.value

private fun library_lastPageRestoreDone(state: MutableState<Boolean>): Boolean = state.value

private fun library_setLastPageRestoreDone(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun library_authorPdf(state: MutableState<AuthorPdfBack?>): AuthorPdfBack? = state.value

private fun library_setAuthorPdf(state: MutableState<AuthorPdfBack?>, value: AuthorPdfBack?) {
    state.value = value
}

private fun library_navigateTo(
    screenStack: SnapshotStateList<String>,
    authorPdf: MutableState<AuthorPdfBack?>,
    currentScreen: MutableState<String>,
    route: String,
    fromAuthorResume: Boolean = false
) {
    // A normal visit to AuthorBooks clears any stored author PDF. When fromAuthorResume is true,
    // the PDF set just before this call by the pending-request path is kept. Dropping the flag
    // there would wipe that value straight away.
    if (route == "AuthorBooks" && !fromAuthorResume) {
        library_setAuthorPdf(authorPdf, null)
    }
    // last() throws on an empty list, so the stack must hold at least one route before any
    // navigation. A route equal to the top entry is not pushed again. currentScreen is set in both
    // branches, so the visible screen always matches the route asked for.
    if (screenStack.last() != route) {
        screenStack.add(route)
        library_setCurrentScreen(currentScreen, route)
    } else {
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
    // A null result means nothing is pending. In that case no state is touched and false is
    // returned.
    val request = AuthorPageRequest.take() ?: return false
    library_setSelectedWriterId(selectedWriterId, request.writerId)
    // A blank name is replaced by a fixed fallback label, so the author screen never shows an
    // empty title.
    library_setSelectedAuthor(selectedAuthor, request.name.ifBlank { "\u09b2\u09c7\u0996\u0995" })
    // The PDF must be stored before navigateTo runs. navigateTo is called with fromAuthorResume =
    // true, so the value survives the AuthorBooks route check.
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
    // The observer reacts only to ON_RESUME and ignores every other lifecycle event. A newly added
    // observer is brought up to the owner's current state, so a request already pending is
    // consumed at once if the owner is resumed.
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
    authorOwner.lifecycle.addObserver(observer)
    // The observer is removed when the effect leaves composition or restarts with new keys.
    // Otherwise an old observer would keep driving navigation with stale state holders.
    return onDispose {
        authorOwner.lifecycle.removeObserver(observer)
    }
}

private fun library_openNoteScreen(
    selectedParentId: MutableIntState,
    selectedParenName: MutableState<String>,
    screenStack: SnapshotStateList<String>,
    authorPdf: MutableState<AuthorPdfBack?>,
    currentScreen: MutableState<String>,
    parentId: Int,
    title: String
) {
    // Parent id and name are stored before navigating, so the note screen sees the new values when
    // it becomes current.
    library_setSelectedParentId(selectedParentId, parentId)
    library_setSelectedParenName(selectedParenName, title)
    library_navigateTo(screenStack, authorPdf, currentScreen, "note_screen")
}
