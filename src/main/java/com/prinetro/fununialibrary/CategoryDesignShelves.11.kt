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

// Title row followed by a horizontal row of book cards.
@Composable
private fun Design07Carousel(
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
    onSeeMore: () -> Unit,
    onOpenDetail: ((Book) -> Unit)? = null
) {
    // The title row is always drawn, even when head is empty and the row below shows nothing.
    CategoryTitleRow(
        title = title,
        showMore = showMore,
        onSeeMore = onSeeMore
    )
    // Content padding, unlike a plain modifier padding, lets cards scroll under the 16dp edge
    // inset while the first and last card still start inset.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // Keys tie each card's remembered state to its book rather than its position, so state
        // survives reordering. Compose requires keys to be unique, so a duplicate bookId in head
        // throws.
        items(head, key = { it.bookId }) { book ->
            Design07CarouselBookCard(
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
                onOpenDetail = onOpenDetail
            )
        }
    }
}
