/*
 * Adds a book to a student folder on the IO dispatcher, then shows a toast saying whether it was
 * added or was already there, and finally clears the title state.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.data.StudentDocDao
import com.prinetro.fununialibrary.data.StudentFolderEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun addDocToFolder(
    context: Context,
    studentDao: StudentDocDao,
    folder: StudentFolderEntity,
    bookId: Int,
    sheetTitle: String,
    docTitle: MutableState<String?>,
) {
    val added = withContext(Dispatchers.IO) { addBookToMyFolder(studentDao, folder.id, bookId, sheetTitle) }
    Toast.makeText(
        context,
        if (added) context.getString(R.string.docs_added) else context.getString(R.string.docs_already_in_folder),
        Toast.LENGTH_SHORT,
    ).show()
    // The title is reset whether or not the book was added.
    docTitle.value = null
}
