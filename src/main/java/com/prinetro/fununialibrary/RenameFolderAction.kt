/*
 * Starts renaming a folder by marking it in shared state and prefilling the rename text with its
 * current name.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.data.StudentFolderEntity

internal class RenameFolderAction(
    private val folder: StudentFolderEntity,
    private val folderToRename: MutableState<StudentFolderEntity?>,
    private val renameText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        folderToRename.value = folder
        renameText.value = folder.name
    }
}
