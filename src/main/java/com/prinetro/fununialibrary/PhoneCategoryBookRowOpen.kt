/*
 * Decides what tapping a category book row does: it loads the stored book on the IO dispatcher,
 * then stops with a toast if the book is missing or not allowed for the viewer. Otherwise it sends
 * volumes that have a group key to the volume list, opens an already saved PDF, or passes the book
 * to the shared download handler.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast

import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Context.phoneCategoryBookRowOpen(
    dao: LibraryDao,
    book: PhoneCategoryBook,
    viewer: String,
    name: String,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onOpenVolumes: (String, String) -> Unit,
) {
    val stored = withContext(Dispatchers.IO) { dao.getBookByIdSync(book.bookId) }
        ?: run {
            Toast.makeText(this, "বইটি ফোনের তালিকায় নেই", Toast.LENGTH_SHORT).show()
            return
        }
    if (!stored.allowedFor(viewer)) {
        Toast.makeText(this, "এই পিডিএফ আপনার জন্য খোলা নয়", Toast.LENGTH_SHORT).show()
        return
    }
    val parentKey = stored.bookGroupKey
    if (stored.isVolume == 1 && !parentKey.isNullOrEmpty()) {
        onOpenVolumes(parentKey, name)
        return
    }
    // Saved PDFs live in app-private files named by id, e.g. book_42.pdf for id 42.
    val file = getFileStreamPath("book_${stored.bookId}.pdf")
    if (file.exists()) {
        onOpenPdf(file, name, stored.bookId)
    } else {
        handleBookDownloadAction(
            this,
            stored,
            false,
            { onDownload(stored) },
            {},
        )
    }
}
