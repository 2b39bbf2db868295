/*
 * Lays out a tree node's books for phones as a column of rows holding two cells each.
 * ShariahNodeColumn pairs node.books, builds each PhoneCategoryBook from its link and the Book
 * found in booksById, and passes each pair to PhoneCategoryBookRow. That row forwards every
 * setting and callback unchanged to one PhoneCategoryBookCell per book.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Reads booksById.value during composition, so replacing the map recomposes the rows. A link whose
 * id is missing from the map reaches treeLinkBook with null.
 */
@Composable
fun ShariahNodeColumn(
    node: ShariahNode,
    dbLang: String,
    viewer: String,
    libraryDao: LibraryDao,
    context: Context,
    scope: CoroutineScope,
    refreshTrigger: Int,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onOpenVolumes: (String, String) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit,
    onAddToMyDocs: (Book, String) -> Unit,
    booksById: MutableState<Map<Int, Book>>
) {
    Column(modifier = Modifier.padding(vertical = 6.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // chunked(2) keeps the order and leaves a single-book last row when the count is odd: five
        // books give rows of 2, 2 and 1. An empty node draws no rows.
        val phoneRows = node.books.chunked(2)
        phoneRows.forEach { rowLinks ->
            val rowBooks = rowLinks.map { link ->
                treeLinkBook(link, booksById.value[link.bookId])
            }
            PhoneCategoryBookRow(
                rowBooks = rowBooks,
                dbLang = dbLang,
                viewer = viewer,
                libraryDao = libraryDao,
                context = context,
                scope = scope,
                refreshTrigger = refreshTrigger,
                onDownload = onDownload,
                onOpenPdf = onOpenPdf,
                onOpenVolumes = onOpenVolumes,
                onOpenNotes = onOpenNotes,
                onOpenPrintEditions = onOpenPrintEditions,
                onAddToMyDocs = onAddToMyDocs
            )
        }
    }
}

/** One row of a node's books: up to two book cells side by side; a lone book keeps half the width. */
@Composable
fun PhoneCategoryBookRow(
    rowBooks: List<PhoneCategoryBook>,
    dbLang: String,
    viewer: String,
    libraryDao: LibraryDao,
    context: Context,
    scope: CoroutineScope,
    refreshTrigger: Int,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onOpenVolumes: (String, String) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit,
    onAddToMyDocs: (Book, String) -> Unit
) {
    // The 8dp spacing also applies between a cell and the trailing spacer, so a lone cell lines up
    // with the left cell of a full row.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Weight 1 on each cell splits the row width evenly after the 8dp gaps.
        rowBooks.forEach { book ->
            PhoneCategoryBookCell(
                book = book,
                dbLang = dbLang,
                viewer = viewer,
                libraryDao = libraryDao,
                context = context,
                scope = scope,
                refreshTrigger = refreshTrigger,
                onDownload = onDownload,
                onOpenPdf = onOpenPdf,
                onOpenVolumes = onOpenVolumes,
                onOpenNotes = onOpenNotes,
                onOpenPrintEditions = onOpenPrintEditions,
                onAddToMyDocs = onAddToMyDocs,
                modifier = Modifier.weight(1f)
            )
        }
        // With one book, 2 - 1 = 1 spacer of weight 1 holds the empty half; with two books, repeat
        // runs zero times.
        repeat(2 - rowBooks.size) { Spacer(Modifier.weight(1f)) }
    }
}
