/*
 * Shows one PDF book in a reader with a bookmark drawer, a top bar and dialogs for jumping to a
 * page, adding a bookmark and taking an admin bookmark update. BookmarkViewerScreen owns all the
 * state as remembered MutableState holders and passes the holders themselves down to
 * BookmarkViewerContent and BookmarkViewerDrawer, so any of them can read or change the same
 * values. pdfViewRef is the shared handle to the viewer: the viewer content stores it, and the
 * history effect, the jump dialog and the drawer all call jumpTo through it. The user or admin
 * mode is saved per bookId, and switching to admin starts a sync check whose result opens the
 * download dialog.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.alamin5g.pdf.PDFView
import com.prinetro.fununialibrary.rememberAdminBookmarks
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.BookmarkEntity
import com.prinetro.fununialibrary.data.BookmarkViewModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import android.content.SharedPreferences
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.prinetro.fununialibrary.data.AdminBookmarkEntity
import com.prinetro.fununialibrary.data.HistoryDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Wires the database flows, saved preferences and dialog flags together; each dialog is drawn only
 * while its flag or payload is set and clears it on close.
 */
@Composable
fun BookmarkViewerScreen(file: File, bookId: Int, bookTitle: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // The mode is saved under "mode_" plus bookId, so each book keeps its own choice; a book with
    // no saved entry opens in user mode (false).
    val bookPrefs = remember { context.getSharedPreferences("book_mode_prefs", Context.MODE_PRIVATE) }
    // The holder itself is kept so it can be handed to the drawer and top bar, which read and
    // change the same value; the delegate below is for local writes.
    val isAdminModeState = remember { mutableStateOf(bookPrefs.getBoolean("mode_$bookId", false)) }
    var isAdminMode by isAdminModeState

    val db = remember { BookmarkDatabase.getDatabase(context) }
    val historyDao = remember { db.historyDao() }
    val bookmarkDao = db.bookmarkDao()

    // User bookmarks are looked up by file name, not bookId; the list is empty until the first
    // database emission.
    val unifiedList = bookmarkDao.getBookmarksByBook(file.name)
        .collectAsState(initial = emptyList())

    // Its value is handed to rememberAdminBookmarks as refreshTrigger, and the holder goes to
    // DownloadConfirmButton.
    val refreshCounter = remember { mutableStateOf(0) }
    val adminBookmarks =
        rememberAdminBookmarks(bookName = file.name, isEnabled = isAdminMode, refreshTrigger = refreshCounter.value)

    // Stays null until the history flow emits, and the jump effect does nothing while it is null.
    val historyRecord by historyDao.getHistoryByBookId(bookId).collectAsState(initial = null)

    // --- States ---
    val showJumpDialog = remember { mutableStateOf(false) }
    val showAddBookmarkDialog = remember { mutableStateOf(false) }
    val showEditDialog = remember { mutableStateOf(false) }
    val showDeleteConfirmDialog = remember { mutableStateOf(false) }
    // One holder both shows the download dialog and carries its data: non-null shows it, null
    // hides it.
    val showDownloadDialog = remember { mutableStateOf<JSONObject?>(null) }
    val bookmarkToEdit = remember { mutableStateOf<BookmarkEntity?>(null) }
    val bookmarkToDelete = remember { mutableStateOf<BookmarkEntity?>(null) }
    // Starts at root (0L); the add dialog falls back to 0L if this is ever null.
    val activeParentId = remember { mutableStateOf<Long?>(0L) }
    val viewModel: BookmarkViewModel = androidx.lifecycle.viewmodel.compose.viewModel()

    // totalPages stays 0 until the viewer reports a page count, and the jump effect waits for it;
    // currentPage is 1-based.
    val totalPages = remember { mutableStateOf(0) }
    val currentPage = remember { mutableStateOf(1) }

    // শুধুমাত্র ভিউয়ার রেফারেন্স সংরক্ষণের জন্য
    val pdfViewRef = remember { mutableStateOf<PDFView?>(null) }

    // ইনিশিয়াল জাম্পের ফ্ল্যাগ
    var hasInitialScrollDone by remember { mutableStateOf(false) }

    val syncPrefs = remember { context.getSharedPreferences("sync_prefs", Context.MODE_PRIVATE) }
    // While true, the download dialog cannot be dismissed.
    val isDownloading = remember { mutableStateOf(false) }
    val downloadProgress = remember { mutableStateOf(0f) }

    // Swipe gestures are turned off below, so the drawer opens only through drawerState calls,
    // which is why drawerState and scope go to the top bar.
    val drawerState = rememberDrawerState(DrawerValue.Closed)

    // Remembered so the drawer gets the same lambda across recompositions; it is rebuilt only when
    // one of its keys changes.
    val onModeChange = remember(bookPrefs, bookId, scope, syncPrefs) {
        { newMode: Boolean ->
            isAdminMode = newMode
            // apply() saves in the background and does not block the UI.
            bookPrefs.edit().putBoolean("mode_$bookId", newMode).apply()
            // Only a switch to admin mode checks for downloads, and it runs on the IO dispatcher;
            // a non-null result from the callback opens the download dialog.
            if (newMode) scope.launch(Dispatchers.IO) { syncModeDownloads(syncPrefs) { showDownloadDialog.value = it } }
        }
    }

    // ✅ ইতিহাস থেকে পেজ নম্বর পেলে ভিউয়ারকে jumpTo করার লজিক
    LaunchedEffect(historyRecord, totalPages.value) {
        // Copied to a local value so the null check below smart-casts the delegated state.
        val record = historyRecord
        // lastPage is 1-based and jumpTo takes a 0-based index, so a saved page 5 opens at index
        // 4. Page 1 needs no jump, and the flag makes this run once, so later history emissions do
        // not pull the reader back.
        // The viewer takes no jump before its document is loaded (totalPages known).
        if (!hasInitialScrollDone && record != null && record.lastPage > 1 && totalPages.value > 0) {
            // If pdfViewRef is still null, the safe call skips the jump.
            pdfViewRef.value?.jumpTo(record.lastPage - 1, true)
            hasInitialScrollDone = true
        }
    }

    // Forces left-to-right layout for the drawer, reader and dialogs, whatever the device
    // language.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        ModalNavigationDrawer(
            drawerContent = {
                BookmarkViewerDrawer(adminBookmarks,
                    viewModel,
                    scope,
                    drawerState,
                    onModeChange,
                    bookId,
                    isAdminModeState,
                    pdfViewRef,
                    unifiedList,
                    bookmarkToEdit,
                    showEditDialog,
                    bookmarkToDelete,
                    showDeleteConfirmDialog,
                    activeParentId,
                    showAddBookmarkDialog)
            },
            drawerState = drawerState,
            gesturesEnabled = false
        ) {
            BookmarkViewerContent(bookTitle,
                onBack,
                scope,
                drawerState,
                isAdminModeState,
                activeParentId,
                showAddBookmarkDialog,
                showJumpDialog,
                file,
                historyDao,
                bookId,
                pdfViewRef,
                totalPages,
                currentPage)
        }
        // The dialog works in 1-based page numbers, so page 10 becomes index 9 for jumpTo, and the
        // dialog then closes.
        if (showJumpDialog.value) {
            JumpToPageDialog(totalPages.value, { showJumpDialog.value = false }) { page ->
                pdfViewRef.value?.jumpTo(page - 1, true)
                showJumpDialog.value = false
            }
        }
        if (showAddBookmarkDialog.value) {
            // The new bookmark starts with the current page and the open folder as its parent; the
            // insert runs on IO, and the dialog closes at once without waiting for it to finish.
            AddBookmarkDialog(activeParentId.value ?: 0L, currentPage.value, { showAddBookmarkDialog.value = false }) { title, pId, isFolder ->
                scope.launch(Dispatchers.IO) { insertBookmarkTask(pId, db, file, title, isFolder, unifiedList, currentPage) }
                showAddBookmarkDialog.value = false
            }
        }
        // The admin bookmarks update that the sync offers, as the editor reader shows it.
        if (showDownloadDialog.value != null) {
            // Taps outside the dialog are ignored during a download, so the progress stays visible
            // until it ends.
            AlertDialog(
                onDismissRequest = { if (!isDownloading.value) showDownloadDialog.value = null },
                confirmButton = {
                    DownloadConfirmButton(scope, context, syncPrefs, isDownloading, showDownloadDialog, downloadProgress, refreshCounter)
                },
                dismissButton = { DownloadDismissButton(isDownloading, showDownloadDialog) },
                title = { DownloadTitle(isDownloading) },
                text = { DownloadText(isDownloading, downloadProgress) },
            )
        }
    }
}

/**
 * Holds no state of its own: it lays out the top bar and the PDF viewer in a white Scaffold and
 * passes the shared holders through.
 */
@Composable
private fun BookmarkViewerContent(
    bookTitle: String,
    onBack: () -> Unit,
    scope: CoroutineScope,
    drawerState: DrawerState,
    isAdminMode: MutableState<Boolean>,
    activeParentId: MutableState<Long?>,
    showAddBookmarkDialog: MutableState<Boolean>,
    showJumpDialog: MutableState<Boolean>,
    file: File,
    historyDao: HistoryDao,
    bookId: Int,
    pdfViewRef: MutableState<PDFView?>,
    totalPages: MutableState<Int>,
    currentPage: MutableState<Int>
) {
    // innerPadding goes to the viewer so its pages start below the top bar.
    Scaffold(
        topBar = {
            TopBarContent(
                bookTitle = bookTitle,
                onBack = onBack,
                scope = scope,
                drawerState = drawerState,
                isAdminMode = isAdminMode,
                activeParentId = activeParentId,
                showAddBookmarkDialog = showAddBookmarkDialog,
                showJumpDialog = showJumpDialog
            )
        },
        containerColor = Color.White
    ) { innerPadding ->
        PdfViewerContent(
            padding = innerPadding,
            file = file,
            scope = scope,
            historyDao = historyDao,
            // history rows are keyed by the file name, as the reader and the history page read them
            bookTitle = file.name,
            bookId = bookId,
            pdfViewRef = pdfViewRef,
            totalPages = totalPages,
            currentPage = currentPage
        )
    }
}

/** The drawer sheet of this viewer: the user or admin bookmark tree with the mode switch. */
@Composable
private fun BookmarkViewerDrawer(
    adminList: List<AdminBookmarkEntity>,
    bookmarkViewModel: BookmarkViewModel,
    scope: CoroutineScope,
    drawerState: DrawerState,
    onModeChange: (Boolean) -> Unit,
    bookId: Int,
    isAdminMode: MutableState<Boolean>,
    pdfViewRef: MutableState<PDFView?>,
    bookmarkList: State<List<BookmarkEntity>>,
    bookmarkToEdit: MutableState<BookmarkEntity?>,
    showEditDialog: MutableState<Boolean>,
    bookmarkToDelete: MutableState<BookmarkEntity?>,
    showDeleteConfirmDialog: MutableState<Boolean>,
    activeParentId: MutableState<Long?>,
    showAddBookmarkDialog: MutableState<Boolean>
) {
    // The drawer is a fixed 320 dp wide and fills the screen height.
    ModalDrawerSheet(modifier = Modifier.fillMaxHeight().width(320.dp), drawerContainerColor = Color.White) {
        // The drawer's jump callback passes its argument straight to jumpTo, so it must be a
        // 0-based index, unlike the jump dialog, which subtracts one; invoke() draws the built
        // drawer content in this sheet.
        with(
            PdfViewerDrawerContent(
                adminList, bookmarkViewModel, scope, drawerState, onModeChange, bookId, isAdminMode, { pdfViewRef.value?.jumpTo(it, true) },
                bookmarkList, bookmarkToEdit, showEditDialog, bookmarkToDelete, showDeleteConfirmDialog,
                activeParentId, showAddBookmarkDialog
            )
        ) { invoke() }
    }
}
