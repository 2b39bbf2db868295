package com.prinetro.fununialibrary

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetro.fununialibrary.data.StudentDocDao
import com.prinetro.fununialibrary.data.StudentDocEntity
import com.prinetro.fununialibrary.data.StudentFolderEntity

/**
 * Adds [bookId] under [title] to the folder [folderId] of my documents. Returns false when the
 * book is already in that folder (a book appears at most once per folder).
 */
suspend fun addBookToMyFolder(dao: StudentDocDao, folderId: Long, bookId: Int, title: String): Boolean {
    if (dao.countDoc(folderId, bookId) > 0) return false
    dao.insertDoc(StudentDocEntity(folderId = folderId, bookId = bookId, title = title))
    return true
}

/** Picks one of the my-documents [folders] for [onPick]; with no folders it says so. */
@Composable
fun AddToMyDocsDialog(
    title: String,
    folders: List<StudentFolderEntity>,
    onDismiss: () -> Unit,
    onPick: (StudentFolderEntity) -> Unit,
) {
    var selected by remember { mutableStateOf<Long?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { AppText(title) },
        text = {
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                if (folders.isEmpty()) {
                    AppText(stringResource(R.string.docs_no_folders), color = Color.Gray)
                }
                folders.forEach { folder ->
                    Row(
                        Modifier.fillMaxWidth().clickable { selected = folder.id }.padding(vertical = 2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = selected == folder.id, onClick = { selected = folder.id })
                        AppText(folder.name)
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { folders.firstOrNull { it.id == selected }?.let(onPick) },
                enabled = selected != null,
            ) { Text("যোগ করুন") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("বাতিল") } },
    )
}
