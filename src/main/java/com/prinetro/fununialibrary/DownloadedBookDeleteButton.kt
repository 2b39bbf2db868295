/*
 * Draws the confirm button of a delete prompt for one download. A press closes the prompt and
 * calls removeEntry; on success, it drops the entry from the shown list and shows a toast.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.prinetro.fununialibrary.data.LibraryDao
import kotlinx.coroutines.CoroutineScope

internal class DownloadedBookDeleteButton(
    private val deleting: DownloadedEntry,
    private val context: Context,
    private val scope: CoroutineScope,
    private val libraryDao: LibraryDao,
    private val pendingDelete: MutableState<DownloadedEntry?>,
    private val downloadedBooks: MutableState<List<DownloadedEntry>>,
) {
    @Composable
    fun Content() {
        // The prompt is closed first, so it closes even when removeEntry reports failure.
        TextButton(onClick = {
            pendingDelete.value = null
            if (removeEntry(context, scope, libraryDao, deleting)) {
                // Entries are matched by file, so every entry sharing that file is removed.
                downloadedBooks.value = downloadedBooks.value.filter { it.file != deleting.file }
                Toast.makeText(context, context.getString(R.string.dl_deleted), Toast.LENGTH_SHORT).show()
            }
        }) { Text(stringResource(R.string.btn_confirm), color = FuColors.ActionDanger) }
    }
}
