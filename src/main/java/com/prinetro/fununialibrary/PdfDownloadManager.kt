/*
 * Downloads a catalogue book's PDF into the app's private files from the reader's menu.
 * addBookFromMenu stops early when book_<id>.pdf already exists or the book is not in the local
 * database, then hands the transfer to beginBookDownload. The file is kept only when both the
 * transfer and the server's slot check succeed, and every outcome ends in a toast.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast
import com.prinetro.fununialibrary.data.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL

/** Downloads a catalogue book from the reader's menu, through the same gates as a book card. */
object PdfDownloadManager {
    suspend fun addBookFromMenu(context: Context, bookId: Int, title: String) {
        // The file's presence is the only test for an earlier download; a failed attempt deletes
        // the file, so a retry is not blocked.
        val file = context.getFileStreamPath("book_$bookId.pdf")
        if (file.exists()) {
            Toast.makeText(context, "$title ডাউনলোড করা আছে", Toast.LENGTH_SHORT).show()
            return
        }
        val dao = AppDatabase.getDatabase(context).libraryDao()
        val book = withContext(Dispatchers.IO) { dao.getBookByIdSync(bookId) }
        if (book == null) {
            Toast.makeText(context, "বইটি তালিকায় নেই", Toast.LENGTH_SHORT).show()
            return
        }
        beginBookDownload(context, book) {
            // A new scope on the IO dispatcher, not tied to the caller's scope, so the transfer
            // keeps running after the suspending caller returns.
            CoroutineScope(Dispatchers.IO).launch {
                val saved = try {
                    val conn = URL(ApiConstants.bookFileUrl(book.bookUrl)).openConnection() as HttpURLConnection
                    try {
                        conn.instanceFollowRedirects = true
                        if (conn.responseCode !in 200..299) throw java.io.IOException("server")
                        conn.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
                    } finally {
                        conn.disconnect()
                    }
                    noteFirstDownload(context, bookId)
                    true
                } catch (e: Exception) { file.delete(); false }
                // When saved is false, noted is null, so a failed transfer shows the
                // server-problem toast. Only ok == true keeps the file and sets the local download
                // status to 1 and increments the count.
                val noted = if (saved) finishCatalogDownloadSlot(context, bookId) else null
                if (noted?.ok == true) {
                    dao.updateDownloadStatus(bookId, 1)
                    dao.incrementDownloadCount(bookId)
                    notifyServerDownload(bookId)
                } else file.delete()
                withContext(Dispatchers.Main) {
                    val msg = when {
                        noted == null -> "সার্ভার সমস্যা। পরে চেষ্টা করুন।"
                        noted.ok -> context.getString(R.string.download_success)
                        else -> noted.message.ifBlank { "টাকা লোড করুন" }
                    }
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
