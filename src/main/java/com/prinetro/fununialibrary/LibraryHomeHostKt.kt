/*
 * Drives navigation and filter state for the library home screen by reading and writing Compose
 * state holders that the caller owns and passes in; none of the functions keep state of their own.
 * Back presses come in two ways: libraryHomeHostHandleBack handles system back, and the onBack
 * lambda installed by libraryHomeHostPublishChrome calls libraryHomeHostStepBack. Both close an
 * open LibraryTreeNav level before touching the home filters, and only then pop the screen stack.
 * libraryHomeHostPublishChrome copies plain values into the LibraryHomeChrome singleton, so those
 * values go stale until it is called again, while its lambdas keep the live holders. The open
 * helpers set selection state first and then navigate, and the private accessors at the end wrap
 * each read and write.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.Category
import com.prinetro.fununialibrary.data.Section
import java.io.File

/**
 * Resets every home drill-down filter in one call: the search becomes empty, each nullable id
 * becomes null, the parent id becomes 0 and each name becomes empty. Zero is the "no parent" value
 * that the back handlers test with != 0, so a real parent id of 0 could not be told apart from
 * none.
 */
internal fun libraryHomeHostClearHomeDrill(
    searchQuery: MutableState<String>,
    selectedCategoryId: MutableState<Int?>,
    selectedCategoryName: MutableState<String>,
    selectedAppCategoryId: MutableState<Int?>,
    selectedAppCategoryName: MutableState<String>,
    homeMore: MutableState<String>,
    selectedSectionId: MutableState<Int?>,
    selectedSectionName: MutableState<String>,
    selectedParentId: MutableIntState,
    selectedParentName: MutableState<String>,
    selectedGroupKey: MutableState<String?>,
    selectedGroupName: MutableState<String>
) {
    // The search is cleared first, but every other holder is still reset, so the order of these
    // writes does not change the end state.
    libraryHomeHostSetSearchQuery(searchQuery, "")
    libraryHomeHostSetSelectedCategoryId(selectedCategoryId, null)
    libraryHomeHostSetSelectedCategoryName(selectedCategoryName, "")
    libraryHomeHostSetSelectedAppCategoryId(selectedAppCategoryId, null)
    libraryHomeHostSetSelectedAppCategoryName(selectedAppCategoryName, "")
    libraryHomeHostSetHomeMore(homeMore, "")
    libraryHomeHostSetSelectedSectionId(selectedSectionId, null)
    libraryHomeHostSetSelectedSectionName(selectedSectionName, "")
    libraryHomeHostSetSelectedParentId(selectedParentId, 0)
    libraryHomeHostSetSelectedParentName(selectedParentName, "")
    libraryHomeHostSetSelectedGroupKey(selectedGroupKey, null)
    libraryHomeHostSetSelectedGroupName(selectedGroupName, "")
}

/**
 * Each pending reader returns the holder's current value, or null when nothing is waiting. When
 * this is called during composition, the caller is subscribed to later changes of that holder.
 */
internal fun libraryHomeHostPendingAlarmOpen(pendingAlarmOpen: State<Pair<Long, Int>?>): Pair<Long, Int>? =
    pendingAlarmOpen.value

/**
 * Unlike the nullable pending readers, this one returns a plain Long, so "nothing pending" has to
 * be encoded in the value itself.
 */
internal fun libraryHomeHostPendingHomeOpen(pendingHomeOpen: State<Long>): Long = pendingHomeOpen.value

internal fun libraryHomeHostPendingDownloadOpen(pendingDownloadOpen: State<Pair<Long, Int>?>): Pair<Long, Int>? =
    pendingDownloadOpen.value

internal fun libraryHomeHostPendingDetailOpen(pendingDetailOpen: State<Pair<Long, Int>?>): Pair<Long, Int>? =
    pendingDetailOpen.value

// Undoes one level of the home drill-down per call; an active search clears everything at once.
private fun libraryHomeHostStepBack(
    searchQuery: MutableState<String>,
    selectedCategoryId: MutableState<Int?>,
    selectedCategoryName: MutableState<String>,
    selectedAppCategoryId: MutableState<Int?>,
    selectedAppCategoryName: MutableState<String>,
    homeMore: MutableState<String>,
    selectedSectionId: MutableState<Int?>,
    selectedSectionName: MutableState<String>,
    selectedParentId: MutableIntState,
    selectedParentName: MutableState<String>,
    selectedGroupKey: MutableState<String?>,
    selectedGroupName: MutableState<String>
) {
    // The branch order sets which level is undone first. Example: with category 3 selected and
    // homeMore set, the first call clears homeMore, and the second clears the category and its
    // name. When nothing is set, no branch matches and the call does nothing.
    when {
        // An active search is undone in one step by the full reset, rather than level by level.
        libraryHomeHostSearchQuery(searchQuery).isNotEmpty() -> {
            libraryHomeHostClearHomeDrill(
                searchQuery, selectedCategoryId, selectedCategoryName,
                selectedAppCategoryId, selectedAppCategoryName, homeMore,
                selectedSectionId, selectedSectionName,
                selectedParentId, selectedParentName, selectedGroupKey, selectedGroupName
            )
        }
        // Only the currently open tree key is popped. If anyOpen() is true but openKey() returns
        // null, this call changes nothing.
        LibraryTreeNav.anyOpen() -> {
            LibraryTreeNav.openKey()?.let { LibraryTreeNav.pop(it) }
        }
        libraryHomeHostSelectedGroupKey(selectedGroupKey) != null -> {
            libraryHomeHostSetSelectedGroupKey(selectedGroupKey, null)
            libraryHomeHostSetSelectedGroupName(selectedGroupName, "")
        }
        // A parent id of 0 means no parent is selected, so any other value counts as one drill
        // level.
        libraryHomeHostSelectedParentId(selectedParentId) != 0 -> {
            libraryHomeHostSetSelectedParentId(selectedParentId, 0)
            libraryHomeHostSetSelectedParentName(selectedParentName, "")
        }
        libraryHomeHostSelectedAppCategoryId(selectedAppCategoryId) != null -> {
            libraryHomeHostSetSelectedAppCategoryId(selectedAppCategoryId, null)
            libraryHomeHostSetSelectedAppCategoryName(selectedAppCategoryName, "")
        }
        libraryHomeHostHomeMore(homeMore).isNotEmpty() -> {
            libraryHomeHostSetHomeMore(homeMore, "")
        }
        libraryHomeHostSelectedCategoryId(selectedCategoryId) != null -> {
            libraryHomeHostSetSelectedCategoryId(selectedCategoryId, null)
            libraryHomeHostSetSelectedCategoryName(selectedCategoryName, "")
        }
        libraryHomeHostSelectedSectionId(selectedSectionId) != null -> {
            libraryHomeHostSetSelectedSectionId(selectedSectionId, null)
            libraryHomeHostSetSelectedSectionName(selectedSectionName, "")
        }
    }
}

// Leaving the author book list reopens the PDF the user came from.
internal fun libraryHomeHostHandleBack(
    screenStack: SnapshotStateList<String>,
    context: Context,
    currentScreen: MutableState<String>,
    authorPdf: MutableState<AuthorPdfBack?>,
    searchQuery: MutableState<String>,
    selectedAppCategoryId: MutableState<Int?>,
    homeMore: MutableState<String>,
    selectedCategoryId: MutableState<Int?>,
    selectedSectionId: MutableState<Int?>,
    selectedParentId: MutableIntState,
    selectedGroupKey: MutableState<String?>,
    selectedCategoryName: MutableState<String>,
    selectedAppCategoryName: MutableState<String>,
    selectedSectionName: MutableState<String>,
    selectedParentName: MutableState<String>,
    selectedGroupName: MutableState<String>,
    showExitDialog: MutableState<Boolean>,
    phoneShelfCategory: MutableState<PhoneCategory?>
) {
    // The pending PDF is taken only when leaving the AuthorBooks screen. It is cleared at once so
    // that a later back press cannot reopen the same file.
    val pending = if (libraryHomeHostCurrentScreen(currentScreen) == "AuthorBooks") libraryHomeHostAuthorPdf(authorPdf) else null
    if (pending != null) libraryHomeHostSetAuthorPdf(authorPdf, null)

    when {
        // On home, an open tree level is closed first, and only by one key per press.
        libraryHomeHostCurrentScreen(currentScreen) == "home" && LibraryTreeNav.anyOpen() -> {
            LibraryTreeNav.openKey()?.let { LibraryTreeNav.pop(it) }
        }
        // On home, any active filter or search clears the whole drill-down in one press, unlike
        // the chrome's onBack, which undoes one level. Only ids, the search and homeMore are
        // checked, because the name holders are reset together with their ids.
        libraryHomeHostCurrentScreen(currentScreen) == "home" &&
            (
                libraryHomeHostSearchQuery(searchQuery).isNotEmpty() ||
                    libraryHomeHostSelectedAppCategoryId(selectedAppCategoryId) != null ||
                    libraryHomeHostHomeMore(homeMore).isNotEmpty() ||
                    libraryHomeHostSelectedCategoryId(selectedCategoryId) != null ||
                    libraryHomeHostSelectedSectionId(selectedSectionId) != null ||
                    libraryHomeHostSelectedParentId(selectedParentId) != 0 ||
                    libraryHomeHostSelectedGroupKey(selectedGroupKey) != null
                ) -> {
            libraryHomeHostClearHomeDrill(
                searchQuery, selectedCategoryId, selectedCategoryName,
                selectedAppCategoryId, selectedAppCategoryName, homeMore,
                selectedSectionId, selectedSectionName,
                selectedParentId, selectedParentName, selectedGroupKey, selectedGroupName
            )
        }
        // Home with nothing open or filtered asks for exit confirmation instead of navigating.
        libraryHomeHostCurrentScreen(currentScreen) == "home" -> {
            libraryHomeHostSetShowExitDialog(showExitDialog, true)
        }
        // Pops the top screen and shows the new top. Example: ["home", "Author", "AuthorBooks"]
        // becomes ["home", "Author"] with "Author" shown, so the group key is cleared and the
        // phone shelf category is reset.
        screenStack.size > 1 -> {
            val current = screenStack.last()
            screenStack.removeAt(screenStack.lastIndex)
            libraryHomeHostSetCurrentScreen(currentScreen, screenStack.last())
            // The check uses the popped screen, so leaving note_screen drops the parent selection
            // that it used.
            if (current == "note_screen") {
                libraryHomeHostSetSelectedParentId(selectedParentId, 0)
                libraryHomeHostSetSelectedParentName(selectedParentName, "")
            }
            // These checks run after the current screen has been updated, so they look at the
            // screen being returned to.
            if (libraryHomeHostCurrentScreen(currentScreen) == "Author") {
                libraryHomeHostSetSelectedGroupKey(selectedGroupKey, null)
            }
            // The phone shelf category survives only when going back to phone_shelf_more.
            if (libraryHomeHostCurrentScreen(currentScreen) != "phone_shelf_more") {
                libraryHomeHostSetPhoneShelfCategory(phoneShelfCategory, null)
            }
        }
        else -> {
            // Reached when the stack holds one entry or none while not on home. The stack is
            // rebuilt as exactly ["home"], so the next back press takes the home branches.
            libraryHomeHostSetCurrentScreen(currentScreen, "home")
            screenStack.clear()
            screenStack.add("home")
            libraryHomeHostSetPhoneShelfCategory(phoneShelfCategory, null)
        }
    }
    // The PDF opens only after the navigation state is settled, using the file, title and book id
    // saved in the AuthorPdfBack value.
    pending?.let { PdfDocumentActivity.open(context, File(it.file), it.title, it.bookId) }
}

private fun libraryHomeHostSections(sections: State<List<Section>>): List<Section> = sections.value

private fun libraryHomeHostCategories(categories: State<List<Category>>): List<Category> = categories.value

private fun libraryHomeHostDisplayBooks(displayBooks: State<List<Book>>): List<Book> = displayBooks.value

private fun libraryHomeHostVolumes(volumes: State<List<Book>>): List<Book> = volumes.value

private fun libraryHomeHostAppCategoryBooks(appCategoryBooks: State<List<Book>>): List<Book> = appCategoryBooks.value

private fun libraryHomeHostTotalBooks(totalBooks: State<Int>): Int = totalBooks.value

internal fun libraryHomeHostPublishChrome(
    title: String,
    shownCount: Int,
    inside: Boolean,
    activity: MainActivity?,
    currentScreen: MutableState<String>,
    searchQuery: MutableState<String>,
    totalBooks: State<Int>,
    selectedCategoryId: MutableState<Int?>,
    selectedCategoryName: MutableState<String>,
    selectedAppCategoryId: MutableState<Int?>,
    selectedAppCategoryName: MutableState<String>,
    homeMore: MutableState<String>,
    selectedSectionId: MutableState<Int?>,
    selectedSectionName: MutableState<String>,
    selectedParentId: MutableIntState,
    selectedParentName: MutableState<String>,
    selectedGroupKey: MutableState<String?>,
    selectedGroupName: MutableState<String>,
    payBook: MutableState<Book?>
) {
    // The fields assigned here are values captured now, so they must be published again when the
    // title, counts or search change. The lambdas below instead hold the state objects and read
    // current values when invoked.
    LibraryHomeChrome.bound = true
    // The top bar is shown only on the "home" screen.
    LibraryHomeChrome.showTopBar = libraryHomeHostCurrentScreen(currentScreen) == "home"
    LibraryHomeChrome.searchQuery = libraryHomeHostSearchQuery(searchQuery)
    LibraryHomeChrome.title = title
    LibraryHomeChrome.bookCount = shownCount
    LibraryHomeChrome.totalCount = libraryHomeHostTotalBooks(totalBooks)
    LibraryHomeChrome.inside = inside
    // Each chrome back press undoes one drill level through libraryHomeHostStepBack.
    LibraryHomeChrome.onBack = {
        libraryHomeHostStepBack(
            searchQuery, selectedCategoryId, selectedCategoryName,
            selectedAppCategoryId, selectedAppCategoryName, homeMore,
            selectedSectionId, selectedSectionName,
            selectedParentId, selectedParentName, selectedGroupKey, selectedGroupName
        )
    }
    // The query is always stored. A non-empty query also clears the section, category, app
    // category, homeMore, parent and group selections. An empty query leaves them unchanged, and
    // the section, category, parent and group names are not reset here.
    LibraryHomeChrome.onSearchChange = { query ->
        libraryHomeHostSetSearchQuery(searchQuery, query)
        if (query.isNotEmpty()) {
            libraryHomeHostSetSelectedSectionId(selectedSectionId, null)
            libraryHomeHostSetSelectedCategoryId(selectedCategoryId, null)
            libraryHomeHostSetSelectedAppCategoryId(selectedAppCategoryId, null)
            libraryHomeHostSetSelectedAppCategoryName(selectedAppCategoryName, "")
            libraryHomeHostSetHomeMore(homeMore, "")
            libraryHomeHostSetSelectedParentId(selectedParentId, 0)
            libraryHomeHostSetSelectedGroupKey(selectedGroupKey, null)
        }
    }
    // With a null activity nothing is installed. Otherwise this replaces any earlier callback, so
    // later pay requests write into this payBook holder.
    activity?.openDownloadPay = { book -> libraryHomeHostSetPayBook(payBook, book) }
}

internal fun libraryHomeHostStartDownload(
    context: Context,
    downloadBook: MutableState<Book?>,
    showDownloadDialog: MutableState<Boolean>,
    book: Book
) {
    // The download dialog state is set only inside the callback handed to beginBookDownload, so
    // whether and when the dialog appears depends on when that callback runs.
    beginBookDownload(context, book) {
        libraryHomeHostSetDownloadBook(downloadBook, book)
        libraryHomeHostSetShowDownloadDialog(showDownloadDialog, true)
    }
}

internal fun libraryHomeHostOpenVolumes(
    selectedBookGroupKey: MutableState<String?>,
    selectedGroupName: MutableState<String>,
    screenStack: SnapshotStateList<String>,
    authorPdf: MutableState<AuthorPdfBack?>,
    currentScreen: MutableState<String>,
    key: String,
    name: String
) {
    // The key and name are written before navigating, so VolumeListScreen finds them already set
    // when it becomes current. This uses selectedBookGroupKey, not the selectedGroupKey cleared by
    // the back handlers, but it shares the group name holder.
    libraryHomeHostSetSelectedBookGroupKey(selectedBookGroupKey, key)
    libraryHomeHostSetSelectedGroupName(selectedGroupName, name)
    library_navigateTo(screenStack, authorPdf, currentScreen, "VolumeListScreen")
}

internal fun libraryHomeHostOpenPrintEditions(
    selectedPrintKey: MutableIntState,
    selectedPrintName: MutableState<String>,
    screenStack: SnapshotStateList<String>,
    authorPdf: MutableState<AuthorPdfBack?>,
    currentScreen: MutableState<String>,
    key: Int,
    name: String
) {
    // The print key and name are stored before the print_editions screen is pushed, so that screen
    // starts with them in place.
    libraryHomeHostSetSelectedPrintKey(selectedPrintKey, key)
    libraryHomeHostSetSelectedPrintName(selectedPrintName, name)
    library_navigateTo(screenStack, authorPdf, currentScreen, "print_editions")
}

internal fun libraryHomeHostOpenBookDetail(
    dbLang: String,
    detailBook: MutableState<Book?>,
    selectedWriterId: MutableIntState,
    selectedAuthor: MutableState<String>,
    screenStack: SnapshotStateList<String>,
    authorPdf: MutableState<AuthorPdfBack?>,
    currentScreen: MutableState<String>,
    book: Book
) {
    libraryHomeHostSetDetailBook(detailBook, book)
    // A book with no writerId stores 0 as the selected writer.
    libraryHomeHostSetSelectedWriterId(selectedWriterId, book.writerId ?: 0)
    // The name is chosen by dbLang: "ar" and "en" pick their own fields, and any other value,
    // including an empty string, falls back to the Bengali field.
    val writerName = when (dbLang) {
        "ar" -> book.writerName_ar
        "en" -> book.writerName_en
        else -> book.writerName_bn
    }
    // A null or blank writer name is replaced by a fixed placeholder label, so the author holder
    // is never left empty.
    libraryHomeHostSetSelectedAuthor(
        selectedAuthor,
        writerName?.takeIf { it.isNotBlank() } ?: "লেখক"
    )
    // The detail book and author are set before AuthorBookDetail is pushed, so the new screen
    // reads the chosen book.
    library_navigateTo(screenStack, authorPdf, currentScreen, "AuthorBookDetail")
}


// Reads and writes of the home host's state holders.

private fun libraryHomeHostSearchQuery(searchQuery: MutableState<String>): String = searchQuery.value

private fun libraryHomeHostSetSearchQuery(searchQuery: MutableState<String>, value: String) {
    searchQuery.value = value
}

private fun libraryHomeHostCurrentScreen(currentScreen: MutableState<String>): String = currentScreen.value

private fun libraryHomeHostSetCurrentScreen(currentScreen: MutableState<String>, value: String) {
    currentScreen.value = value
}

private fun libraryHomeHostSelectedSectionId(selectedSectionId: MutableState<Int?>): Int? = selectedSectionId.value

private fun libraryHomeHostSetSelectedSectionId(selectedSectionId: MutableState<Int?>, value: Int?) {
    selectedSectionId.value = value
}

private fun libraryHomeHostSetSelectedSectionName(selectedSectionName: MutableState<String>, value: String) {
    selectedSectionName.value = value
}

private fun libraryHomeHostSelectedCategoryId(selectedCategoryId: MutableState<Int?>): Int? = selectedCategoryId.value

private fun libraryHomeHostSetSelectedCategoryId(selectedCategoryId: MutableState<Int?>, value: Int?) {
    selectedCategoryId.value = value
}

private fun libraryHomeHostSetSelectedCategoryName(selectedCategoryName: MutableState<String>, value: String) {
    selectedCategoryName.value = value
}

private fun libraryHomeHostSelectedAppCategoryId(selectedAppCategoryId: MutableState<Int?>): Int? = selectedAppCategoryId.value

private fun libraryHomeHostSetSelectedAppCategoryId(selectedAppCategoryId: MutableState<Int?>, value: Int?) {
    selectedAppCategoryId.value = value
}

private fun libraryHomeHostSetSelectedAppCategoryName(selectedAppCategoryName: MutableState<String>, value: String) {
    selectedAppCategoryName.value = value
}

private fun libraryHomeHostHomeMore(homeMore: MutableState<String>): String = homeMore.value

private fun libraryHomeHostSetHomeMore(homeMore: MutableState<String>, value: String) {
    homeMore.value = value
}

private fun libraryHomeHostSelectedGroupKey(selectedGroupKey: MutableState<String?>): String? = selectedGroupKey.value

private fun libraryHomeHostSetSelectedGroupKey(selectedGroupKey: MutableState<String?>, value: String?) {
    selectedGroupKey.value = value
}

private fun libraryHomeHostSetSelectedGroupName(selectedGroupName: MutableState<String>, value: String) {
    selectedGroupName.value = value
}

private fun libraryHomeHostSetSelectedBookGroupKey(selectedBookGroupKey: MutableState<String?>, value: String?) {
    selectedBookGroupKey.value = value
}

/**
 * MutableIntState is read and written through intValue, which keeps the parent id as a primitive
 * Int rather than a boxed one.
 */
private fun libraryHomeHostSelectedParentId(selectedParentId: MutableIntState): Int = selectedParentId.intValue

private fun libraryHomeHostSetSelectedParentId(selectedParentId: MutableIntState, value: Int) {
    selectedParentId.intValue = value
}

private fun libraryHomeHostSetSelectedParentName(selectedParentName: MutableState<String>, value: String) {
    selectedParentName.value = value
}

private fun libraryHomeHostSetSelectedPrintKey(selectedPrintKey: MutableIntState, value: Int) {
    selectedPrintKey.intValue = value
}

private fun libraryHomeHostSetSelectedPrintName(selectedPrintName: MutableState<String>, value: String) {
    selectedPrintName.value = value
}

private fun libraryHomeHostSetSelectedAuthor(selectedAuthor: MutableState<String>, value: String) {
    selectedAuthor.value = value
}

private fun libraryHomeHostSetSelectedWriterId(selectedWriterId: MutableIntState, value: Int) {
    selectedWriterId.intValue = value
}

private fun libraryHomeHostSetDetailBook(detailBook: MutableState<Book?>, value: Book?) {
    detailBook.value = value
}

private fun libraryHomeHostSetPhoneShelfCategory(phoneShelfCategory: MutableState<PhoneCategory?>, value: PhoneCategory?) {
    phoneShelfCategory.value = value
}

private fun libraryHomeHostSetShowExitDialog(showExitDialog: MutableState<Boolean>, value: Boolean) {
    showExitDialog.value = value
}

private fun libraryHomeHostSetDownloadBook(downloadBook: MutableState<Book?>, value: Book?) {
    downloadBook.value = value
}

private fun libraryHomeHostSetShowDownloadDialog(showDownloadDialog: MutableState<Boolean>, value: Boolean) {
    showDownloadDialog.value = value
}

private fun libraryHomeHostSetPayBook(payBook: MutableState<Book?>, value: Book?) {
    payBook.value = value
}

/**
 * The author PDF holder is read only in libraryHomeHostHandleBack, where its value is taken and
 * then cleared in the same call.
 */
private fun libraryHomeHostAuthorPdf(authorPdf: MutableState<AuthorPdfBack?>): AuthorPdfBack? = authorPdf.value

private fun libraryHomeHostSetAuthorPdf(authorPdf: MutableState<AuthorPdfBack?>, value: AuthorPdfBack?) {
    authorPdf.value = value
}
