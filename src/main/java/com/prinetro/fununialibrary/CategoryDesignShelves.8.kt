package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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

// Lays out a featured book followed by a horizontally scrolling row of the remaining books.
@Composable
private fun Design04Featured(
    title: String, head: List<PhoneCategoryBook>, showMore: Boolean,
    dbLang: String, viewer: String, libraryDao: LibraryDao, context: Context, scope: CoroutineScope, refreshTrigger: Int,
    onDownload: (Book) -> Unit, onOpenPdf: (File, String, Int) -> Unit, onOpenVolumes: (String, String) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit = { _, _ -> },
    onAddToMyDocs: (Book, String) -> Unit, onSeeMore: () -> Unit
) {
    CategoryTitleRow(title, showMore, onSeeMore)
    // The title row is drawn before this return, so an empty list still shows the title and the
    // see-more link, just with no books under it.
    val hero = head.firstOrNull() ?: return
    // With a single book, rest is empty and the scrolling row below is skipped entirely.
    val rest = head.drop(1)

    // كتاب مميّز كبير بخلفية بيضاء، ثم الباقي بأغلفة صغيرة في التمرير الأفقي.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(14.dp)).background(Color.White).padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Only the hero gets the larger 110×160 cover and withList = true; the scrolling cells
        // pass withList = false.
        PhoneCategoryBookCell(hero, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf,
            onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, coverW = 110.dp, coverH = 160.dp, withList = true,
            maxTitleLines = 2)
    }
    if (rest.isNotEmpty()) {
        Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Each cell is pinned to 72 dp, the same as its cover width, so titles wrap within the
            // cover instead of widening the cell.
            rest.forEach { b ->
                PhoneCategoryBookCell(b, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf,
                    onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, modifier = Modifier.width(72.dp), coverW = 72.dp, coverH = 104.dp,
                    withList = false, maxTitleLines = 2)
            }
        }
    }
}
