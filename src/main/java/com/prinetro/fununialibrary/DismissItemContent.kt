/*
 * Renders one entry through DownloadedItem with a click callback that passes the entry's file on.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.io.File

@Composable
internal fun DismissItemContent(
    entry: DownloadedEntry,
    dbLang: String,
    appsLang: String,
    onBookClick: (File) -> Unit,
) {
    // Keyed on both inputs, so the callback object is rebuilt only when the handler or the entry
    // changes.
    val onClick = remember(onBookClick, entry) { BookClickAction(onBookClick, entry) }
    DownloadedItem(
        entry,
        dbLang,
        appsLang,
        onClick,
    )
}
