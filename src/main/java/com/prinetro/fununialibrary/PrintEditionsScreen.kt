/*
 * Shows every edition that shares one print key and hands the ones the current viewer may see to a
 * shared book list. PrintEditionsScreen collects the DAO's editions for printKey, filters them
 * with allowedFor, and shows a spinner, an empty message or the list. SearchStyleBookList reads
 * the list-size preference, builds each book's category names in dbLang, and draws every book
 * through SearchBookItem, which wraps BookCard. A deletion in any card bumps one counter owned by
 * the list, which changes the refresh value of every card, and sets that book's download status to
 * 0 on the IO dispatcher.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The opt-in is needed because TopAppBar is an experimental Material3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrintEditionsScreen(
    printKey: Int,
    bookName: String,
    libraryDao: LibraryDao,
    onBack: () -> Unit,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    dbLang: String,
    onGroupClick: (String, String) -> Unit = { _, _ -> },
    onOpenNotes: (Int, String) -> Unit = { _, _ -> },
    onOpenPrintEditions: (Int, String) -> Unit = { _, _ -> },
    onAddToMyDocs: ((Book, String) -> Unit)? = null,
    onOpenDetail: ((Book) -> Unit)? = null
) {
    // The same viewer feeds both the DAO query and the allowedFor filter, and it is also a key of
    // the remember below, so a new viewer is filtered again.
    val viewer = rememberLibraryViewer()
    // The initial null makes the first composition show the spinner until the DAO emits.
    val rawList by libraryDao.getBooksByPrintKey(printKey, viewer).collectAsState<List<Book>, List<Book>?>(initial = null)

    // Keep only the editions the current viewer may see.
    val list = remember(rawList, viewer) {
        // While loading, orEmpty turns the null into an empty list, so list is also empty before
        // the first emission.
        rawList.orEmpty().filter { book -> book.allowedFor(viewer) }
    }
    // This is true only before the query first emits. The empty message below appears when the
    // query returns no editions or none pass allowedFor.
    val isLoading = rawList == null

    Scaffold(
        topBar = {
            TopAppBar(
                title = { AppText(bookName) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF2E7D32))
            )
        },
        containerColor = Color(0xFFF5F5F5)
    ) { paddingValues ->
        Box(Modifier.padding(paddingValues).fillMaxSize()) {
            // This check must come before list.isEmpty(), because list is empty while loading and
            // the empty message would otherwise show before the query has answered.
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = Color(0xFF2E7D32))
            } else if (list.isEmpty()) {
                AppText(
                    stringResource(R.string.print_editions_empty),
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.Gray
                )
            } else {
                // refreshTrigger keeps its default of 0 here, so cards refresh only through
                // deletions made inside the list.
                SearchStyleBookList(
                    books = list,
                    libraryDao = libraryDao,
                    dbLang = dbLang,
                    onDownload = onDownload,
                    onOpenPdf = onOpenPdf,
                    onGroupClick = onGroupClick,
                    onOpenNotes = onOpenNotes,
                    onOpenPrintEditions = onOpenPrintEditions,
                    onAddToMyDocs = onAddToMyDocs,
                    onOpenDetail = onOpenDetail
                )
            }
        }
    }
}

/**
 * Draws books as cards in a lazy column, each with its comma-joined category names; the caller's
 * refreshTrigger is added to a counter the list owns.
 */
@Composable
fun SearchStyleBookList(
    books: List<Book>,
    libraryDao: LibraryDao,
    dbLang: String,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onGroupClick: (String, String) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit,
    onAddToMyDocs: ((Book, String) -> Unit)? = null,
    onOpenDetail: ((Book) -> Unit)? = null,
    refreshTrigger: Int = 0
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // One counter serves all rows, so a delete in any row changes the refresh value passed to
    // every card.
    var refreshCounter by remember { mutableIntStateOf(0) }
    val prefs = ctx.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
    // The preference is read on each recomposition and not observed. Only the exact value "large"
    // picks the large layout, with 16dp horizontal and 8dp vertical padding; a missing key or any
    // other value gives 12dp on all sides.
    val useLargeBg = prefs.getString("search_list_type", "small") == "large"

    // Pre-compute categories once
    val allAppCats by libraryDao.getAppBookCategories().collectAsState(initial = emptyList())
    val allAppCatMaps by libraryDao.getAllAppCategoryMaps().collectAsState(initial = emptyList())
    // The map is rebuilt whenever either flow emits or dbLang changes.
    val catNamesMap = remember(allAppCats, allAppCatMaps, dbLang) {
        val categoryMapById = allAppCats.associateBy { it.categoryId }
        // Book ids with no category map get no entry, so their lookup is null and becomes ""
        // through orEmpty. Maps whose categoryId has no matching category are dropped. Names that
        // are still blank after the Bengali fallback are dropped, and any language other than ar
        // or en uses name_bn only. For example, with dbLang "en", book 7 is mapped to categories 1
        // and 2. Category 1 has name_en "History", and category 2 has both names blank. The result
        // for book 7 is "History".
        allAppCatMaps.groupBy { it.bookId }.mapValues { (_, maps) ->
            maps.mapNotNull { m ->
                categoryMapById[m.categoryId]?.let { cat ->
                    when (dbLang) {
                        "ar" -> cat.name_ar.ifBlank { cat.name_bn }
                        "en" -> cat.name_en.ifBlank { cat.name_bn }
                        else -> cat.name_bn
                    }.ifBlank { null }
                }
            }.joinToString(", ")
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = if (useLargeBg) PaddingValues(horizontal = 16.dp, vertical = 8.dp) else PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // bookId must be unique within books, since LazyColumn rejects duplicate keys; keying also
        // keeps each card's state with its book when the list changes.
        items(books, key = { it.bookId }) { book ->
            SearchBookItem(
                book = book,
                categoryNames = catNamesMap[book.bookId],
                largeList = useLargeBg,
                refreshTrigger = refreshTrigger,
                refreshTick = refreshCounter,
                onRefresh = { refreshCounter++ },
                libraryDao = libraryDao,
                scope = scope,
                dbLang = dbLang,
                onDownload = onDownload,
                onOpenPdf = onOpenPdf,
                onGroupClick = onGroupClick,
                onOpenNotes = onOpenNotes,
                onOpenPrintEditions = onOpenPrintEditions,
                onAddToMyDocs = onAddToMyDocs,
                onOpenDetail = onOpenDetail
            )
        }
    }
}

// One book of a search-style list, shown as a book card; deleting its file clears its download mark.
@Composable
private fun SearchBookItem(
    book: Book,
    categoryNames: String?,
    largeList: Boolean,
    refreshTrigger: Int,
    refreshTick: Int,
    onRefresh: () -> Unit,
    libraryDao: LibraryDao,
    scope: CoroutineScope,
    dbLang: String,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onGroupClick: (String, String) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit,
    onAddToMyDocs: ((Book, String) -> Unit)?,
    onOpenDetail: ((Book) -> Unit)?,
) {
    // For example, a trigger of 0 and a tick of 2 give 2; after a delete, the tick becomes 3 and
    // BookCard sees 3. onDeleted bumps the counter first, so cards refresh at once. The database
    // write then runs later on the IO dispatcher, in the list's scope.
    BookCard(
        book = book,
        onStartDownload = onDownload,
        onDeleted = {
            onRefresh()
            scope.launch(Dispatchers.IO) { libraryDao.updateDownloadStatus(book.bookId, 0) }
        },
        onOpenPdf = onOpenPdf,
        onOpenVolumes = onGroupClick,
        onOpenNotes = onOpenNotes,
        refreshTrigger = refreshTrigger + refreshTick,
        searchQuery = "",
        dbLang = dbLang,
        largeList = largeList,
        categoryName = categoryNames.orEmpty(),
        onAddToMyDocs = onAddToMyDocs,
        onOpenDetail = onOpenDetail,
        onOpenPrintEditions = onOpenPrintEditions,
    )
}
