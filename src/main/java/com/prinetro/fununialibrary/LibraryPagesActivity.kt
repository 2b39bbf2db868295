/*
 * Hosts the Library pages in a ComponentActivity and provides top-level helpers that the page code
 * calls on clicks. The Activity reads its launch extras once and hands them to LibraryPagesRoot.
 * Most helpers write the chosen key, id, name or book into Compose state holders, then call push
 * with authorPdf, stack and a route string; each route string has to match exactly where it is
 * read. The download helpers form one path: onBookAllowed handles the result of a payment,
 * launchDownload runs downloadBookTask on the IO dispatcher, and onDownloadFinished closes the
 * dialogs and opens the saved PDF.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.prinetro.fununialibrary.data.Book
import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import android.widget.Toast
import com.prinetro.fununialibrary.data.LibraryDao
import com.prinetro.fununialibrary.data.StudentDocDao
import com.prinetro.fununialibrary.data.StudentFolderEntity
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Both LibraryPageHost callbacks start null, and nothing in this class assigns them.
 */
class LibraryPagesActivity : ComponentActivity(), LibraryPageHost {
    override var openProfile: (() -> Unit)? = null
    override var openDownloadPay: ((Book) -> Unit)? = null

    override fun attachBaseContext(newBase: Context) {
        // applyAppLocaleOverride runs before super.attachBaseContext, so whatever it changes is
        // already in place when the base context is attached.
        applyAppLocaleOverride(this, newBase)
        super.attachBaseContext(newBase)
    }

    /**
     * Every resource lookup through this Activity passes through withAppLanguage, on each call.
     */
    @Suppress("DEPRECATION")
    override fun getResources(): Resources =
        super.getResources().withAppLanguage()

    @Suppress("RedundantSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras fall back to "profile", false, an empty shelf tree and node 0, so a
        // launch without extras still has values to pass on.
        val screen = intent.getStringExtra("screen") ?: "profile"
        val subscription = intent.getBooleanExtra("open_subscription", false)
        val shelfTree = intent.getStringExtra(
            LibraryPages.EXTRA_SHELF_TREE,
        ) ?: ""
        val shelfNode = intent.getIntExtra(LibraryPages.EXTRA_SHELF_NODE, 0)
        setContent {
            // The trailing lambda lets the root close this Activity through finish().
            LibraryPagesRoot(screen, subscription, shelfTree, shelfNode) { finish() }
        }
    }
}

// Click handlers for the library pages screen. Each one stores its selection;
// most then push the next screen.
internal fun openGroupVolumes(
    selectedGroupKey: MutableState<String>, selectedGroupName: MutableState<String>,
    authorPdf: MutableState<*>, stack: MutableState<*>, groupKey: String, groupName: String
) {
    // Both selections are set before push, so they already hold the new group when the route
    // changes.
    selectedGroupKey.value = groupKey
    selectedGroupName.value = groupName
    push(authorPdf, stack, "VolumeListScreen")
}

internal fun openPrintEditions(
    selectedPrintKey: MutableIntState,
    selectedPrintName: MutableState<String>,
    authorPdf: MutableState<*>,
    stack: MutableState<*>,
    printKey: Int,
    printName: String
) {
    selectedPrintKey.intValue = printKey
    selectedPrintName.value = printName
    // The route string is lower case with underscores, unlike "VolumeListScreen"; the exact
    // spelling is what gets matched.
    push(authorPdf, stack, "print_editions")
}

internal fun authorBookSelected(
    dbLang: String,
    selectedDetailBook: MutableState<Book?>,
    selectedWriterId: MutableIntState,
    selectedAuthorName: MutableState<String>,
    authorPdf: MutableState<*>,
    stack: MutableState<*>,
    book: Book
) {
    selectedDetailBook.value = book
    // A book without a writer id stores 0 rather than keeping the previous writer.
    selectedWriterId.intValue = book.writerId ?: 0
    // Any dbLang other than "ar" or "en" uses the Bengali name. A null or blank name becomes the
    // fallback label: dbLang "en" with writerName_en null stores "লেখক".
    selectedAuthorName.value = when(dbLang) {
        "ar" -> book.writerName_ar
        "en" -> book.writerName_en
        else -> book.writerName_bn
    }.orEmpty().ifBlank { "লেখক" }
    push(authorPdf, stack, "AuthorBookDetail")
}

internal fun authorBooksSelected(
    selectedWriterId: MutableIntState,
    selectedAuthorName: MutableState<String>,
    authorPdf: MutableState<*>,
    stack: MutableState<*>,
    writerId: Int,
    writerName: String
) {
    selectedWriterId.intValue = writerId
    selectedAuthorName.value = writerName
    push(authorPdf, stack, "AuthorBooks")
}

internal fun publisherBooksSelected(
    prefs: SharedPreferences?,
    selectedPublisherId: MutableIntState,
    selectedPublisherName: MutableState<String>,
    authorPdf: MutableState<*>,
    stack: MutableState<*>,
    publisherId: Int,
    publisherName: String
) {
    selectedPublisherId.intValue = publisherId
    selectedPublisherName.value = publisherName
    // The publisher is recorded through rememberPublisherOpen before push. prefs must be non-null
    // here, because !! throws otherwise.
    rememberPublisherOpen(prefs!!, publisherId, publisherName)
    push(authorPdf, stack, "PublisherBooks")
}

internal fun authorDetailSelected(
    selectedDetailBook: MutableState<Book?>,
    authorPdf: MutableState<*>,
    stack: MutableState<*>,
    book: Book
) {
    // Only the book changes. The writer id and name keep their current values, unlike
    // authorBookSelected.
    selectedDetailBook.value = book
    push(authorPdf, stack, "AuthorBookDetail")
}

// Switches the detail page to another book without pushing a screen; keeps the
// current writer id and name when the book has none.
internal fun nextAuthorBook(
    dbLang: String,
    selectedDetailBook: MutableState<Book?>,
    selectedWriterId: MutableIntState,
    selectedAuthorName: MutableState<String>,
    book: Book
) {
    selectedDetailBook.value = book
    // A null writerId keeps the current id, so 17 stays 17; a book with writerId 5 sets 5.
    selectedWriterId.intValue = book.writerId ?: selectedWriterId.intValue
    // A blank name in the chosen language keeps the previous author name, not the fallback label
    // that authorBookSelected uses.
    selectedAuthorName.value = when(dbLang) {
        "ar" -> book.writerName_ar
        "en" -> book.writerName_en
        else -> book.writerName_bn
    }.orEmpty().ifBlank { selectedAuthorName.value }
}

internal fun openAppCategoryBooks(
    selectedAppCategoryId: MutableIntState, selectedAppCategoryTitle: MutableState<String>,
    authorPdf: MutableState<*>, stack: MutableState<*>, categoryId: Int, categoryName: String
) {
    selectedAppCategoryId.intValue = categoryId
    selectedAppCategoryTitle.value = categoryName
    // The category id and title are set before push, in the same order as the other selection
    // helpers.
    push(authorPdf, stack, "app_category_books")
}

/**
 * Reading loaded.value inside a composable subscribes it, so the caller recomposes when the list
 * changes.
 */
private fun loadedBooks(loaded: State<List<Book>>): List<Book> = loaded.value

// ─────────────────────────────────────────────────────────────────────────────
// Helper — Navigation setters
// ─────────────────────────────────────────────────────────────────────────────

private fun openAuthorBookDetail(
    dbLang: String,
    detailBook: MutableState<Book?>,
    writerId: MutableIntState,
    authorName: MutableState<String>,
    authorPdf: MutableState<String>,
    stack: MutableState<List<String>>,
    book: Book
) {
    // Same steps as authorBookSelected, but with typed holders. The per-branch ?: "" followed by
    // ifBlank gives the same "লেখক" fallback.
    detailBook.value = book
    writerId.intValue = book.writerId ?: 0
    authorName.value = when (dbLang) {
        "ar" -> book.writerName_ar ?: ""
        "en" -> book.writerName_en ?: ""
        else -> book.writerName_bn ?: ""
    }.ifBlank { "লেখক" }
    push(authorPdf, stack, "AuthorBookDetail")
}

/**
 * Helpers of this form only push a route and write no selection state.
 */
private fun openPopularAuthors(
    authorPdf: MutableState<String>,
    stack: MutableState<List<String>>
) { push(authorPdf, stack, "popular_authors") }

private fun openTopReaders(
    authorPdf: MutableState<String>,
    stack: MutableState<List<String>>
) { push(authorPdf, stack, "top_readers") }

private fun openPopularBooks(
    authorPdf: MutableState<String>,
    stack: MutableState<List<String>>
) { push(authorPdf, stack, "popular") }
private fun openMostRead(
    authorPdf: MutableState<String>,
    stack: MutableState<List<String>>
) { push(authorPdf, stack, "most_read") }

private fun openAuthorBooks(
    writerId: MutableIntState,
    authorName: MutableState<String>,
    authorPdf: MutableState<String>,
    stack: MutableState<List<String>>,
    id: Int,
    name: String
) {
    // The writer id and name are set before push, like authorBooksSelected.
    writerId.intValue = id; authorName.value = name
    push(authorPdf, stack, "AuthorBooks")
}

private fun openVolumeList(
    groupKey: MutableState<String>,
    groupName: MutableState<String>,
    authorPdf: MutableState<String>,
    stack: MutableState<List<String>>,
    key: String,
    title: String
) {
    groupKey.value = key; groupName.value = title
    // The group key and title are set before push, like openGroupVolumes.
    push(authorPdf, stack, "VolumeListScreen")
}

/**
 * Repeats openAuthorBookDetail step for step, including the 0 writer id when the book has none.
 */
private fun openAuthorBookDetailSecond(
    dbLang: String,
    detailBook: MutableState<Book?>,
    writerId: MutableIntState,
    authorName: MutableState<String>,
    authorPdf: MutableState<String>,
    stack: MutableState<List<String>>,
    book: Book
) {
    detailBook.value = book
    writerId.intValue = book.writerId ?: 0
    authorName.value = when (dbLang) {
        "ar" -> book.writerName_ar ?: ""
        "en" -> book.writerName_en ?: ""
        else -> book.writerName_bn ?: ""
    }.ifBlank { "লেখক" }
    push(authorPdf, stack, "AuthorBookDetail")
}

private fun openVolumeListSecond(
    groupKey: MutableState<String>,
    groupName: MutableState<String>,
    authorPdf: MutableState<String>,
    stack: MutableState<List<String>>,
    key: String,
    title: String
) {
    // Same steps as openVolumeList.
    groupKey.value = key; groupName.value = title
    push(authorPdf, stack, "VolumeListScreen")
}

private fun openAuthorBookDetailThird(
    dbLang: String,
    detailBook: MutableState<Book?>,
    writerId: MutableIntState,
    authorName: MutableState<String>,
    authorPdf: MutableState<String>,
    stack: MutableState<List<String>>,
    book: Book
) {
    // Same steps as openAuthorBookDetail.
    detailBook.value = book
    writerId.intValue = book.writerId ?: 0
    authorName.value = when (dbLang) {
        "ar" -> book.writerName_ar ?: ""
        "en" -> book.writerName_en ?: ""
        else -> book.writerName_bn ?: ""
    }.ifBlank { "লেখক" }
    push(authorPdf, stack, "AuthorBookDetail")
}
/**
 * Each setup helper from here on only pushes its own route string.
 */
private fun openLastReadSetup(
    authorPdf: MutableState<String>,
    stack: MutableState<List<String>>
) { push(authorPdf, stack, "last_read_setup") }

private fun openLastPageSetup(
    authorPdf: MutableState<String>,
    stack: MutableState<List<String>>
) { push(authorPdf, stack, "last_page_setup") }

private fun openPageSetup(
    authorPdf: MutableState<String>,
    stack: MutableState<List<String>>
) { push(authorPdf, stack, "page_setup") }

private fun openLanguageSetup(
    authorPdf: MutableState<String>,
    stack: MutableState<List<String>>
) { push(authorPdf, stack, "language_setup") }

private fun openAppsStructureSetup(
    authorPdf: MutableState<String>,
    stack: MutableState<List<String>>
) { push(authorPdf, stack, "apps_structure_setup") }

private fun openFontSetup(
    authorPdf: MutableState<String>,
    stack: MutableState<List<String>>
) { push(authorPdf, stack, "font_setup") }
private fun openPdfKindSetup(
    authorPdf: MutableState<String>,
    stack: MutableState<List<String>>
) { push(authorPdf, stack, "pdf_kind_setup") }

private fun openPdfShowSetup(
    authorPdf: MutableState<String>,
    stack: MutableState<List<String>>
) { push(authorPdf, stack, "pdf_show_setup") }

private fun openWidgetSetup(
    authorPdf: MutableState<String>,
    stack: MutableState<List<String>>
) { push(authorPdf, stack, "widget_setup") }

/**
 * Pushes "db_update"; like the setup helpers, it sets no selection.
 */
private fun openDbUpdate(
    authorPdf: MutableState<String>,
    stack: MutableState<List<String>>
) { push(authorPdf, stack, "db_update") }

private fun openPhoneBackup(
    authorPdf: MutableState<String>,
    stack: MutableState<List<String>>
) { push(authorPdf, stack, "phone_backup") }

private fun openDataSave(
    authorPdf: MutableState<String>,
    stack: MutableState<List<String>>
) { push(authorPdf, stack, "data_save") }


// ─────────────────────────────────────────────────────────────────────────────
// Helper — Download / book-open callbacks
// ─────────────────────────────────────────────────────────────────────────────

internal fun onBookAllowed(
    context: Context,
    payBook: MutableState<Book?>,
    refreshTrigger: MutableIntState,
    downloadBook: MutableState<Book?>,
    showDownloadDialog: MutableState<Boolean>,
    showCompleteDialog: MutableState<Boolean>,
    allowed: Book
) {
    // payBook is cleared first, on every branch.
    payBook.value = null
    // Negative ids mark special results, not books. -3 and -2 each bump refreshTrigger, for
    // example 4 becomes 5, so anything keyed on it sees a new value, and each shows its own
    // message. Every other id is treated as a real book.
    when (allowed.bookId) {
        -3 -> {
            refreshTrigger.intValue = refreshTrigger.intValue + 1
            Toast.makeText(context, "নিজের লাইব্রেরি আনলক হয়েছে। এখন আবার বই যোগ করুন।", Toast.LENGTH_LONG).show()
        }
        -2 -> {
            refreshTrigger.intValue = refreshTrigger.intValue + 1
            Toast.makeText(context, "টাকা লোড হয়েছে।", Toast.LENGTH_LONG).show()
        }
        else -> {
            // Books for which phoneOnlyBook returns true get only a message. Other books open the
            // download dialog, with the complete dialog hidden.
            if (UserOwnBook.phoneOnlyBook(allowed.bookId)) {
                // ফোন-only বই — ডাউনলোডের ডায়ালগ খুলবে না, শুধু বার্তা
                Toast.makeText(context, "টাকা লোড হয়েছে। বইটি আবার বসান।", Toast.LENGTH_LONG).show()
            } else {
                downloadBook.value = allowed
                showDownloadDialog.value = true
                showCompleteDialog.value = false
            }
        }
    }
}

internal fun launchDownload(
    scope: CoroutineScope,
    downloading: Book,
    context: Context,
    libraryDao: LibraryDao,
    showDownloadDialog: MutableState<Boolean>,
    downloadBook: MutableState<Book?>,
    payBook: MutableState<Book?>,
    refreshTrigger: MutableIntState,
    showCompleteDialog: MutableState<Boolean>
) {
    // The task runs on Dispatchers.IO, and the launched Job is not returned to the caller.
    scope.launch(Dispatchers.IO) {
        downloadBookTask(
            downloading, context, libraryDao,
            showDownloadDialog, downloadBook, payBook, refreshTrigger, showCompleteDialog
        )
    }
}

internal fun onDownloadFinished(
    dbLang: String,
    downloading: Book,
    openPdf: (File, String, Int) -> Unit,
    context: Context,
    showCompleteDialog: MutableState<Boolean>,
    downloadBook: MutableState<Book?>
) {
    // Picks the title for dbLang and falls back to bookTitle_bn when that title is blank. For
    // example, dbLang "ar" with bookTitle_ar blank uses bookTitle_bn, or "" if that is null too.
    val bookNameEn = when (dbLang) {
        "ar" -> downloading.bookTitle_ar ?: ""
        "en" -> downloading.bookTitle_en ?: ""
        else -> downloading.bookTitle_bn ?: ""
    }.ifBlank { downloading.bookTitle_bn ?: "" }
    // Both the complete dialog and the pending download are reset before the PDF opens.
    showCompleteDialog.value = false
    downloadBook.value = null
    // context must be a LibraryPagesActivity or the cast throws. getFileStreamPath resolves the
    // name inside the app's files directory; id 42 gives book_42.pdf.
    val file = (context as LibraryPagesActivity).getFileStreamPath("book_${downloading.bookId}.pdf")
    openPdf(file, bookNameEn, downloading.bookId)
}

internal fun onFolderSelected(
    scope: CoroutineScope,
    docBookId: MutableIntState,
    context: Context,
    studentDao: StudentDocDao,
    sheetTitle: String,
    docTitle: MutableState<String?>,
    folder: StudentFolderEntity
) {
    // The id is read before launch, so a later change to docBookId does not affect this add.
    val bookId = docBookId.intValue
    // This uses the scope's own dispatcher, unlike launchDownload, which forces IO.
    scope.launch {
        addDocToFolder(context, studentDao, folder, bookId, sheetTitle, docTitle)
    }
}
