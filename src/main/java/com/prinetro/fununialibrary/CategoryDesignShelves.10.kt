package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import java.io.File
import kotlinx.coroutines.CoroutineScope

/* Compact layout: one book per row, each on its own white card */
@Composable
private fun Design06Compact(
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
    CategoryTitleRow(title, showMore, onSeeMore)
    // Each card adds 2 dp above and below, so neighbouring cards sit 4 dp apart and the first and
    // last sit 6 dp from the column edge.
    Column(Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) {
        // Every entry of head is composed at once, with no lazy list or cap here, so the caller
        // decides how many books appear; an empty head leaves only the title row.
        head.forEach { book ->
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp),
                shape = RoundedCornerShape(8.dp),
                color = Color.White
            ) {
                Row(
                    Modifier.padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Count stays 1 because each card holds exactly one cell, which fills the card
                    // width.
                    PhoneCategoryBookCell(
                        book = book, dbLang = dbLang, viewer = viewer, libraryDao = libraryDao,
                        context = context, scope = scope, refreshTrigger = refreshTrigger,
                        onDownload = onDownload, onOpenPdf = onOpenPdf,
                        onOpenVolumes = onOpenVolumes, onOpenNotes = onOpenNotes,
                        onOpenPrintEditions = onOpenPrintEditions, onAddToMyDocs = onAddToMyDocs,
                        modifier = Modifier.fillMaxWidth(),
                        minWidth = 40.dp, minHeight = 56.dp,
                        enabled = true,
                        count = 1
                    )
                }
            }
        }
    }
}
