/*
 * Draws one book block as three sections stacked top to bottom: a cover with a round detail
 * button, a title and writer column, and a tinted panel showing two reading times. Every input
 * comes in through the constructor and is kept in private vals. The caller builds an instance
 * first and then calls it as a composable through the invoke operator. The only value remembered
 * across recompositions is the click lambda. Reading times arrive as milliseconds, are turned into
 * text by formatReadDuration using the stored Context, and are then placed into string resources.
 */
package com.prinetro.fununialibrary

import android.content.Context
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
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
 * All display data is fixed for the life of one instance, so showing different content means
 * creating a new instance. totalMs and ownMs are milliseconds that are only formatted, never added
 * or compared. onOpenDetail may be null; the button is still shown then, but a tap does nothing.
 */
class ReadBookBlockContent(
    private val book: Book,
    private val hasVolumes: Boolean,
    private val refreshTrigger: Int,
    private val onOpenDetail: ((Book) -> Unit)?,
    private val bookName: String,
    private val writerLabel: String,
    private val context: Context,
    private val totalMs: Long,
    private val ownMs: Long
) {
    /**
     * This is a Composable operator, so it can only be called during composition, for example as
     * block(scope). Each recomposition reads the same constructor values again.
     */
    @Composable
    operator fun invoke(ColumnScope: ColumnScope) {
          // The outer column only stacks the three sections with start alignment. It adds no
          // spacing, because every child sets its own padding.
          Column(
                                                modifier = Modifier,
                                                verticalArrangement = Arrangement.Top,
                                                horizontalAlignment = Alignment.Start,
                                            ) {
                                                // The Box places the cover and the button in one
                                                // full-width area. It pads start, top and end by
                                                // 12dp but not the bottom, because the next column
                                                // adds its own 10dp top padding.
                                                Box(
                                                    modifier = Modifier
                                                        .fillMaxWidth()
                                                        .padding(start = 12.dp, top = 12.dp, end = 12.dp),
                                                    contentAlignment = Alignment.TopStart,
                                                ) {
                                                    // The cover is centered at a fixed 74 by 108 dp,
                                                    // cropped into 8dp rounded corners. This makes it
                                                    // the tallest child, so it sets the Box height.
                                                    // hasVolumes and refreshTrigger are passed to
                                                    // BookCoverImage unchanged.
                                                    BookCoverImage(
                                                        link = book.book_image_link,
                                                        hasVolumes = hasVolumes,
                                                        large = true,
                                                        refreshTrigger = refreshTrigger,
                                                        modifier = Modifier
                                                            .align(Alignment.Center)
                                                            .width(74.dp)
                                                            .height(108.dp),
                                                        shape = RoundedCornerShape(8.dp),
                                                        contentScale = ContentScale.Crop
                                                    )
                                                    // remember keyed on onOpenDetail and book returns
                                                    // the same lambda until either key changes, so
                                                    // IconButton gets the same onClick across
                                                    // recompositions. With a null callback, the safe
                                                    // call turns a tap into a no-op. CenterEnd puts the
                                                    // 36dp white circle at the right edge, centered on
                                                    // the cover's 108dp height.
                                                    IconButton(
                                                        onClick = remember(onOpenDetail, book) {
                                                            { onOpenDetail?.invoke(book) }
                                                        },
                                                        modifier = Modifier
                                                            .align(Alignment.CenterEnd)
                                                            .size(36.dp)
                                                            .background(Color.White, CircleShape)
                                                    ) {
                                                        // The label is a literal string, not a string
                                                        // resource. It is set small and bold to fit inside
                                                        // the 36dp circle.
                                                        Text(
                                                            "MMS",
                                                            color = Color.Black,
                                                            fontSize = 10.sp,
                                                            fontWeight = FontWeight.Bold
                                                        )
                                                    }
                                                }

                                                // This column sits 10dp below the cover row and
                                                // keeps the same 12dp side insets, so the text lines
                                                // up with the Box content.
                                                Column(
                                                    modifier = Modifier.padding(start = 12.dp, top = 10.dp, end = 12.dp),
                                                    verticalArrangement = Arrangement.Top,
                                                    horizontalAlignment = Alignment.Start,
                                                ) {
                                                    // The title is cut to one line with an ellipsis.
                                                    // baseFontSize and lineHeight are plain floats
                                                    // passed to SmartText, not sp units.
                                                    SmartText(
                                                        text = bookName,
                                                        fontWeight = FontWeight.Bold,
                                                        baseFontSize = 14f,
                                                        maxLines = 1,
                                                        overflow = TextOverflow.Ellipsis,
                                                        lineHeight = 1.3f
                                                    )
                                                    // The writer line sits 2dp under the title, at a
                                                    // smaller size in gray, and is also cut to one line.
                                                    SmartText(
                                                        text = writerLabel,
                                                        modifier = Modifier.padding(top = 2.dp),
                                                        baseFontSize = 12f,
                                                        color = Color.Gray,
                                                        maxLines = 1,
                                                        overflow = TextOverflow.Ellipsis
                                                    )
                                                }

                                                // Modifier order matters here. The first padding is
                                                // the outer margin (12dp sides, 8dp top, 12dp
                                                // bottom). fillMaxWidth then takes the remaining
                                                // width, background paints a 12dp rounded tint over
                                                // it, and the second padding insets the text 10dp
                                                // horizontally and 8dp vertically inside the tint.
                                                // If the first padding came after background, the
                                                // tint would spread into the margin.
                                                Column(
                                                    modifier = Modifier
                                                        .padding(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 12.dp)
                                                        .fillMaxWidth()
                                                        .background(Color(0xFFE8F5E9), RoundedCornerShape(12.dp))
                                                        .padding(horizontal = 10.dp, vertical = 8.dp),
                                                    verticalArrangement = Arrangement.Top,
                                                    horizontalAlignment = Alignment.Start
                                                ) {
                                                    // formatReadDuration turns totalMs into text, which
                                                    // becomes the format argument of
                                                    // most_read_total_time. stringResource has to run
                                                    // here, in composition, because it reads the current
                                                    // resources.
                                                    AppText(
                                                        text = stringResource(R.string.most_read_total_time, formatReadDuration(context, totalMs)),
                                                        color = Color(0xFF1B5E20),
                                                        fontSize = 12.sp,
                                                        lineHeight = 16.sp
                                                    )
                                                    // This uses the same steps as the line above, but
                                                    // with ownMs and dl_own_read_time. It sits 4dp lower
                                                    // and has matching color and sizes, so the two lines
                                                    // read as a pair.
                                                    AppText(
                                                        text = stringResource(R.string.dl_own_read_time, formatReadDuration(context, ownMs)),
                                                        modifier = Modifier.padding(top = 4.dp),
                                                        color = Color(0xFF1B5E20),
                                                        fontSize = 12.sp,
                                                        lineHeight = 16.sp
                                                    )
                                                }
                                            }
    }
}
