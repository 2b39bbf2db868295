/*
 * Assembles a Material 3 top app bar for the documents screen from three parts: OpenFolderTitle,
 * FolderBackButton and MyDocumentsActions. Each part is constructed from the shared state holders
 * on every composition and invoked at once. Most constructor parameters only pass through to those
 * parts; the bar itself reads only primary, for its background.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.prinetro.fununialibrary.data.StudentFolderEntity

@Suppress("ComposeContentLambdaParameterNaming")
internal class MyDocumentsTopBar(
    private val primary: Long,
    private val treeMode: Boolean,
    private val context: Context,
    private val openFolder: StudentFolderEntity?,
    private val openGroupKey: MutableState<String?>,
    private val openGroupTitle: MutableState<String?>,
    private val folders: State<List<StudentFolderEntity>>,
    private val onBack: () -> Unit,
    private val openFolderId: MutableState<Long?>,
    private val selectedFolderId: MutableState<Long?>,
    private val newName: MutableState<String>,
    private val showCreate: MutableState<Boolean>,
    private val showViewMenu: MutableState<Boolean>,
    private val viewPrefs: SharedPreferences,
    private val viewMode: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        androidx.compose.material3.TopAppBar(
            title = { OpenFolderTitle(treeMode, context, openFolder, openGroupKey, openGroupTitle)() },
            navigationIcon = { FolderBackButton(treeMode, folders, onBack, openGroupKey, openFolderId, selectedFolderId)() },
            actions = { MyDocumentsActions(treeMode, openFolderId, selectedFolderId, newName, showCreate, showViewMenu, viewPrefs, viewMode)(this) },
            // primary holds the packed value of a Color.
            colors = androidx.compose.material3.TopAppBarDefaults.topAppBarColors(containerColor = Color(primary.toULong())),
        )
    }
}
