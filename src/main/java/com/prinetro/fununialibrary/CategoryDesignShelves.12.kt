package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import java.io.File
import kotlinx.coroutines.CoroutineScope

// Draws a title row above a horizontally scrolling strip of book cells with a bottom bar.
@Composable
private fun Design08ShelfBar(
    title: String,
    head: List<PhoneCategoryBook>,
    showMore: Boolean,
    dbLang: String?,
    viewer: String,
    libraryDao: LibraryDao?,
    context: Context,
    scope: CoroutineScope,
    refreshTrigger: Int,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onOpenVolumes: (String, String?) -> Unit,
    onOpenNotes: (Int, String?) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit = { _, _ -> },
    onAddToMyDocs: (Book, String?) -> Unit,
    onSeeMore: () -> Unit,
) {
    // The title sits outside the scrolling row, so it stays in place while the books scroll.
    CategoryTitleRow(title = title, showMore = showMore, onSeeMore = onSeeMore)
    // A Box is used so the shelf board can be layered at the bottom of the same area as the
    // scrolling row.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Bottom alignment sets every cell on the same baseline above the board, even if cells
        // differ in height. The scroll state is remembered, so the scroll position survives
        // recomposition.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(start = 8.dp, end = 8.dp, bottom = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Bottom
        ) {
            // An empty head list leaves only the title row and a bare shelf board.
            head.forEach { item ->
                PhoneCategoryBookCell(
                    item = item,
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
                    modifier = Modifier.width(70.dp),
                    coverWidth = 70.dp,
                    coverHeight = 100.dp,
                    showTitle = false,
                    titleMaxLines = 1
                )
            }
        }
        // Declared after the Row, so the board draws on top of it. The Row's 18dp bottom padding
        // ends the covers 4dp above this 14dp board, so the board never overlaps a cover.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(14.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(Color(0xFF8D6E63)) // brown shelf board
        )
    }
}
