/*
 * Shows the volumes of one group as a scrollable list of book cards. VolumeListScreen collects the
 * group's volumes and the app's category tables from DAO Flows. It keeps only volumes with a
 * positive serial number that are allowed for the current viewer, sorts them by serial, and builds
 * each book's category names in the chosen database language. Each row goes through VolumeListItem
 * to BookCard, which gets the screen's callbacks plus a handler that resets the book's download
 * status on an IO coroutine when its file is deleted.
 */
package com.prinetro.fununialibrary

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import java.io.File
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.ui.graphics.vector.ImageVector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VolumeListScreen(
    groupKey: String,
    groupName: String,
    authorDao: AuthorDao,
    libraryDao: LibraryDao,
    prefs: SharedPreferences,
    refreshTrigger: Int,
    onBack: () -> Unit,
    onDownload: (Book) -> Unit,
    onPdfOpen: (File, String, Int) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit = { _, _ -> },
    onOpenDetail: ((Book) -> Unit)? = null
) {
    val scope = rememberCoroutineScope()
    // Remembered with no keys, so the preference is read once per entry into composition and a
    // later change is not seen until the screen is recomposed from scratch; both a missing value
    // and a null fall back to "bn".
    val selectedDbLang = remember { prefs.getString("db_lang", "bn") ?: "bn" }

    // ── Viewer access ──────────────────────────────────────────
    val viewer = rememberLibraryViewer()
    // Starts as an empty list until the Flow first emits, which is what lets the empty branch
    // below tell loading apart from a filtered-out list.
    val rawVolumes by authorDao.getVolumesByGroupKey(groupKey)
        .collectAsState(initial = emptyList())
    // null/0 সিরিয়াল বাদ দাও, তারপর access check
    val volumes = remember(rawVolumes, viewer) {
        // Recomputed only when rawVolumes or viewer changes; since null and non-positive serials
        // are already removed, the sort orders purely by positive serial number.
        rawVolumes
            .filter { (it.serialNo ?: 0) > 0 }
            .filter { it.allowedFor(viewer) }
            .sortedBy { it.serialNo }
    }
    // Any value other than "large", including a missing preference, selects the small layout.
    val largeList = prefs.getString("search_list_type", "small") == "large"
    // ── Category names for volume items ───────────────────────────────────
    val appCategories by libraryDao.getAppBookCategories()
        .collectAsState(initial = emptyList())
    val appMaps by libraryDao.getAllAppCategoryMaps()
        .collectAsState(initial = emptyList())
    // Maps bookId to a comma-joined name list. For example, with language "en", a book mapped to
    // categories 3 and 5, where 3 has a blank English name, gets category 3's Bengali name
    // followed by 5's English name. A category whose fallback name is also blank is dropped, as is
    // any map row whose categoryId has no matching category. Books with no map rows are absent
    // from the result.
    val appCatNamesByBook = remember(appCategories, appMaps) {
        val catById = appCategories.associateBy { it.categoryId }
        appMaps.groupBy { it.bookId }
            .mapValues { (_, maps) ->
                maps.mapNotNull { m ->
                    catById[m.categoryId]?.let { c ->
                        when (selectedDbLang) {
                            "ar" -> c.name_ar; "en" -> c.name_en; else -> c.name_bn
                        }.ifBlank { c.name_bn }.takeIf { it.isNotBlank() }
                    }
                }.joinToString(", ")
            }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { AppText(groupName, color = Color.White, fontSize = 16.sp, maxLines = 2) },
                navigationIcon = { AppIconButton({ onBack() }, "ফিরে যান", Icons.Default.ArrowBack, Modifier, Color.White) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF2E7D32))
            )
        },
        containerColor = Color(0xFFF5F5F5)
    ) { padding ->
        if (volumes.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                // An empty raw list shows the spinner, while a non-empty raw list that filtering
                // emptied shows a fixed grey message instead.
                if (rawVolumes.isEmpty()) {
                    CircularProgressIndicator(color = Color(0xFF2E7D32))
                } else {
                    AppText("\u0995\u09cb\u09a8\u09cb \u0996\u09a3\u09cd\u09a1 \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df\u09a8\u09bf", color = Color.Gray)
                }
            }
        } else {
            // Large lists get horizontal padding, while small lists get only top and bottom
            // padding.
            LazyColumn(
                modifier       = Modifier.padding(padding).fillMaxSize(),
                contentPadding = if (largeList) PaddingValues(horizontal = 16.dp, vertical = 8.dp)
                                 else PaddingValues(top = 8.dp, bottom = 16.dp)
            ) {
                // Keying by bookId keeps each row's state attached to its book when the list
                // changes, so bookIds must be unique within the list.
                items(volumes.size, key = { volumes[it].bookId }) { index ->
                    VolumeListItem(
                        index            = index,
                        volumes          = volumes,
                        appCatNamesByBook = appCatNamesByBook,
                        onDownload       = onDownload,
                        scope            = scope,
                        libraryDao       = libraryDao,
                        onPdfOpen        = onPdfOpen,
                        groupName        = groupName,
                        onOpenNotes      = onOpenNotes,
                        refreshTrigger   = refreshTrigger,
                        selectedDbLang   = selectedDbLang,
                        onOpenDetail     = onOpenDetail,
                        largeList        = largeList,
                        onOpenPrintEditions = onOpenPrintEditions
                    )
                }
            }
        }
    }
}

/** An icon button: [onClick], the icon's [description] for accessibility and its tint. */
@Composable
fun AppIconButton(onClick: () -> Unit, description: String, icon: ImageVector, modifier: Modifier, tint: Color) {
    IconButton(onClick = onClick, modifier = modifier) {
        Icon(icon, contentDescription = description, tint = tint)
    }
}

// One volume of the group, shown as a book card; deleting its file clears its download mark.
@Composable
private fun VolumeListItem(
    index: Int,
    volumes: List<Book>,
    appCatNamesByBook: Map<Int, String>,
    onDownload: (Book) -> Unit,
    scope: CoroutineScope,
    libraryDao: LibraryDao,
    onPdfOpen: (File, String, Int) -> Unit,
    groupName: String,
    onOpenNotes: (Int, String) -> Unit,
    refreshTrigger: Int,
    selectedDbLang: String,
    onOpenDetail: ((Book) -> Unit)?,
    largeList: Boolean,
    onOpenPrintEditions: (Int, String) -> Unit,
) {
    // The index always comes from items(volumes.size), so it is within range of the same list.
    val book = volumes[index]
    // onOpenVolumes is a no-op and searchQuery is empty here. categoryName falls back to the group
    // name when the book has no entry or its names join to a blank string. The status write runs
    // on Dispatchers.IO in the screen's scope, so it is cancelled if the screen leaves composition
    // first.
    BookCard(
        book = book,
        onStartDownload = onDownload,
        onDeleted = { scope.launch(Dispatchers.IO) { libraryDao.updateDownloadStatus(book.bookId, 0) } },
        onOpenPdf = onPdfOpen,
        onOpenVolumes = { _, _ -> },
        onOpenNotes = onOpenNotes,
        refreshTrigger = refreshTrigger,
        searchQuery = "",
        dbLang = selectedDbLang,
        largeList = largeList,
        categoryName = appCatNamesByBook[book.bookId].orEmpty().ifBlank { groupName },
        onOpenDetail = onOpenDetail,
        onOpenPrintEditions = onOpenPrintEditions,
    )
}
