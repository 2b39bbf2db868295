/*
 * Opens one folder by resetting the open group key and setting the folder id as both open and
 * selected.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.data.StudentFolderEntity

private class OpenFolderAction2(
    private val folder: StudentFolderEntity,
    private val openGroupKey: MutableState<String?>,
    private val openFolderId: MutableState<Long?>,
    private val selectedFolderId: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        // The group key is cleared before the ids are set, and both id holders end up with the
        // same folder id.
        openGroupKey.value = null
        openFolderId.value = folder.id
        selectedFolderId.value = folder.id
    }
}
