package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import com.prinetro.fununialibrary.data.StudentDocDao
import com.prinetro.fununialibrary.data.StudentFolderEntity
import com.prinetro.fununialibrary.data.detectLanguage
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Callbacks that the library home screens run when a category, print edition, author,
// book group, book or document is picked, and the download flow that follows.
private fun onAppCategoryPicked(
    screenStack: SnapshotStateList<String>,        // 🔥 state list
    selectedAppCategoryId: MutableState<Int>,
    selectedAppCategoryName: MutableState<String>,
    currentScreen: MutableState<String>,
    id: Int,
    name: String
) {
    // Selecting a category replaces both its id and its name.
    setSelectedAppCategoryId(selectedAppCategoryId, id)
    setSelectedAppCategoryName(selectedAppCategoryName, name)

    // 🔥 stack reset
    screenStack.clear()
    // The stack is rebuilt as just "home", so back navigation cannot return to screens opened
    // under the previous category.
    screenStack.add("home")

    // The current screen is set after the stack reset, so it matches the only stack entry.
    setCurrentScreen(currentScreen, "home")
}

private fun onPrintEditionPickedFromHome(
    selectedPrintKey: MutableIntState,
    selectedPrintName: MutableState<String>,
    screenStack: SnapshotStateList<String>,        // 🔥 stack
    authorPdf: MutableState<Boolean>,              // 🔥 pdf flag
    currentScreen: MutableState<String>,           // 🔥 navigation
    key: Int,
    name: String
) {
    // ✅ data set
    setSelectedPrintKey(selectedPrintKey, key)
    setSelectedPrintName(selectedPrintName, name)

    // Picking from home and from search share the "print_editions" target and both set the key and
    // name first.
    navigateTo(
        screenStack = screenStack,
        authorPdf = authorPdf,
        currentScreen = currentScreen,
        screen = "print_editions"
    )
}

private fun onPrintEditionPickedFromSearch(
    selectedPrintKey: MutableIntState,
    selectedPrintName: MutableState<String>,
    screenStack: SnapshotStateList<String>,
    authorPdf: MutableState<Boolean>,
    currentScreen: MutableState<String>,
    key: Int,
    name: String
) {
    setSelectedPrintKey(selectedPrintKey, key)
    setSelectedPrintName(selectedPrintName, name)

    navigateTo(
        screenStack = screenStack,
        authorPdf = authorPdf,
        currentScreen = currentScreen,
        screen = "print_editions"
    )
}

private fun onAuthorBookOpenedFromHome(
    dbLang: String,
    detailBook: MutableState<Book>,
    selectedWriterId: MutableIntState,
    selectedAuthor: MutableState<String>,
    screenStack: SnapshotStateList<String>,          // 🔥 stack control
    authorPdf: MutableState<Boolean>,                // 🔥 pdf mode
    currentScreen: MutableState<String>,             // 🔥 navigation
    book: Book
) {
    // ✅ set book detail
    setDetailBook(detailBook, book)

    // ✅ set writer id
    setSelectedWriterId(selectedWriterId, book.writerId ?: 0)

    // ✅ set author name (based on db language)
    val authorName = when (dbLang) {
        "ar" -> book.writerName_ar ?: ""
        "en" -> book.writerName_en ?: ""
        else -> book.writerName_bn ?: ""
    }.ifBlank { "লেখক" }

    // A missing writerId becomes 0. An unknown dbLang falls back to the Bengali name, and a null
    // or blank name falls back to the fixed label "লেখক".
    setSelectedAuthor(selectedAuthor, authorName)

    // ✅ navigate
    navigateTo(
        screenStack = screenStack,
        authorPdf = authorPdf,
        currentScreen = currentScreen,
        screen = "AuthorBookDetail"
    )
}

private fun onBookGroupOpenedFromHome(
    selectedBookGroupKey: MutableState<String>,
    selectedGroupName: MutableState<String>,
    screenStack: SnapshotStateList<String>,      // 🔥 stack
    authorPdf: MutableState<Boolean>,            // 🔥 pdf flag
    currentScreen: MutableState<String>,         // 🔥 navigation
    key: String,
    name: String
) {
    // ✅ set data
    setSelectedBookGroupKey(selectedBookGroupKey, key)
    // Group keys are strings, unlike print keys. Both key and name are set before navigating.
    setSelectedGroupName(selectedGroupName, name)

    // ✅ navigate
    navigateTo(
        screenStack = screenStack,
        authorPdf = authorPdf,
        currentScreen = currentScreen,
        screen = "VolumeListScreen"
    )
}

private fun onPrintEditionPickedFromGroup(
    selectedPrintKey: MutableIntState,
    selectedPrintName: MutableState<String>,
    screenStack: SnapshotStateList<String>,    // 🔥 stack
    authorPdf: MutableState<Boolean>,          // 🔥 pdf mode
    currentScreen: MutableState<String>,       // 🔥 navigation
    key: Int,
    name: String
) {
    // ✅ set data
    setSelectedPrintKey(selectedPrintKey, key)
    setSelectedPrintName(selectedPrintName, name)

    // ✅ navigate
    navigateTo(
        screenStack = screenStack,
        authorPdf = authorPdf,
        currentScreen = currentScreen,
        screen = "print_editions"
    )
}

private fun onAuthorBookOpenedFromSearch(
    dbLang: String,
    detailBook: MutableState<Book>,
    selectedWriterId: MutableIntState,
    selectedAuthor: MutableState<String>,
    screenStack: SnapshotStateList<String>,      // 🔥 stack
    authorPdf: MutableState<Boolean>,            // 🔥 pdf flag
    currentScreen: MutableState<String>,         // 🔥 navigation
    book: Book
) {
    // ✅ book detail set
    setDetailBook(detailBook, book)

    // ✅ writer id set
    setSelectedWriterId(selectedWriterId, book.writerId ?: 0)

    // ✅ author name set
    val authorName = when (dbLang) {
        "ar" -> book.writerName_ar ?: ""
        "en" -> book.writerName_en ?: ""
        else -> book.writerName_bn ?: ""
    }.ifBlank { "লেখক" }

    // Same name rules as the home version: null id becomes 0, any other language uses Bengali, and
    // blank uses the fixed label.
    setSelectedAuthor(selectedAuthor, authorName)

    // ✅ navigate
    navigateTo(
        screenStack = screenStack,
        authorPdf = authorPdf,
        currentScreen = currentScreen,
        screen = "AuthorBookDetail"
    )
}

private fun onBookGroupOpenedFromSearch(
    selectedBookGroupKey: MutableState<String>,
    selectedGroupName: MutableState<String>,
    screenStack: SnapshotStateList<String>,      // 🔥 stack
    authorPdf: MutableState<Boolean>,            // 🔥 pdf flag
    currentScreen: MutableState<String>,         // 🔥 navigation
    key: String,
    name: String
) {
    // ✅ set data
    setSelectedBookGroupKey(selectedBookGroupKey, key)
    setSelectedGroupName(selectedGroupName, name)

    // ✅ navigate
    navigateTo(
        screenStack = screenStack,
        authorPdf = authorPdf,
        currentScreen = currentScreen,
        screen = "VolumeListScreen"
    )
}

private fun onAuthorBookOpenedFromGroup(
    dbLang: String,
    detailBook: MutableState<Book>,
    selectedWriterId: MutableIntState,
    selectedAuthor: MutableState<String>,
    screenStack: SnapshotStateList<String>,     // 🔥 stack
    authorPdf: MutableState<Boolean>,           // 🔥 pdf flag
    currentScreen: MutableState<String>,        // 🔥 navigation
    book: Book
) {
    // ✅ book detail
    setDetailBook(detailBook, book)

    // ✅ writer id
    setSelectedWriterId(selectedWriterId, book.writerId ?: 0)

    // ✅ author name (language based)
    val authorName = when (dbLang) {
        "ar" -> book.writerName_ar ?: ""
        "en" -> book.writerName_en ?: ""
        else -> book.writerName_bn ?: ""
    }.ifBlank { "লেখক" }

    // Same name rules as the other author callbacks: null id becomes 0, any other language uses
    // Bengali, and blank uses the fixed label.
    setSelectedAuthor(selectedAuthor, authorName)

    // ✅ navigate
    navigateTo(
        screenStack = screenStack,
        authorPdf = authorPdf,
        currentScreen = currentScreen,
        screen = "AuthorBookDetail"
    )
}

private fun onBookGroupOpenedFromAuthor(
    selectedBookGroupKey: MutableState<String>,
    selectedGroupName: MutableState<String>,
    screenStack: SnapshotStateList<String>,     // 🔥 stack
    authorPdf: MutableState<Boolean>,           // 🔥 pdf flag
    currentScreen: MutableState<String>,        // 🔥 navigation state
    key: String,
    name: String
) {
    // ✅ set data
    setSelectedBookGroupKey(selectedBookGroupKey, key)
    setSelectedGroupName(selectedGroupName, name)

    // ✅ navigate
    navigateTo(
        screenStack = screenStack,
        authorPdf = authorPdf,
        currentScreen = currentScreen,
        screen = "VolumeListScreen"
    )
}

private fun onAuthorBookOpenedFromPrint(
    dbLang: String,
    detailBook: MutableState<Book>,
    selectedWriterId: MutableIntState,
    selectedAuthor: MutableState<String>,
    screenStack: SnapshotStateList<String>,
    authorPdf: MutableState<Boolean>,
    currentScreen: MutableState<String>,
    book: Book
) {
    // ✅ set book
    setDetailBook(detailBook, book)

    // ✅ set writer id
    setSelectedWriterId(selectedWriterId, book.writerId ?: 0)

    // ✅ set author name
    val authorName = when (dbLang) {
        "ar" -> book.writerName_ar ?: ""
        "en" -> book.writerName_en ?: ""
        else -> book.writerName_bn ?: ""
    }.ifBlank { "লেখক" }

    // Same name rules as the other author callbacks: null id becomes 0, any other language uses
    // Bengali, and blank uses the fixed label.
    setSelectedAuthor(selectedAuthor, authorName)

    // ✅ navigate
    navigateTo(
        screenStack = screenStack,
        authorPdf = authorPdf,
        currentScreen = currentScreen,
        screen = "AuthorBookDetail"
    )
}

private fun onBookGroupOpenedFromPrint(
    selectedBookGroupKey: MutableState<String>,
    selectedGroupName: MutableState<String>,
    screenStack: SnapshotStateList<String>,
    authorPdf: MutableState<Boolean>,
    currentScreen: MutableState<String>,
    key: String,
    name: String
) {
    // ✅ set data
    setSelectedBookGroupKey(selectedBookGroupKey, key)
    setSelectedGroupName(selectedGroupName, name)

    // ✅ navigate
    navigateTo(
        screenStack = screenStack,
        authorPdf = authorPdf,
        currentScreen = currentScreen,
        screen = "VolumeListScreen"
    )
}

private fun onPrintEditionPickedFromAuthor(
    selectedPrintKey: MutableIntState,
    selectedPrintName: MutableState<String>,
    screenStack: SnapshotStateList<String>,
    authorPdf: MutableState<Boolean>,
    currentScreen: MutableState<String>,
    key: Int,
    name: String
) {
    // ✅ set value
    setSelectedPrintKey(selectedPrintKey, key)
    setSelectedPrintName(selectedPrintName, name)

    // ✅ navigate
    navigateTo(
        screenStack = screenStack,
        authorPdf = authorPdf,
        currentScreen = currentScreen,
        screen = "print_editions"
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
    // payBook is cleared before branching, so every outcome below drops the pending purchase,
    // including the ones that start no download.
    payBook.value = null
    when {
        // A bookId of -3 is not a real book. It only bumps refreshTrigger so observers reload,
        // shows a toast, and never opens the download dialog.
        allowed.bookId == -3 -> {
            refreshTrigger.value++
            Toast.makeText(
                context,
                "নিজের লাইব্রেরি আনলক হয়েছে। এখন আবার বই যোগ করুন।",
                Toast.LENGTH_LONG
            ).show()
        }
        // A bookId of -2 works the same way: it refreshes and shows a toast, with no download.
        allowed.bookId == -2 -> {
            refreshTrigger.value++
            Toast.makeText(context, "টাকা লোড হয়েছে।", Toast.LENGTH_LONG).show()
        }
        // Books matched by UserOwnBook.phoneOnlyBook get only a toast. refreshTrigger is left
        // alone and no dialog opens.
        UserOwnBook.phoneOnlyBook(allowed.bookId) -> {
            Toast.makeText(context, "টাকা লোড হয়েছে। বইটি আবার বসান।", Toast.LENGTH_LONG).show()
        }
        else -> {
            // The book is stored before the dialog flag is set, so the dialog already has the book
            // to show when it first appears.
            downloadBook.value = allowed
            showDownloadDialog.value = true
        }
    }
}

private fun onDownloadConfirmed(
    scope: CoroutineScope,
    pendingDownload: Book,
    context: Context,
    libraryDao: LibraryDao,
    showDownloadDialog: MutableState<Boolean>,
    payBook: MutableState<Book?>,
    refreshTrigger: MutableIntState,
    showCompleteDialog: MutableState<Boolean>
) {
    // The download runs on the IO dispatcher. The dialog, purchase and refresh states are handed
    // over so downloadPendingBook can update them when it finishes.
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

private fun onDownloadCompleted(
    dbLang: String,
    pendingDownload: Book,
    unknownBook: String,
    openPdf: (File, String, Int) -> Unit,
    context: Context,
    searchQuery: MutableState<String>,
    showCompleteDialog: MutableState<Boolean>
) {
    // The title language follows the search text when there is one, and otherwise the database
    // language.
    val detectedLang = detectLanguage(searchQuery.value)

    // The elvis operator applies to the whole if-chain, so a null title from any branch becomes
    // unknownBook.
    val title = (if (searchQuery.value.isEmpty()) {
        // With an empty query, dbLang "ar" picks bookTitle_ar and "en" picks bookTitle_en. Any
        // other value picks bookTitle_bn.
        when (dbLang) {
            "ar" -> pendingDownload.bookTitle_ar
            "en" -> pendingDownload.bookTitle_en
            else -> pendingDownload.bookTitle_bn
        }
    } else if (detectedLang == "bn") {
        // A non-empty query whose detected language is "bn" uses the Bengali title, whatever
        // dbLang is.
        pendingDownload.bookTitle_bn
    } else if (detectedLang == "ar") {
        pendingDownload.bookTitle_ar
    } else {
        // Every other detected language, not just "en", falls through to the English title.
        pendingDownload.bookTitle_en
    }) ?: unknownBook

    // The completion dialog is closed before the PDF is opened.
    showCompleteDialog.value = false

    // The file name comes only from the bookId in the app's private files directory. For example,
    // bookId 42 resolves to book_42.pdf.
    val file = context.getFileStreamPath(
        "book_${pendingDownload.bookId}.pdf"
    )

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
    // The id is read here, before launching, so the save uses the value at the time of the pick
    // even if docBookId changes while the coroutine waits.
    val bid = docBookId.intValue
    // The save runs on the scope's own dispatcher. No dispatcher is chosen here.
    scope.launch { saveStudentDoc(context, studentDao, folder, bid, titleToSave, docTitle) }
}
