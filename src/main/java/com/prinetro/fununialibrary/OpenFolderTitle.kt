/*
 * Shows the bold white title of the documents screen, picked by the first case that matches. Tree
 * mode always shows the menu_my_documents string. An open group shows its stored title. Otherwise
 * the title is the open folder's name, or menu_my_documents when no folder is open.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.prinetro.fununialibrary.data.StudentFolderEntity

class OpenFolderTitle(
    private val treeMode: Boolean,
    private val context: Context,
    private val openFolder: StudentFolderEntity?,
    private val openGroupKey: MutableState<String?>,
    private val openGroupTitle: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val openTitle = when {
            treeMode -> context.getString(R.string.menu_my_documents)
            // An open group key with a null title gives an empty title; it does not fall back to
            // the folder name.
            openGroupKey.value != null -> openGroupTitle.value.orEmpty()
            else -> openFolder?.name ?: context.getString(R.string.menu_my_documents)
        }
        SmartText(openTitle, color = Color.White, fontWeight = FontWeight.Bold)
    }
}
