/*
 * Returns the count of distinct book ids that bookAllowed accepts for viewerKey, paired with the
 * count of app-private PDF files that are either "own_" files or "book_" files whose id is in that
 * allowed set.
 */
package com.prinetro.fununialibrary

import android.content.Context

import com.prinetro.fununialibrary.data.LibraryDao

/** Counts access-filtered book ids and readable PDFs (own files plus allowed book files). */
suspend fun countAccessibleBooks(
    libraryDao: LibraryDao,
    context: Context,
    viewerKey: String
): Pair<Int, Int> {
    val allowedIds = libraryDao.listBookIdAccess()
        .asSequence()
        .filter { bookAllowed(it.bookId, it.pdfAccess, viewerKey) }
        .map { it.bookId }
        .toHashSet()

    val pdfCount = context.fileList().count { file ->
        file.endsWith(".pdf") && when {
            file.startsWith("own_") -> true
            file.startsWith("book_") -> {
                // For example, "book_42.pdf" gives 42, while a non-numeric middle gives null and
                // the file is not counted.
                val bid = file.removePrefix("book_").removeSuffix(".pdf").toIntOrNull()
                bid != null && allowedIds.contains(bid)
            }
            else -> false
        }
    }
    return allowedIds.size to pdfCount
}
