/*
 * Begins a folder rename: stores the folder as the rename target and copies its current name into
 * the editable text.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.data.StudentFolderEntity

private class RenameFolderAction2(
    private val folder: StudentFolderEntity,
    private val folderToRename: MutableState<StudentFolderEntity?>,
    private val renameText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        folderToRename.value = folder
        renameText.value = folder.name
    }
}
