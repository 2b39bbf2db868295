/*
 * Callback that switches to one folder by updating three shared state holders in a single step.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.data.StudentFolderEntity

internal class OpenFolderAction(
    private val folder: StudentFolderEntity,
    private val openGroupKey: MutableState<String?>,
    private val openFolderId: MutableState<Long?>,
    private val selectedFolderId: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        // Clears any open group key first, then writes the same folder id into both the open and
        // the selected holders.
        openGroupKey.value = null
        openFolderId.value = folder.id
        selectedFolderId.value = folder.id
    }
}
