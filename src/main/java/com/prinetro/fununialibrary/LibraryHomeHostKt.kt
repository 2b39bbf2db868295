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
 * Resets every home drill selection. IDs go to null, except selectedParentId, which uses 0 as its
 * empty value.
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
    selectedParenName: MutableState<String>,
    selectedGroupKey: MutableState<String?>,
    selectedGroupName: MutableState<String>
) {
    libraryHomeHostLambda14(searchQuery, "")
    libraryHomeHostLambda35(selectedCategoryId, null)
    libraryHomeHostLambda39(selectedCategoryName, "")
    libraryHomeHostLambda43(selectedAppCategoryId, null)
    libraryHomeHostLambda47(selectedAppCategoryName, "")
    libraryHomeHostLambda51(homeMore, "")
    libraryHomeHostLambda27(selectedSectionId, null)
    libraryHomeHostLambda31(selectedSectionName, "")
    libraryHomeHostLambda66(selectedParentId, 0)
    libraryHomeHostLambda70(selectedParenName, "")
    libraryHomeHostLambda55(selectedGroupKey, null)
    libraryHomeHostLambda59(selectedGroupName, "")
}

internal fun libraryHomeHostLambda141(pendingAlarmOpen: State<Pair<Long, Int>?>): Pair<Long, Int>? =
    pendingAlarmOpen.value

internal fun libraryHomeHostLambda142(pendingHomeOpen: State<Long>): Long = pendingHomeOpen.value

internal fun libraryHomeHostLambda143(pendingDownloadOpen: State<Pair<Long, Int>?>): Pair<Long, Int>? =
    pendingDownloadOpen.value

internal fun libraryHomeHostLambda144(pendingDetailOpen: State<Pair<Long, Int>?>): Pair<Long, Int>? =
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
    selectedParenName: MutableState<String>,
    selectedGroupKey: MutableState<String?>,
    selectedGroupName: MutableState<String>
) {
    // Branch order runs from the innermost selection outward: search, open tree node, group,
    // parent, app category, homeMore, category, then section. Only the first match is undone, so
    // each press peels one level.
    when {
        libraryHomeHostLambda13(searchQuery).isNotEmpty() -> {
            libraryHomeHostClearHomeDrill(
                searchQuery, selectedCategoryId, selectedCategoryName,
                selectedAppCategoryId, selectedAppCategoryName, homeMore,
                selectedSectionId, selectedSectionName,
                selectedParentId, selectedParenName, selectedGroupKey, selectedGroupName
            )
        }
        LibraryTreeNav.anyOpen() -> {
            // If openKey() returns null, this press changes nothing.
            LibraryTreeNav.openKey()?.let { LibraryTreeNav.pop(it) }
        }
        libraryHomeHostLambda54(selectedGroupKey) != null -> {
            libraryHomeHostLambda55(selectedGroupKey, null)
            libraryHomeHostLambda59(selectedGroupName, "")
        }
        libraryHomeHostLambda65(selectedParentId) != 0 -> {
            libraryHomeHostLambda66(selectedParentId, 0)
            libraryHomeHostLambda70(selectedParenName, "")
        }
        libraryHomeHostLambda42(selectedAppCategoryId) != null -> {
            libraryHomeHostLambda43(selectedAppCategoryId, null)
            libraryHomeHostLambda47(selectedAppCategoryName, "")
        }
        libraryHomeHostLambda50(homeMore).isNotEmpty() -> {
            libraryHomeHostLambda51(homeMore, "")
        }
        libraryHomeHostLambda34(selectedCategoryId) != null -> {
            libraryHomeHostLambda35(selectedCategoryId, null)
            libraryHomeHostLambda39(selectedCategoryName, "")
        }
        libraryHomeHostLambda26(selectedSectionId) != null -> {
            libraryHomeHostLambda27(selectedSectionId, null)
            libraryHomeHostLambda31(selectedSectionName, "")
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
    selectedParenName: MutableState<String>,
    selectedGroupName: MutableState<String>,
    showExitDialog: MutableState<Boolean>,
    phoneShelfCategory: MutableState<PhoneCategory?>
) {
    // Read before navigating, and only when leaving AuthorBooks, because the stack pop below
    // changes currentScreen. The PDF itself opens only after navigation state is settled.
    val pending = if (libraryHomeHostLambda17(currentScreen) == "AuthorBooks") libraryHomeHostLambda132(authorPdf) else null
    // Cleared straight away so a saved return target reopens its PDF once and not again on a later
    // back press.
    if (pending != null) libraryHomeHostLambda133(authorPdf, null)

    when {
        // On home, an open tree node is closed before any drill state is touched.
        libraryHomeHostLambda17(currentScreen) == "home" && LibraryTreeNav.anyOpen() -> {
            LibraryTreeNav.openKey()?.let { LibraryTreeNav.pop(it) }
        }
        // Unlike the one-level step-back, system back on home drops every drill selection in one
        // go.
        libraryHomeHostLambda17(currentScreen) == "home" &&
            (
                libraryHomeHostLambda13(searchQuery).isNotEmpty() ||
                    libraryHomeHostLambda42(selectedAppCategoryId) != null ||
                    libraryHomeHostLambda50(homeMore).isNotEmpty() ||
                    libraryHomeHostLambda34(selectedCategoryId) != null ||
                    libraryHomeHostLambda26(selectedSectionId) != null ||
                    libraryHomeHostLambda65(selectedParentId) != 0 ||
                    libraryHomeHostLambda54(selectedGroupKey) != null
                ) -> {
            libraryHomeHostClearHomeDrill(
                searchQuery, selectedCategoryId, selectedCategoryName,
                selectedAppCategoryId, selectedAppCategoryName, homeMore,
                selectedSectionId, selectedSectionName,
                selectedParentId, selectedParenName, selectedGroupKey, selectedGroupName
            )
        }
        // Home with nothing left to undo asks before exiting rather than leaving at once.
        libraryHomeHostLambda17(currentScreen) == "home" -> {
            libraryHomeHostLambda96(showExitDialog, true)
        }
        screenStack.size > 1 -> {
            // The screen being left is kept so the checks below can tell which screen was popped.
            val current = screenStack.last()
            screenStack.removeAt(screenStack.lastIndex)
            libraryHomeHostLambda18(currentScreen, screenStack.last())
            // Leaving note_screen also drops the parent selection it was opened with.
            if (current == "note_screen") {
                libraryHomeHostLambda66(selectedParentId, 0)
                libraryHomeHostLambda70(selectedParenName, "")
            }
            // Arriving back at Author starts without a group selected.
            if (libraryHomeHostLambda17(currentScreen) == "Author") {
                libraryHomeHostLambda55(selectedGroupKey, null)
            }
            // The phone shelf category survives only while returning to phone_shelf_more.
            if (libraryHomeHostLambda17(currentScreen) != "phone_shelf_more") {
                libraryHomeHostLambda90(phoneShelfCategory, null)
            }
        }
        else -> {
            // The stack holds at most one entry here and the screen is not home, so it is rebuilt
            // as a home-only stack.
            libraryHomeHostLambda18(currentScreen, "home")
            screenStack.clear()
            screenStack.add("home")
            libraryHomeHostLambda90(phoneShelfCategory, null)
        }
    }
    // Runs after the when block, so currentScreen and screenStack already show the screen being
    // returned to.
    pending?.let { PdfDocumentActivity.open(context, File(it.file), it.title, it.bookId) }
}

private fun libraryHomeHostLambda152(sections: State<List<Section>>): List<Section> = sections.value

private fun libraryHomeHostLambda154(categories: State<List<Category>>): List<Category> = categories.value

private fun libraryHomeHostLambda156(displayBooks: State<List<Book>>): List<Book> = displayBooks.value

private fun libraryHomeHostLambda158(volumes: State<List<Book>>): List<Book> = volumes.value

private fun libraryHomeHostLambda160(appCategoryBooks: State<List<Book>>): List<Book> = appCategoryBooks.value

private fun libraryHomeHostLambda162(totalBooks: State<Int>): Int = totalBooks.value

internal fun libraryHomeHostLambda167Lambda166(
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
    selectedParenName: MutableState<String>,
    selectedGroupKey: MutableState<String?>,
    selectedGroupName: MutableState<String>,
    payBook: MutableState<Book?>
) {
    // Publishes this host's current state into the shared chrome on every call. The top bar shows
    // only on home.
    LibraryHomeChrome.bound = true
    LibraryHomeChrome.showTopBar = libraryHomeHostLambda17(currentScreen) == "home"
    LibraryHomeChrome.searchQuery = libraryHomeHostLambda13(searchQuery)
    LibraryHomeChrome.title = title
    LibraryHomeChrome.bookCount = shownCount
    LibraryHomeChrome.totalCount = libraryHomeHostLambda162(totalBooks)
    LibraryHomeChrome.inside = inside
    // The chrome back button steps back one level, unlike system back, which clears the whole
    // drill on home.
    LibraryHomeChrome.onBack = {
        libraryHomeHostStepBack(
            searchQuery, selectedCategoryId, selectedCategoryName,
            selectedAppCategoryId, selectedAppCategoryName, homeMore,
            selectedSectionId, selectedSectionName,
            selectedParentId, selectedParenName, selectedGroupKey, selectedGroupName
        )
    }
    LibraryHomeChrome.onSearchChange = { query ->
        libraryHomeHostLambda14(searchQuery, query)
        if (query.isNotEmpty()) {
            libraryHomeHostLambda27(selectedSectionId, null)
            libraryHomeHostLambda35(selectedCategoryId, null)
            libraryHomeHostLambda43(selectedAppCategoryId, null)
            libraryHomeHostLambda47(selectedAppCategoryName, "")
            libraryHomeHostLambda51(homeMore, "")
            libraryHomeHostLambda66(selectedParentId, 0)
            libraryHomeHostLambda55(selectedGroupKey, null)
        }
    }
    // With no MainActivity, no pay handler is installed.
    activity?.openDownloadPay = { book -> libraryHomeHostLambda108(payBook, book) }
}

internal fun libraryHomeHostLambda177Lambda176(
    context: Context,
    downloadBook: MutableState<Book?>,
    showDownloadDialog: MutableState<Boolean>,
    book: Book
) {
    beginBookDownload(context, book) {
        // The book is stored before the dialog flag is raised, so the dialog has its book the
        // moment it opens.
        libraryHomeHostLambda99(downloadBook, book)
        libraryHomeHostLambda102(showDownloadDialog, true)
    }
}

internal fun libraryHomeHostLambda365Lambda187Lambda186(
    selectedBookGroupKey: MutableState<String?>,
    selectedGroupName: MutableState<String>,
    screenStack: SnapshotStateList<String>,
    authorPdf: MutableState<AuthorPdfBack?>,
    currentScreen: MutableState<String>,
    key: String,
    name: String
) {
    // Selections are written before navigating so the target screen reads them on its first
    // composition. The same order holds in the two handlers below.
    libraryHomeHostLambda63(selectedBookGroupKey, key)
    libraryHomeHostLambda59(selectedGroupName, name)
    library_navigateTo(screenStack, authorPdf, currentScreen, "VolumeListScreen")
}

internal fun libraryHomeHostLambda365Lambda191Lambda190(
    selectedPrintKey: MutableIntState,
    selectedPrintName: MutableState<String>,
    screenStack: SnapshotStateList<String>,
    authorPdf: MutableState<AuthorPdfBack?>,
    currentScreen: MutableState<String>,
    key: Int,
    name: String
) {
    libraryHomeHostLambda73(selectedPrintKey, key)
    libraryHomeHostLambda77(selectedPrintName, name)
    library_navigateTo(screenStack, authorPdf, currentScreen, "print_editions")
}

internal fun libraryHomeHostLambda365Lambda194Lambda193(
    dbLang: String,
    detailBook: MutableState<Book?>,
    selectedWriterId: MutableIntState,
    selectedAuthor: MutableState<String>,
    screenStack: SnapshotStateList<String>,
    authorPdf: MutableState<AuthorPdfBack?>,
    currentScreen: MutableState<String>,
    book: Book
) {
    libraryHomeHostLambda87(detailBook, book)
    // A missing writerId is stored as 0.
    libraryHomeHostLambda84(selectedWriterId, book.writerId ?: 0)
    // dbLang selects the name column: "ar", "en", and any other value falls back to _bn.
    val writerName = when (dbLang) {
        "ar" -> book.writerName_ar
        "en" -> book.writerName_en
        else -> book.writerName_bn
    }
    libraryHomeHostLambda81(
        selectedAuthor,
        writerName?.takeIf { it.isNotBlank() } ?: "লেখক"
    )
    library_navigateTo(screenStack, authorPdf, currentScreen, "AuthorBookDetail")
}


// Reads and writes of the home host's state holders.

private fun libraryHomeHostLambda13(searchQuery: MutableState<String>): String = searchQuery.value

private fun libraryHomeHostLambda14(searchQuery: MutableState<String>, value: String) {
    searchQuery.value = value
}

private fun libraryHomeHostLambda17(currentScreen: MutableState<String>): String = currentScreen.value

private fun libraryHomeHostLambda18(currentScreen: MutableState<String>, value: String) {
    currentScreen.value = value
}

private fun libraryHomeHostLambda26(selectedSectionId: MutableState<Int?>): Int? = selectedSectionId.value

private fun libraryHomeHostLambda27(selectedSectionId: MutableState<Int?>, value: Int?) {
    selectedSectionId.value = value
}

private fun libraryHomeHostLambda31(selectedSectionName: MutableState<String>, value: String) {
    selectedSectionName.value = value
}

private fun libraryHomeHostLambda34(selectedCategoryId: MutableState<Int?>): Int? = selectedCategoryId.value

private fun libraryHomeHostLambda35(selectedCategoryId: MutableState<Int?>, value: Int?) {
    selectedCategoryId.value = value
}

private fun libraryHomeHostLambda39(selectedCategoryName: MutableState<String>, value: String) {
    selectedCategoryName.value = value
}

private fun libraryHomeHostLambda42(selectedAppCategoryId: MutableState<Int?>): Int? = selectedAppCategoryId.value

private fun libraryHomeHostLambda43(selectedAppCategoryId: MutableState<Int?>, value: Int?) {
    selectedAppCategoryId.value = value
}

private fun libraryHomeHostLambda47(selectedAppCategoryName: MutableState<String>, value: String) {
    selectedAppCategoryName.value = value
}

private fun libraryHomeHostLambda50(homeMore: MutableState<String>): String = homeMore.value

private fun libraryHomeHostLambda51(homeMore: MutableState<String>, value: String) {
    homeMore.value = value
}

private fun libraryHomeHostLambda54(selectedGroupKey: MutableState<String?>): String? = selectedGroupKey.value

private fun libraryHomeHostLambda55(selectedGroupKey: MutableState<String?>, value: String?) {
    selectedGroupKey.value = value
}

private fun libraryHomeHostLambda59(selectedGroupName: MutableState<String>, value: String) {
    selectedGroupName.value = value
}

private fun libraryHomeHostLambda63(selectedBookGroupKey: MutableState<String?>, value: String?) {
    selectedBookGroupKey.value = value
}

private fun libraryHomeHostLambda65(selectedParentId: MutableIntState): Int = selectedParentId.intValue

private fun libraryHomeHostLambda66(selectedParentId: MutableIntState, value: Int) {
    selectedParentId.intValue = value
}

private fun libraryHomeHostLambda70(selectedParenName: MutableState<String>, value: String) {
    selectedParenName.value = value
}

private fun libraryHomeHostLambda73(selectedPrintKey: MutableIntState, value: Int) {
    selectedPrintKey.intValue = value
}

private fun libraryHomeHostLambda77(selectedPrintName: MutableState<String>, value: String) {
    selectedPrintName.value = value
}

private fun libraryHomeHostLambda81(selectedAuthor: MutableState<String>, value: String) {
    selectedAuthor.value = value
}

private fun libraryHomeHostLambda84(selectedWriterId: MutableIntState, value: Int) {
    selectedWriterId.intValue = value
}

private fun libraryHomeHostLambda87(detailBook: MutableState<Book?>, value: Book?) {
    detailBook.value = value
}

private fun libraryHomeHostLambda90(phoneShelfCategory: MutableState<PhoneCategory?>, value: PhoneCategory?) {
    phoneShelfCategory.value = value
}

private fun libraryHomeHostLambda96(showExitDialog: MutableState<Boolean>, value: Boolean) {
    showExitDialog.value = value
}

private fun libraryHomeHostLambda99(downloadBook: MutableState<Book?>, value: Book?) {
    downloadBook.value = value
}

private fun libraryHomeHostLambda102(showDownloadDialog: MutableState<Boolean>, value: Boolean) {
    showDownloadDialog.value = value
}

private fun libraryHomeHostLambda108(payBook: MutableState<Book?>, value: Book?) {
    payBook.value = value
}

private fun libraryHomeHostLambda132(authorPdf: MutableState<AuthorPdfBack?>): AuthorPdfBack? = authorPdf.value

private fun libraryHomeHostLambda133(authorPdf: MutableState<AuthorPdfBack?>, value: AuthorPdfBack?) {
    authorPdf.value = value
}
