package com.prinetro.fununialibrary

import android.content.Context
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.LibraryDao
import java.io.File

/**
 * Builds the list of offline downloads: the book_<id>.pdf files (skipping books the viewer may not see)
 * and the own PDFs that still exist, sorted by download time, newest first.
 */
internal suspend fun downloadedRows(
    context: Context,
    libraryDao: LibraryDao,
    unknownBookLabel: String,
    ownBooks: List<Pair<File, String>>,
): List<DownloadedEntry> {
    // Only names shaped book_<something>.pdf count; own PDFs are added separately from ownBooks.
    val files = context.fileList().filter {
        it.startsWith("book_") && it.endsWith(".pdf")
    }.map { context.getFileStreamPath(it) }
    val viewer = viewerOf(context)
    val statsByBook = BookmarkDatabase.getDatabase(context).historyDao()
        .readSums().associate { it.bookId to it.readDurationMs }
    val rows = ArrayList<DownloadedEntry>()
    for (file in files) {
        // A name whose middle part is not an integer gives a null id; the file is still listed,
        // with no book, zero read time and its modification time as the date.
        val id = file.name.removePrefix("book_").removeSuffix(".pdf").toIntOrNull()
        val book = id?.let { libraryDao.getBookByIdSync(it) }
        // Only matched books are checked against the viewer; files with no book row are kept.
        if (book != null && !book.allowedFor(viewer)) continue
        rows.add(
            DownloadedEntry(
                file,
                book,
                unknownBookLabel,
                id?.let { statsByBook[it] } ?: 0L,
                if (id != null) firstDownloadAt(context, id, file) else file.lastModified(),
            ),
        )
    }
    // Own PDFs, if the file still exists
    for ((file, label) in ownBooks) {
        if (file.isFile) {
            rows.add(DownloadedEntry(file, null, label, 0L, file.lastModified()))
        }
    }
    // Newest first: book files sort by first download time, own PDFs by modification time.
    return rows.sortedByDescending { it.downloadedAt }
}
