/*
 * Saves one book into a student folder on the IO dispatcher, then shows a short toast naming the
 * outcome and clears the title state.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.data.StudentDocDao
import com.prinetro.fununialibrary.data.StudentFolderEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class AddDocToFolderAction(
    private val context: Context,
    private val studentDao: StudentDocDao,
    private val folder: StudentFolderEntity,
    private val bookId: Int,
    private val titleToSave: String,
    private val docTitleState: MutableState<String?>,
) {
    suspend operator fun invoke() {
        // The Boolean result picks the toast text: true gives the added message, false gives the
        // already-in-folder one.
        val added = withContext(Dispatchers.IO) {
            saveBookToFolder(studentDao, folder, bookId, titleToSave)
        }
        Toast.makeText(
            context,
            if (added) context.getString(R.string.docs_added) else context.getString(R.string.docs_already_in_folder),
            Toast.LENGTH_SHORT,
        ).show()
        // Cleared only after the save and the toast have finished.
        docTitleState.value = null
    }
}
