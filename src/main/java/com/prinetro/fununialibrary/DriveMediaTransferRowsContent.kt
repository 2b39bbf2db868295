/*
 * Draws a table of media totals per kind for a time range. It starts with a header row, then adds
 * one row per entry in rangeStats showing its position, kind label, item count, book count and
 * formatted size. The class is itself a composable lambda, so a caller can pass an instance
 * wherever content is expected, and it reads the shared MutableState values each time it
 * recomposes. Tapping a non-zero book count writes the chosen kind, a busy flag and an empty hit
 * list into caller-owned state. It then launches loadRangeBooks on the given scope, handing it the
 * range bounds and the bookHits and booksBusy states to fill.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Every state parameter is owned by the caller. This class only reads rangeStats and writes the
 * book-related states when a count is tapped, and the range bounds go to loadRangeBooks as states
 * rather than plain numbers.
 */
internal class DriveMediaTransferRowsContent(
    private val rangeStats: MutableState<List<MediaVault.RangeKindStat>>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val booksKind: MutableState<String?>,
    private val booksBusy: MutableState<Boolean>,
    private val bookHits: MutableState<List<MediaVault.RangeBookHit>>,
    private val fromMillis: MutableState<Long>,
    private val toMillis: MutableState<Long>
) : @Composable () -> Unit {
    /**
     * Holds the most recently launched book load, or null before the first tap, so that a later
     * tap can cancel it.
     */
    private var booksJob: Job? = null

    @Composable
    override fun invoke() {
                Column {
                                        // The fixed 28dp first column and the weights 1.1, 0.8,
                                        // 0.9 and 1.0 must match the data rows below so the header
                                        // lines up with each column.
                                        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().background(Color(0xFFF3F6F4)).padding(horizontal = 10.dp, vertical = 10.dp)) {
                                                AppText(stringResource(R.string.drive_media_col_sl), color = Color(0xFF5D6B63), fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.width(28.dp))
                                                AppText(stringResource(R.string.dbupdate_col_kind), color = Color(0xFF5D6B63), fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1.1f))
                                                AppText(stringResource(R.string.dbupdate_col_count), color = Color(0xFF5D6B63), fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.weight(0.8f))
                                                AppText(stringResource(R.string.drive_media_col_books), color = Color(0xFF5D6B63), fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.weight(0.9f))
                                                AppText(stringResource(R.string.drive_media_col_size), color = Color(0xFF5D6B63), fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.End, modifier = Modifier.weight(1.0f))
                                            }
                    // An empty stats list leaves only the header. The index gives a one-based
                    // serial number, so the third stat shows 3.
                    rangeStats.value.forEachIndexed { index, stat ->
                        if (index > 0) {
                        // Dividers go only between rows, so three stats produce two dividers and
                        // none sits under the header.
                        HorizontalDivider(color = Color(0xFFF0F2F1))
                                            }
                                                // Any kind other than "audio" or "video", including
                                                // an unexpected string, is labelled as image.
                                                val kindLabel = when (stat.kind) {
                            "audio" -> stringResource(R.string.dbupdate_kind_audio)
                            "video" -> stringResource(R.string.dbupdate_kind_video)
                            else -> stringResource(R.string.dbupdate_kind_image)
                        }
                        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 12.dp)) {
                                                AppText("${index + 1}", color = Color(0xFF1A1A1A), fontSize = 13.sp, modifier = Modifier.width(28.dp))
                                                AppText(kindLabel, color = Color(0xFF1A1A1A), fontSize = 13.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1.1f))
                                                AppText("${stat.count}", color = Color(0xFF1A1A1A), fontSize = 13.sp, textAlign = TextAlign.Center, modifier = Modifier.weight(0.8f))
                                                // A non-zero book count opens the list of books for this kind
                                                AppText(text = "${stat.bookCount}", color = if (stat.bookCount > 0) Color(0xFF1565C0) else Color(0xFF1A1A1A), fontSize = 13.sp, fontWeight = if (stat.bookCount > 0) FontWeight.Bold else FontWeight.Normal, textAlign = TextAlign.Center, modifier = Modifier.weight(0.9f).then(if (stat.bookCount > 0) Modifier.clickable {
                            // The kind, busy flag and emptied hits are set before launching, so
                            // the books view shows a loading state for the new kind without
                            // leftover hits from an earlier one.
                            booksKind.value = stat.kind
                            booksBusy.value = true
                            bookHits.value = emptyList()
                            // Cancels any earlier load before starting a new one, so repeated taps
                            // on different kinds leave only the latest load tracked.
                            booksJob?.cancel()
                            booksJob = scope.launch {
                                loadRangeBooks(context, stat, fromMillis, toMillis, bookHits, booksBusy)
                                                                            }
                                                                        } else Modifier))
                                                // The byte total is turned into readable text by
                                                // MediaVault.formatSize and aligned right to match
                                                // the size header.
                                                AppText(MediaVault.formatSize(stat.bytes), color = Color(0xFF1A1A1A), fontSize = 12.sp, textAlign = TextAlign.End, modifier = Modifier.weight(1.0f))
                                            }
                                            }
                                        }
    }
}
