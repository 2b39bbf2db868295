/*
 * Marks a folder as pending deletion by storing it in shared Compose state; this callback removes
 * nothing itself.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.data.StudentFolderEntity

internal class DeleteFolderAction(
    private val folder: StudentFolderEntity,
    private val folderToDelete: MutableState<StudentFolderEntity?>,
) : () -> Unit {
    override fun invoke() {
        folderToDelete.value = folder
    }
}
