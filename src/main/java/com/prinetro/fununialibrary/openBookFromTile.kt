/*
 * Failures end in a short toast and an early return. Success hands control to a caller callback or
 * to handleBookDownloadAction.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast

import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the tile's book and opens it: the volume list for grouped volumes,
 * the local PDF if it is already stored, otherwise the download flow.
 */
internal suspend fun openBookFromTile(
    context: Context,
    viewer: String,
    onOpenVolumes: (String, String) -> Unit,
    name: String,
    onOpenPdf: (File, String, Int) -> Unit,
    libraryDao: LibraryDao,
    book: PhoneCategoryBook,
    onDownload: (Book) -> Unit,
) {
    // The DAO read runs on the IO dispatcher, then resumes in the caller's context for the toasts
    // and callbacks.
    val fullBook = withContext(Dispatchers.IO) { fetchBookForOpen(libraryDao, book) }
    if (fullBook == null) {
        Toast.makeText(context, "বইটি ফোনের তালিকায় নেই", Toast.LENGTH_SHORT).show()
        return
    }
    // Access is checked before any file lookup.
    if (!fullBook.allowedFor(viewer)) {
        Toast.makeText(context, "এই পিডিএফ আপনার জন্য খোলা নয়", Toast.LENGTH_SHORT).show()
        return
    }
    val grp = fullBook.bookGroupKey
    // A book opens as volumes only when isVolume is exactly 1 and it has a non-empty group key.
    // Otherwise it takes the single-PDF path.
    if (fullBook.isVolume == 1 && !grp.isNullOrEmpty()) {
        onOpenVolumes(grp, name)
        return
    }
    // Checks the app's private files directory, for example book_42.pdf for id 42.
    val localFile = context.getFileStreamPath("book_${fullBook.bookId}.pdf")
    if (localFile.exists()) {
        onOpenPdf(localFile, name, fullBook.bookId)
    } else {
        handleBookDownloadAction(
            context,
            fullBook,
            false,
            { onDownload(fullBook) },
            { },
        )
    }
}
