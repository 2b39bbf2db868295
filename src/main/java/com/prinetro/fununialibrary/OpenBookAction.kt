/*
 * Builds a deferred action that opens an entry's file through onOpenBook, or shows a short toast
 * if the file is unusable.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast

import java.io.File

private fun openBookAction(
    context: Context,
    onOpenBook: (File, String, Int) -> Unit,
    entry: UserOwnBook.Entry,
) = {
    val file = File(entry.file)
    if (file.isFile) {
        onOpenBook(file, entry.title, UserOwnBook.markBookId(entry.id))
    } else {
        // isFile is false for missing paths and for directories, so both cases reach this toast.
        Toast.makeText(context, context.getString(R.string.gdrive_file_missing), Toast.LENGTH_SHORT).show()
    }
}
