package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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

/**
 * Shows the given books as a dark two-column shelf. With an empty list, only the title row is
 * drawn.
 */
@Composable
private fun Design09Dark(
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
    onSeeMore:            () -> Unit,
) {
    // Modifier order matters here: the top 24dp padding comes before the background, so that gap
    // stays outside the dark fill, while the bottom 16dp is added after it and shows as dark
    // space.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp)
            .background(Color(0xFF1C1C1E))
            .padding(bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CategoryTitleRow(title, showMore, onSeeMore, dark = true)
        // chunked(2) turns five books into rows of 2, 2 and 1, and the last row gets the
        // half-width spacer.
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Two books per row
            head.chunked(2).forEach { row ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each cell has weight 1 next to 10dp spacing, so two cells split the row
                    // width evenly. Clip comes before background so the fill gets rounded corners,
                    // and the 8dp padding follows so it sits inside the card.
                    row.forEach { item ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(10.dp))
                                .background(Color(0xFF2C2C2E))
                                .padding(8.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // The small cover and hidden details are set to fit a half-width cell.
                            PhoneCategoryBookCell(
                                tb = item,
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
                                coverWidth = 48.dp,
                                coverHeight = 68.dp,
                                showDetails = false,
                                titleMaxLines = 2,
                                dark = true,
                            )
                        }
                    }
                    // Keep a lone book at half width
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}
