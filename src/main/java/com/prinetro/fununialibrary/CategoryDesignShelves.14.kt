package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import java.io.File
import kotlinx.coroutines.CoroutineScope

// Banner with title and book count, a horizontally scrolled chip row and the books in rows of two.
@Composable
private fun Design10Banner(
    title: String,
    head: List<PhoneCategoryBook>,
    showMore: Boolean,
    totalBooks: Int,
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
    Spacer(Modifier.height(24.dp))
    // গ্রেডিয়েন্ট ব্যানার: শিরোনাম, মোট বইয়ের সংখ্যা ও "আরো দেখুন"।
    Box(
        modifier = Modifier.fillMaxWidth().height(110.dp).background(
            Brush.horizontalGradient(listOf(Color(0xFF1B5E20), Color(0xFF43A047)))
        ).padding(16.dp),
        contentAlignment = Alignment.BottomStart
    ) {
        Column {
            // The title is limited to one line with an ellipsis so it fits the fixed 110dp banner
            // height.
            AppText(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
            // The count comes from totalBooks as passed in and does not depend on how many books
            // are in head.
            AppText("${totalBooks}টি বই", color = Color.White.copy(alpha = 0.85f), fontSize = 13.sp)
        }
        if (showMore) {
            // The click handler is applied before padding, so the 4dp padding is part of the touch
            // area.
            AppText("আরো দেখুন", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Medium,
                modifier = Modifier.align(Alignment.TopEnd).clickable(onClick = onSeeMore).padding(4.dp))
        }
    }
    // ব্যানারের নিচে সাব-শেলফ ফিল্টার-ট্যাব ("সব/নতুন/জনপ্রিয়/সংক্ষিপ্ত")।
    // এগুলো শুধু দেখনগত ট্যাব — "সব"-ই active ভিউ, বাকি ট্যাবগুলোর কোনো সত্যিকার ফিল্টারিং ফাংশন নেই।
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        listOf("সব", "নতুন", "জনপ্রিয়", "সংক্ষিপ্ত").forEachIndexed { index, label ->
            val selected = index == 0
            // The chip is clipped before its background so the fill follows the rounded shape.
            // Padding comes last so it sits inside the border.
            AppText(
                label,
                color = if (selected) Color.White else Color(0xFF2E7D32),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(if (selected) Color(0xFF2E7D32) else Color(0xFFE8F5E9))
                    .border(1.dp, Color(0xFF2E7D32), RoundedCornerShape(20.dp))
                    .padding(horizontal = 12.dp, vertical = 6.dp)
            )
        }
    }
    // Books are laid out two per row in the order of head. An empty head draws no rows, but the
    // banner and tabs still show.
    head.chunked(2).forEach { rowItems ->
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each cell has weight 1f, so two cells split the row width evenly after the 12dp gap.
            rowItems.forEach { book ->
                PhoneCategoryBookCell(
                    book = book,
                    dbLang = dbLang,
                    viewer = viewer,
                    libraryDao = libraryDao,
                    context = context,
                    scope = scope,
                    refreshTrigger = refreshTrigger,
                    modifier = Modifier.weight(1f),
                    imgHeight = 140.dp,
                    cardHeight = 200.dp,
                    showAuthor = false,
                    titleMaxLines = 2,
                    onDownload = onDownload,
                    onOpenPdf = onOpenPdf,
                    onOpenVolumes = onOpenVolumes,
                    onOpenNotes = onOpenNotes,
                    onOpenPrintEditions = onOpenPrintEditions,
                    onAddToMyDocs = onAddToMyDocs
                )
            }
            // An odd count leaves one cell in the last row. This spacer takes the empty half so
            // that cell stays the same width as the others. For example, 5 books give rows of 2, 2
            // and 1.
            if (rowItems.size == 1) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}
