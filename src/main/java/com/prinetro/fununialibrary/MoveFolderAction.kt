/*
 * Records a folder as the one to move by storing it in shared Compose state; invoking it moves
 * nothing itself.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.data.StudentFolderEntity

internal class MoveFolderAction(
    private val folder: StudentFolderEntity,
    private val folderToMove: MutableState<StudentFolderEntity?>,
) : () -> Unit {
    override fun invoke() {
        folderToMove.value = folder
    }
}
