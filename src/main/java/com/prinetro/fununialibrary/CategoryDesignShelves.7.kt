package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import kotlinx.coroutines.CoroutineScope
import java.io.File

// Title row followed by rows of up to three category book cells; short rows are padded
// with empty weighted spacers so every cell keeps the same width.
@Composable
private fun Design03Grid(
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
    CategoryTitleRow(title, showMore, onSeeMore, dark = false)
    Column(
        Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        // chunked(3) leaves only the final row short. Seven books give rows of 3, 3 and 1. An
        // empty list gives no rows, so only the title row shows.
        head.chunked(3).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                row.forEach { book ->
                    PhoneCategoryBookCell(
                        book = book, dbLang = dbLang, viewer = viewer, libraryDao = libraryDao,
                        context = context, scope = scope, refreshTrigger = refreshTrigger,
                        onDownload = onDownload, onOpenPdf = onOpenPdf,
                        onOpenVolumes = onOpenVolumes,
                        onOpenNotes = onOpenNotes, onOpenPrintEditions = onOpenPrintEditions,
                        onAddToMyDocs = onAddToMyDocs, modifier = Modifier.weight(1f),
                        coverW = 96.dp, coverH = 140.dp,
                        compactAction = false, titleLines = 2
                    )
                }
                // The spacers also get the 10dp gaps, so a short row has the same weights and gaps
                // as a full row. A one-book row adds two spacers.
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
            // This spacer follows every row, including the last, so the grid always ends with a
            // 12dp gap.
            Spacer(Modifier.height(12.dp))
        }
    }
}
