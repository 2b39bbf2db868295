/*
 * Holds the dialogs for adding and renaming bookmarks, and the recursive delete. The dialogs keep
 * only the typed text and checkbox in local state and pass the result to their callbacks; they
 * never write to the database. deleteBookmarkRecursively reads the book's rows, deletes each
 * child's subtree first and then the item itself.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.BookmarkEntity
import kotlinx.coroutines.flow.first

/**
 * New bookmark or folder under [parentId] (0 = top level) for [currentPage]; a blank title is
 * saved as "পৃষ্ঠা N".
 */
@Composable
fun AddBookmarkDialog(
    parentId: Long,
    currentPage: Int,
    onDismiss: () -> Unit,
    onSave: (String, Long, Boolean) -> Unit,
) {
    // Remembered only while the dialog is shown, so each opening starts empty and as a plain
    // bookmark.
    var title by remember { mutableStateOf("") }
    var isFolder by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { AppText(if (parentId != 0L) "ফোল্ডারে বুকমার্ক যোগ" else "বুকমার্ক যোগ করুন") },
        text = {
            Column {
                // The placeholder shows the title that saving a blank field will use.
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    label = { AppText("নাম") },
                    placeholder = { AppText("পৃষ্ঠা $currentPage") },
                    singleLine = true,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // This flag becomes the third argument of onSave; a folder is still given the
                    // current page.
                    Checkbox(checked = isFolder, onCheckedChange = { isFolder = it })
                    AppText("ফোল্ডার")
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                onSave(title.trim().ifBlank { "পৃষ্ঠা $currentPage" }, parentId, isFolder)
            }) { Text("সংরক্ষণ") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("বাতিল") } },
    )
}

/** Renames a bookmark; a blank title is not accepted. */
@Composable
fun EditBookmarkDialog(currentTitle: String, onDismiss: () -> Unit, onSave: (String) -> Unit) {
    // Seeded once from currentTitle when the dialog opens; later changes to currentTitle do not
    // reset the field.
    var title by remember { mutableStateOf(currentTitle) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { AppText("নাম পরিবর্তন") },
        text = {
            OutlinedTextField(value = title, onValueChange = { title = it }, singleLine = true)
        },
        confirmButton = {
            TextButton(onClick = { onSave(title.trim()) }, enabled = title.isNotBlank()) { Text("সংরক্ষণ") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("বাতিল") } },
    )
}

/** Deletes [item] and, for a folder, everything under it. */
suspend fun deleteBookmarkRecursively(item: BookmarkEntity, bookmarkDb: BookmarkDatabase) {
    val dao = bookmarkDb.bookmarkDao()
    // Takes one snapshot of the book's rows from the flow; each recursive call reads it again.
    val all = dao.getBookmarksByBook(item.bookName).first()
    // A row whose parent is itself is skipped, so it cannot make this call recurse on the same
    // item.
    for (child in all.filter { it.parentId == item.id && it.id != item.id }) {
        deleteBookmarkRecursively(child, bookmarkDb)
    }
    // Runs after the children are gone, so no child is left pointing at a deleted parent.
    dao.deleteBookmark(item)
}
