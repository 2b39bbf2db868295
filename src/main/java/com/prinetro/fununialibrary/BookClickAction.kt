/*
 * Zero-argument callback that hands the entry's file to onBookClick when invoked.
 */
package com.prinetro.fununialibrary

import java.io.File

internal class BookClickAction(
    private val onBookClick: (File) -> Unit,
    private val entry: DownloadedEntry,
) : () -> Unit {
    override fun invoke() = onBookClick(entry.file)
}
