/*
 * Removes each listed download off the main thread: own_<id>.pdf files go to UserOwnBook, while
 * other files are deleted and have their download status reset. Then the shown list is emptied.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.data.LibraryDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Deletes every downloaded PDF in the list and resets their download status. */
internal suspend fun clearDownloadedBooks(
    context: Context,
    downloadedBooks: MutableState<List<DownloadedEntry>>,
    libraryDao: LibraryDao,
) {
    // Read once, so later changes to the state do not affect the loop.
    val entries = downloadedBooks.value
    withContext(Dispatchers.IO) {
        for (entry in entries) {
            // Own PDF (own_<id>.pdf): released by UserOwnBook
            val ownId = Regex("^own_(\\d+)\\.pdf$").matchEntire(entry.file.name)
                ?.groupValues?.get(1)?.toIntOrNull()
            if (ownId != null) {
                UserOwnBook.releaseFile(context, ownId)
                continue
            }
            // Status resets only after a successful delete; a missing or undeletable file leaves
            // the DAO row as it is.
            if (entry.file.exists() && entry.file.delete()) {
                // For example, book_42.pdf gives id 42; a non-numeric remainder skips the update.
                entry.file.name.removePrefix("book_")
                    .removeSuffix(".pdf")
                    .toIntOrNull()
                    ?.let { libraryDao.updateDownloadStatus(it, 0) }
            }
        }
    }
    // The list is cleared even when some deletes failed.
    downloadedBooks.value = emptyList()
    Toast.makeText(context, context.getString(R.string.dl_cleared), Toast.LENGTH_SHORT).show()
}
