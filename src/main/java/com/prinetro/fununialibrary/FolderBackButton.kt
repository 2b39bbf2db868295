/*
 * Draws a white back-arrow button whose click steps back one level in the documents view. Outside
 * tree mode, a click first closes an open group, and failing that moves from the open folder up to
 * its parent. Only in tree mode, or when neither a group nor a folder is open, does it call
 * onBack.
 */
package com.prinetro.fununialibrary

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.prinetro.fununialibrary.data.StudentFolderEntity

class FolderBackButton(
    private val treeMode: Boolean,
    private val folders: State<List<StudentFolderEntity>>,
    private val onBack: () -> Unit,
    private val openGroupKey: MutableState<String?>,
    private val openFolderId: MutableState<Long?>,
    private val selectedFolderId: MutableState<Long?>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        IconButton(
            onClick = {
                if (!treeMode && openGroupKey.value != null) {
                    // Leave the open group.
                    openGroupKey.value = null
                } else if (!treeMode && openFolderId.value != null) {
                    // A parentId of 0, or an open id that is missing from folders, becomes null
                    // and returns to the root; with parentId 7, both states become 7.
                    val cur = folders.value.firstOrNull { f -> f.id == openFolderId.value }
                    val parent = cur?.parentId ?: 0L
                    val newId = if (parent != 0L) parent else null
                    openFolderId.value = newId
                    // Selection is set along with the open folder so that both point at the same
                    // level.
                    selectedFolderId.value = newId
                } else {
                    onBack()
                }
            },
        ) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Color.White)
        }
    }
}
