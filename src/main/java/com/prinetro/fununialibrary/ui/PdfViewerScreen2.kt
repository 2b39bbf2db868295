package com.prinetro.fununialibrary.ui

import android.content.Context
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

@Composable
fun PdfViewerScreen2(file: File, bookId: Int, bookTitle: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    val bookPrefs = remember { context.getSharedPreferences("book_mode_prefs", Context.MODE_PRIVATE) }
    var isAdminMode by remember { mutableStateOf(bookPrefs.getBoolean("mode_$bookId", false)) }

    val db = remember { BookmarkDatabase.getDatabase(context) }
    val historyDao = remember { db.historyDao() }
    val bookmarkDao = db.bookmarkDao()

    // Bookmarks are looked up by file name, not bookId, and the list is empty until the first
    // emission.
    val unifiedList by bookmarkDao.getBookmarksByBook(file.name)
        .collectAsState(initial = emptyList())

    var refreshCounter by remember { mutableStateOf(0) }
    val adminBookmarks =
        rememberAdminBookmarks(fileName = file.name, isAdminMode = isAdminMode, refreshTrigger = refreshCounter)

    // Starts as null until the query emits, so the effect below waits for a real record.
    val historyRecord by historyDao.getHistoryByBookId(bookId).collectAsState(initial = null)

    // --- States ---
    var showJumpDialog by remember { mutableStateOf(false) }
    var showAddBookmarkDialog by remember { mutableStateOf(false) }
    var showEditDialog by remember { mutableStateOf(false) }
    var showDeleteConfirmDialog by remember { mutableStateOf(false) }
    var showDownloadDialog by remember { mutableStateOf<JSONObject?>(null) }
    var bookmarkToEdit by remember { mutableStateOf<BookmarkEntity?>(null) }
    var bookmarkToDelete by remember { mutableStateOf<BookmarkEntity?>(null) }
    var activeParentId by remember { mutableStateOf(0L) }
    val viewModel: BookmarkViewModel = androidx.lifecycle.viewmodel.compose.viewModel()

    var totalPages by remember { mutableStateOf(0) }
    var currentPage by remember { mutableStateOf(1) }

    // শুধুমাত্র ভিউয়ার রেফারেন্স সংরক্ষণের জন্য
    val pdfViewRef = remember { mutableStateOf<PDFView?>(null) }

    // ইনিশিয়াল জাম্পের ফ্ল্যাগ
    var hasInitialScrollDone by remember { mutableStateOf(false) }

    val syncPrefs = remember { context.getSharedPreferences("sync_prefs", Context.MODE_PRIVATE) }
    var isDownloading by remember { mutableStateOf(false) }
    var downloadProgress by remember { mutableStateOf(0f) }

    val drawerState = rememberDrawerState(DrawerValue.Closed)

    // Keyed so the lambda keeps one identity across recompositions and is rebuilt only when the
    // book or its prefs change.
    val onModeChange = remember(bookPrefs, bookId, scope, syncPrefs) {
        { newMode: Boolean ->
            isAdminMode = newMode
            // Saved per book under the same key read at startup, so the mode survives reopening
            // this book.
            bookPrefs.edit().putBoolean("mode_$bookId", newMode).apply()
            // Only switching into admin mode starts the sync, off the main thread; switching back
            // only saves the flag.
            if (newMode) scope.launch(Dispatchers.IO) { syncModeDownloads(syncPrefs) { showDownloadDialog = it } }
        }
    }

    // ✅ ইতিহাস থেকে পেজ নম্বর পেলে ভিউয়ারকে jumpTo করার লজিক
    LaunchedEffect(historyRecord) {
        val record = historyRecord
        // lastPage is 1-based and jumpTo takes a 0-based index, so a saved page 5 opens at index
        // 4. Page 1 needs no jump, and the flag makes this run once, so later history emissions do
        // not pull the reader back.
        if (!hasInitialScrollDone && record != null && record.lastPage > 1) {
            pdfViewRef.value?.jumpTo(record.lastPage - 1, true)
            hasInitialScrollDone = true
        }
    }

    // Forces left-to-right so the drawer and the viewer do not mirror under a right-to-left
    // locale.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // Swipe gestures are off, so touches reach the viewer and the drawer opens only through
        // drawerState.
        ModalNavigationDrawer(
            drawerContent = {
                PdfViewerScreen2Drawer(adminBookmarks,
                    viewModel,
                    scope,
                    drawerState,
                    onModeChange,
                    bookId,
                    isAdminMode,
                    pdfViewRef,
                    unifiedList,
                    { bookmarkToEdit = it },
                    { showEditDialog = it },
                    { bookmarkToDelete = it },
                    { showDeleteConfirmDialog = it },
                    { activeParentId = it },
                    { showAddBookmarkDialog = it })
            },
            drawerState = drawerState,
            gesturesEnabled = false
        ) {
            PdfViewerScreen2Content(bookTitle,
                onBack,
                scope,
                drawerState,
                isAdminMode,
                { activeParentId = it },
                { showAddBookmarkDialog = it },
                { showJumpDialog = it },
                file,
                historyDao,
                bookId,
                pdfViewRef,
                totalPages,
                { totalPages = it },
                currentPage,
                { currentPage = it })
        }
    }
}
