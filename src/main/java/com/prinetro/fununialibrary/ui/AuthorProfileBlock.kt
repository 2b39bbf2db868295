/*
 * Shows a writer header and formats reading time. AuthorProfileBlock lays out the photo or a
 * placeholder, the name, the book count and, when known, the read time. readDuration turns
 * milliseconds into an hours, minutes or seconds string from resources. authorReadMillis starts a
 * fetch of per-author totals and reads this writer's entry from a shared flow, so the block fills
 * in once the totals arrive.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.prinetro.fununialibrary.ApiConstants
import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.AuthorDao
import com.prinetro.fununialibrary.R
import com.prinetro.fununialibrary.TopReadersSync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The writer's photo, name, number of books and the time the writer's books were read. */
@Composable
fun AuthorProfileBlock(
    authorName: String,
    imageLink: String?,
    bookCount: Int,
    totalReadMillis: Long?,
    onReadTimeClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        // A null or blank link shows a person icon on a light green circle instead of loading an
        // image.
        if (imageLink.isNullOrBlank()) {
            Icon(
                Icons.Default.Person, contentDescription = null, tint = Color(0xFF2E7D32),
                modifier = Modifier.size(72.dp).clip(CircleShape).background(Color(0xFFE8F5E9)),
            )
        } else {
            AsyncImage(
                model = ApiConstants.getImageUrl(imageLink),
                contentDescription = authorName,
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(72.dp).clip(CircleShape),
            )
        }
        Column {
            AppText(authorName, color = Color(0xFF212121), fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 2)
            AppText(stringResource(R.string.author_subtitle_count, bookCount.toString()), color = Color(0xFF5D4037), fontSize = 13.sp)
            // A null or zero total hides the line; it is tappable only when a callback is given.
            if (totalReadMillis != null && totalReadMillis > 0) {
                AppText(
                    readDuration(totalReadMillis),
                    modifier = if (onReadTimeClick != null) Modifier.clickable(onClick = onReadTimeClick) else Modifier,
                    color = Color(0xFF1E8E4A), fontSize = 13.sp,
                )
            }
        }
    }
}

@Composable
private fun readDuration(ms: Long): String {
    // Integer division drops the rest: 5_430_000 ms is 90 minutes, so h = 1 and m = 30 and the
    // hours-and-minutes form is used.
    val minutes = ms / 60_000
    val h = (minutes / 60).toInt()
    val m = (minutes % 60).toInt()
    return when {
        // A whole-hour value such as 7_200_000 ms gives h = 2 and m = 0, so the next branch shows
        // hours only.
        h > 0 && m > 0 -> stringResource(R.string.author_duration_hm, h, m)
        h > 0 -> stringResource(R.string.author_duration_h, h)
        // Under one minute both are 0, so, for example, 45_000 ms falls through to the seconds
        // form with 45.
        m > 0 -> stringResource(R.string.author_duration_m, m)
        else -> stringResource(R.string.author_duration_s, (ms / 1000).toInt())
    }
}

/**
 * The time all readers spent in this writer's books, from the server's per-author totals; null
 * until they are known.
 */
@Composable
fun authorReadMillis(authorDao: AuthorDao, writerId: Int, viewer: String): Long? {
    // Keyed on writerId, so the fetch runs again only when the writer changes; it runs on IO.
    LaunchedEffect(writerId) { withContext(Dispatchers.IO) { TopReadersSync.ensureAuthorTimes() } }
    // Recomposes whenever the shared totals emit; a writer missing from the map reads as null.
    val totals by TopReadersSync.authorAllMs.collectAsState()
    return totals[writerId]
}
