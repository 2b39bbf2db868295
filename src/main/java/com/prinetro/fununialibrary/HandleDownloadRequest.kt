/*
 * Settles a pending book download once its catalog slot is finished. A failed result sets the
 * book's stored status to 0 and reports it through showDownloadNoteResult. Success sets status 1,
 * counts the download, notifies the server, then calls finishDownload.
 */
package com.prinetro.fununialibrary

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun handleDownloadRequest(
    pendingDownload: Book,
    context: Context,
    libraryDao: LibraryDao?,
    showDownloadDialog: MutableState<Boolean>,
    payBook: MutableState<Book?>,
    refreshTrigger: MutableIntState,
    showCompleteDialog: MutableState<Boolean>,
) {
    val bookId = pendingDownload.bookId
    val noted = finishCatalogDownloadSlot(context, bookId)
    // With a null libraryDao the database steps are skipped, but the dialogs still update.
    if (!noted.ok) {
        libraryDao?.updateDownloadStatus(bookId, 0)
        // Dialog state and toasts are changed on the main dispatcher.
        withContext(Dispatchers.Main) {
            showDownloadNoteResult(noted, context, pendingDownload, showDownloadDialog, payBook)
        }
        return
    }
    libraryDao?.updateDownloadStatus(bookId, 1)
    libraryDao?.incrementDownloadCount(bookId)
    notifyServerDownload(bookId)
    withContext(Dispatchers.Main) {
        finishDownload(refreshTrigger, showDownloadDialog, showCompleteDialog)
    }
}
