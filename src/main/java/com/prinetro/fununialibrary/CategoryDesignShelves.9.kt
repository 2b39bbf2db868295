package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import kotlinx.coroutines.CoroutineScope
import java.io.File

// Magazine layout: a title row, a large first book and a vertical list of up to four
// books that follow it.
@Composable
private fun Design05Magazine(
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
    // An empty head still shows the title row, then stops before drawing the shelf.
    val hero = head.firstOrNull() ?: return
    // At most five books appear: the first as the large cell, then up to four in the list. With
    // fewer books the list is just shorter.
    val rest = head.drop(1).take(4)
    // The fixed 220 dp height minus 8 dp padding above and below leaves 204 dp, which the 190 dp
    // hero cover must fit in.
    Row(
        Modifier
            .fillMaxWidth()
            .height(220.dp)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.Top
    ) {
        PhoneCategoryBookCell(
            hero,
            dbLang,
            viewer,
            libraryDao,
            context,
            scope,
            refreshTrigger,
            onDownload,
            onOpenPdf,
            onOpenVolumes,
            onOpenNotes,
            onOpenPrintEditions,
            onAddToMyDocs,
            cellWidth = 130.dp,
            coverHeight = 190.dp,
            showDefaultBadge = false,
            titleMaxLines = 2
        )
        Spacer(Modifier.width(12.dp))
        // Weight gives the list whatever width is left after the 130 dp hero cell and the 12 dp
        // gap.
        Column(
            Modifier.weight(1f).fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            rest.forEach { b ->
                val onRowClick = remember(
                    scope, libraryDao, b, context, viewer, dbLang, onOpenVolumes, onOpenPdf, onDownload
                ) {
                    {
                        // The click passes only viewer and dbLang, not b, so every row in the list
                        // opens the same volumes screen.
                        onOpenVolumes(viewer, dbLang)
                    }
                }
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onRowClick),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        Modifier.size(8.dp).clip(CircleShape).background(Color(0xFF2E7D32))
                    )
                    Spacer(Modifier.width(8.dp))
                    // Weight keeps long titles and writers inside the row, cut to one line with an
                    // ellipsis, instead of pushing past the edge.
                    Column(Modifier.weight(1f)) {
                        AppText(
                            phoneBookTitle(b, dbLang),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        AppText(
                            phoneBookWriter(b, dbLang),
                            color = Color.Gray,
                            fontSize = 11.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }
    }
}
