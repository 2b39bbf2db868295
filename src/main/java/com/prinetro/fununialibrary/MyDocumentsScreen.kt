package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonColors
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.prinetro.fununialibrary.data.AppDatabase
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.LibraryDao
import com.prinetro.fununialibrary.data.StudentDocDao
import com.prinetro.fununialibrary.data.StudentDocEntity
import com.prinetro.fununialibrary.data.StudentFolderEntity
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** My documents (route "my_documents"): folders in a tree or one level at a time, with their books. */
@Composable
fun MyDocumentsScreen(
    onBack: () -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val dao = remember { BookmarkDatabase.getDatabase(context).studentDocDao() }
    val libraryDao = remember { AppDatabase.getDatabase(context).libraryDao() }
    val settings = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
    val dbLang = settings.getString("db_lang", "bangla") ?: "bangla"
    val viewer = remember { context.getSharedPreferences("user_profile", Context.MODE_PRIVATE).getString("viewer", "public").orEmpty().ifBlank { "public" } }
    val viewPrefs = remember { context.getSharedPreferences("my_documents", Context.MODE_PRIVATE) }
    val viewMode = remember { mutableStateOf(viewPrefs.getString("view", "box") ?: "box") }
    val treeMode = viewMode.value == "tree"
    val folders = dao.getFolders().collectAsState(initial = emptyList())
    val docs = dao.getAllDocs().collectAsState(initial = emptyList())
    val booksById = remember { mutableStateOf<Map<Int, Book>>(emptyMap()) }
    val volumeChildren = remember { mutableStateOf<Map<String, List<Book>>>(emptyMap()) }
    val selectedFolderId = remember { mutableStateOf<Long?>(null) }
    val openFolderId = remember { mutableStateOf<Long?>(null) }
    val openGroupKey = remember { mutableStateOf<String?>(null) }
    val openGroupTitle = remember { mutableStateOf<String?>(null) }
    val folderToMove = remember { mutableStateOf<StudentFolderEntity?>(null) }
    val folderToRename = remember { mutableStateOf<StudentFolderEntity?>(null) }
    val folderToDelete = remember { mutableStateOf<StudentFolderEntity?>(null) }
    val docToMove = remember { mutableStateOf<StudentDocEntity?>(null) }
    val docToRename = remember { mutableStateOf<StudentDocEntity?>(null) }
    val renameText = remember { mutableStateOf("") }
    val newName = remember { mutableStateOf("") }
    val showCreate = remember { mutableStateOf(false) }
    val showViewMenu = remember { mutableStateOf(false) }

    LaunchedEffect(docs.value) {
        val ids = docs.value.map { it.bookId }.distinct()
        if (ids.isNotEmpty()) {
            val books = withContext(Dispatchers.IO) { libraryDao.getBooksByIds(ids) }
            booksById.value = books.associateBy { it.bookId }
        }
    }
    LaunchedEffect(openGroupKey.value) {
        openGroupKey.value?.let { loadVolume(scope, volumeChildren, libraryDao, viewer, it) }
    }

    val openFolder = folders.value.firstOrNull { it.id == openFolderId.value }
    val folderDocs = docs.value.filter { it.folderId == openFolderId.value }
    Scaffold(
        topBar = {
            MyDocumentsTopBar(
                DocsPrimary.value.toLong(), treeMode, context, openFolder, openGroupKey, openGroupTitle, folders, onBack,
                openFolderId, selectedFolderId, newName, showCreate, showViewMenu, viewPrefs, viewMode,
            )()
        },
    ) { padding ->
        MyDocumentsScreenPaddingContent(
            treeMode, dbLang, scope, libraryDao, viewer, context, onOpenPdf, dao, folders, docs, folderDocs,
            booksById, volumeChildren, selectedFolderId, folderToMove, folderToRename, renameText, folderToDelete,
            openGroupTitle, openGroupKey, docToMove, docToRename, openFolderId, DocsPrimary,
        )(padding)
    }

    if (showCreate.value) {
        val parent = selectedFolderId.value ?: 0L
        NameDialog(
            title = stringResource(if (parent == 0L) R.string.docs_create_folder else R.string.docs_create_subfolder),
            text = newName,
            confirm = stringResource(R.string.docs_create),
            onDismiss = { showCreate.value = false },
        ) { name ->
            showCreate.value = false
            scope.launch(Dispatchers.IO) {
                val order = folderChildren(folders.value, parent).size
                dao.insertFolder(StudentFolderEntity(name = name, sortOrder = order, parentId = parent))
            }
        }
    }
    folderToRename.value?.let { folder ->
        NameDialog(stringResource(R.string.docs_rename_folder), renameText, stringResource(R.string.docs_save), { folderToRename.value = null }) { name ->
            folderToRename.value = null
            scope.launch(Dispatchers.IO) { dao.updateFolderName(folder.id, name) }
        }
    }
    docToRename.value?.let { doc ->
        NameDialog(stringResource(R.string.docs_rename_file), renameText, stringResource(R.string.docs_save), { docToRename.value = null }) { name ->
            docToRename.value = null
            scope.launch(Dispatchers.IO) { dao.updateDocTitle(doc.id, name) }
        }
    }
    folderToDelete.value?.let { victim ->
        AlertDialog(
            onDismissRequest = { folderToDelete.value = null },
            title = { Text(stringResource(R.string.docs_delete_folder)) },
            text = { AppText(stringResource(R.string.docs_delete_folder_msg, victim.name)) },
            confirmButton = {
                TextButton(onClick = {
                    folderToDelete.value = null
                    if (openFolderId.value == victim.id) openFolderId.value = null
                    if (selectedFolderId.value == victim.id) selectedFolderId.value = null
                    scope.launch(Dispatchers.IO) { deleteVictimFolder(dao, folders, victim) }
                }) { Text(stringResource(R.string.docs_delete)) }
            },
            dismissButton = { TextButton(onClick = { folderToDelete.value = null }) { Text(stringResource(R.string.docs_cancel)) } },
        )
    }
    folderToMove.value?.let { moving ->
        val refuse = stringResource(R.string.docs_no_other_folder)
        AddToMyDocsDialog(
            title = stringResource(R.string.docs_move_folder),
            folders = folders.value,
            onDismiss = { folderToMove.value = null },
            onPick = { target ->
                if (!canMoveFolderInto(folders.value, moving, target.id)) {
                    Toast.makeText(context, refuse, Toast.LENGTH_SHORT).show()
                } else {
                    folderToMove.value = null
                    scope.launch(Dispatchers.IO) { moveFolderIntoTarget(dao, moving, target) }
                }
            },
            allowRootPick = true,
            onPickRoot = {
                folderToMove.value = null
                scope.launch(Dispatchers.IO) { moveFolderToRoot(dao, moving) }
            },
        )
    }
    docToMove.value?.let { moving ->
        AddToMyDocsDialog(
            title = stringResource(R.string.docs_move_to_folder),
            folders = folders.value,
            onDismiss = { docToMove.value = null },
            onPick = { target -> scope.launch(block = MoveDocToFolder(context, dao, target, moving, docToMove)) },
        )
    }
}

