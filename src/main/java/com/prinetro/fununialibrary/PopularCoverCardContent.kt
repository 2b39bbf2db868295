/*
 * Lays out one popular-book card as a vertical stack: a centred cover with a round icon button at
 * its right edge, then a one-line title and author, then a tinted panel showing the download
 * count. The class holds the book and its pre-built strings. It exposes a single composable,
 * Content. Content is declared on ColumnScope, so it can only be called from inside a Column. The
 * button hands the book to onOpenDetail.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.data.Book

/**
 * bookName and writerLabel are shown as given and are not read from book here. refreshTrigger is
 * only passed through to BookCoverImage.
 */
private class PopularCoverCardContent(
    private val book: Book,
    private val hasVolumes: Boolean,
    private val refreshTrigger: Int,
    private val onOpenDetail: ((Book) -> Unit)?,
    private val bookName: String,
    private val writerLabel: String,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The Box fills the card width, so Center puts the cover in the middle of the row
            // while CenterEnd pins the button to the right padding edge. Both are centred
            // vertically, so the 36dp button sits halfway down the 108dp cover.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 12.dp, end = 12.dp, top = 12.dp),
                contentAlignment = Alignment.TopStart
            ) {
                BookCoverImage(
                    coverUrl = book.book_image_link,
                    hasVolumes = hasVolumes,
                    volumeThumbnail = true,
                    refreshTrigger = refreshTrigger,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .width(74.dp)
                        .height(108.dp),
                    shape = RoundedCornerShape(8.dp),
                    contentScale = ContentScale.Crop
                )
                // When onOpenDetail is null the button is still drawn and clickable, but a tap
                // does nothing.
                IconButton(
                    onClick = { onOpenDetail?.invoke(book) },
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .size(36.dp)
                        .background(Color.White, CircleShape)
                ) {
                    Icon(
                        imageVector = Icons.Outlined.FavoriteBorder,
                        contentDescription = stringResource(R.string.hr_53),
                        tint = Ink3,
                        modifier = Modifier.size(18.dp)
                    )
                }
            }

            Column(
                modifier = Modifier.padding(start = 12.dp, end = 12.dp, top = 10.dp)
            ) {
                // A single line with an ellipsis keeps every card the same height however long the
                // title is.
                SmartText(
                    text = bookName,
                    fontSize = 14f,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    lineHeightMultiplier = 1.3f
                )
                SmartText(
                    text = writerLabel,
                    color = Color.Gray,
                    fontSize = 12f,
                    modifier = Modifier.padding(top = 2.dp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            // The first padding is the outer margin, the background fills the area inside it, and
            // the second padding insets the text within the green panel.
            Column(
                modifier = Modifier
                    .padding(start = 12.dp, end = 12.dp, top = 8.dp, bottom = 12.dp)
                    .fillMaxWidth()
                    .background(Color(0xFFE8F5E9), RoundedCornerShape(12.dp))
                    .padding(horizontal = 10.dp, vertical = 8.dp)
            ) {
                // A null count is shown as 0, so the panel is always present: a book with no count
                // reads with 0 in the formatted string.
                val downloadCount = book.downloadCount ?: 0
                AppText(
                    text = stringResource(R.string.popular_books_downloads, downloadCount),
                    color = Color(0xFF1B5E20),
                    fontSize = 12.sp,
                    lineHeight = 16.sp
                )
            }
        }
    }
}
