package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import java.io.File
import kotlinx.coroutines.CoroutineScope

// Horizontal shelf design: a title row followed by a lazy row of books.
@Composable
private fun Design02Horizontal(
    title: String,
    head: List<PhoneCategoryBook>,
    showMore: Boolean,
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
    onOpenPrintEditions: (Int, String) -> Unit = { _, _ -> },
    onAddToMyDocs: (Book, String) -> Unit,
    onSeeMore: () -> Unit
) {
    // No container wraps these two, so the caller's layout must stack the title above the row.
    CategoryTitleRow(title = title, showMore = showMore, onSeeMore = onSeeMore)
    // Content padding insets the first and last books while scrolled books still reach the edges.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Keying by bookId keeps each item's remembered state with its book when head changes
        // order. Compose rejects duplicate keys, so every bookId in head must be unique.
        items(head, key = { it.bookId }) { book ->
            Design02HorizontalItem(
                book, dbLang, viewer, libraryDao, context, scope,
                refreshTrigger, onDownload, onOpenPdf, onOpenVolumes, onOpenNotes,
                onOpenPrintEditions, onAddToMyDocs
            )
        }
    }
}
