package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.text.startsWith
import kotlin.text.trim

/**
 * Logic for choosing a book row's icon/action.
 * Order of decision:
 *   1) multi-volume → Volume
 *   2) own URL → gdrive→Drive, http→Link, other→Phone
 *   3) no own URL → local file→Delete, otherwise→Download
 */
fun resolveBookListActionKind(hasVolumes: Boolean, ownUrl: String?, filePresent: Boolean): BookListActionKind {
    // Multi-volume wins over any own URL or local file, so such a book never shows Delete or
    // Download.
    if (hasVolumes) return BookListActionKind.Volume
    // Null and whitespace-only URLs both count as no own URL and fall through to the file check.
    val own = (ownUrl ?: "").trim()
    if (own.isNotEmpty()) {
        return when {
            own.startsWith("gdrive:", ignoreCase = true) -> BookListActionKind.Drive
            own.startsWith("http://", ignoreCase = true) ||
                own.startsWith("https://", ignoreCase = true) -> BookListActionKind.Link
            else -> BookListActionKind.Phone
        }
    }
    // filePresent is only consulted without an own URL; with one, a downloaded file is not offered
    // for deletion here.
    return if (filePresent) BookListActionKind.Delete else BookListActionKind.Download
}

/**
 * Action icon of a book row, shown the same way in every book list.
 *
 * Inputs:
 *   - `hasVolumes`: the book has multiple volumes.
 *   - `ownUrl`: the book's own URL.
 *   - `filePresent`: a local file exists.
 *
 * The icon kind is decided by [resolveBookListActionKind]. The delete icon is red;
 * the other icons are colored with [tint].
 */
@Composable
fun BookListActionIcon(
    hasVolumes: Boolean,
    ownUrl: String?,
    filePresent: Boolean,
    tint: Color,
    size: Dp = 24.dp,
    modifier: Modifier = Modifier,
) {
    val kind = resolveBookListActionKind(hasVolumes, ownUrl, filePresent)
    // Delete: red; the others in a fixed color.
    val deleteRed = Color(0xFFD32F2F)
    // Delete always uses the fixed red and ignores tint; every other kind takes tint.
    val c = if (kind == BookListActionKind.Delete) deleteRed else tint
    when (kind) {
        BookListActionKind.Volume -> Icon(
            painterResource(R.drawable.ic_menu_book), contentDescription = null, modifier = modifier.size(size), tint = c,
        )
        BookListActionKind.Phone -> Icon(
            Icons.Default.PhoneAndroid, contentDescription = null, modifier = modifier.size(size), tint = c,
        )
        BookListActionKind.Link -> Icon(
            Icons.Default.Link, contentDescription = null, modifier = modifier.size(size), tint = c,
        )
        BookListActionKind.Drive -> Icon(
            Icons.Default.CloudDownload, contentDescription = null, modifier = modifier.size(size), tint = c,
        )
        BookListActionKind.Download -> Icon(
            painterResource(R.drawable.download), contentDescription = null, modifier = modifier.size(size), tint = c,
        )
        BookListActionKind.Delete -> Icon(
            painterResource(R.drawable.delete), contentDescription = null, modifier = modifier.size(size), tint = c,
        )
    }
}
