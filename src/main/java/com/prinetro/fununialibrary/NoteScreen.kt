/*
 * Shows the child books of one parent book in a screen with a back button. The DAO query for
 * parentBookId is collected as state, filtered by allowedFor(viewer), and then drives one of three
 * states: loading, an empty message, or a SearchStyleBookList that gets every callback unchanged.
 * The readyToShow flag decides between loading and content, and it resets whenever the parent id
 * changes.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import java.io.File

// A CircularProgressIndicator is shown while loading.
@Composable
fun NoteScreen(
    parentBookId: Int,
    parentBookName: String,
    libraryDao: LibraryDao,
    onBack: () -> Unit,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    dbLang: String,
    refreshTrigger: Int = 0,
    onGroupClick: (String, String) -> Unit = { _, _ -> },
    onOpenNotes: (Int, String) -> Unit = { _, _ -> },
    onOpenPrintEditions: (Int, String) -> Unit = { _, _ -> },
    onAddToMyDocs: ((Book, String) -> Unit)? = null,
    onOpenDetail: ((Book) -> Unit)? = null
) {
    // The same viewer both shapes the DAO query and filters its results in the lines below.
    val viewer = rememberLibraryViewer()
    // The value is null until the query's first emission for the current parent.
    val unsorted by key(parentBookId) {
        // Wrapping the collection in key(parentBookId) throws away the old collected state when
        // the parent changes, so the new parent starts from null instead of briefly showing the
        // previous parent's books.
        libraryDao.getBooksByParentId(parentBookId, viewer).collectAsState(initial = null as List<Book>?)
    }
    // Recomputed only when the list or the viewer changes; a null list becomes empty via orEmpty.
    val items = remember(unsorted, viewer) {
        unsorted.orEmpty().filter { it.allowedFor(viewer) }
    }

    // Keyed on parentBookId, so switching parents sets the flag back to false and the spinner
    // shows again.
    var readyToShow by remember(parentBookId) { mutableStateOf(false) }
    // Runs again for every new value of unsorted; the flag turns true only once the query has
    // emitted its first list.
    LaunchedEffect(unsorted, parentBookId) {
        // The flag is never set back to false, so later emissions for the same parent update the
        // list without showing the spinner again.
        if (unsorted != null) readyToShow = true
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(parentBookName) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF2E7D32))
            )
        },
        containerColor = Color(0xFFF5F5F5)
    ) { p ->
        Box(Modifier.padding(p).fillMaxSize()) {
            // The loading check must come first: while unsorted is null, items is empty and would
            // otherwise show the empty message. For example, on the first frame unsorted is null
            // and the spinner shows; after an emission of an empty list, the message shows.
            when {
                !readyToShow -> {
                    CircularProgressIndicator(Modifier.align(Alignment.Center), color = Color(0xFF2E7D32))
                }
                // This also covers a non-empty query result where allowedFor rejects every book.
                items.isEmpty() -> {
                    AppText(
                        stringResource(R.string.note_screen_empty),
                        Modifier.align(Alignment.Center),
                        color = Color.Gray
                    )
                }
                else -> {
                    SearchStyleBookList(items, libraryDao, dbLang, onDownload, onOpenPdf, onGroupClick, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, onOpenDetail, refreshTrigger)
                }
            }
        }
    }
}
