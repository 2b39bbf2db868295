/*
 * Builds the student's own tree of folders and saved books, and the helpers that act on it.
 * Folders link to their parent by parentId, with 0 as the root. folderChildren orders one level of
 * that tree and is reused by deletion, move checks, counts and every tree view. Row composables
 * pass taps to action objects, which receive MutableState holders owned by the caller that drive
 * dialogs such as NameDialog and AddToMyDocsDialog. MyDocsTree flattens the expanded folders,
 * their documents and the loaded books of open volumes into one lazy list. loadVolume fills the
 * volume map that the tree reads, once per group key.
 */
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

/**
 * Left padding of a depth-0 tree row; each level adds TREE_INDENT, so depth 2 starts at 8 + 20 × 2
 * = 48 dp.
 */
internal val TREE_ROW_START: Dp = 8.dp
internal val TREE_INDENT: Dp = 20.dp
/**
 * Tint shared by the folder icons and expand arrows in every tree here.
 */
internal val TreeFolderTint = Color(0xFFE0A100)
/**
 * Accent for selected radio buttons and for the selected folder's name in the tree.
 */
internal val DocsPrimary = Color(0xFF2E7D32)

internal object Strings {
    const val Cancel = "বাতিল"
    const val ADocChooseOk = "বেছে নিন"
}

/** The folders whose parent is [parentId] (0 = root), in their sort order. */
fun folderChildren(folders: List<StudentFolderEntity>, parentId: Long): List<StudentFolderEntity> =
    folders.filter { it.parentId == parentId }.sortedWith(compareBy({ it.sortOrder }, { it.id }))

/** Deletes a folder, its documents and every folder under it. */
suspend fun deleteFolderRecursive(dao: StudentDocDao, folders: List<StudentFolderEntity>, folderId: Long) {
    // Depth first: every sub-folder, with its documents, is removed before this folder's own
    // documents and row. The tree is read from the folders list passed in; the database is not
    // queried again.
    for (child in folderChildren(folders, folderId)) deleteFolderRecursive(dao, folders, child.id)
    dao.deleteDocsInFolder(folderId)
    dao.deleteFolder(folderId)
}

/** True when [moving] may be put under [targetId]: not itself and not one of its own sub-folders. */
fun canMoveFolderInto(folders: List<StudentFolderEntity>, moving: StudentFolderEntity, targetId: Long): Boolean {
    // Walks up from the target through parentIds toward the root; meeting the moving folder on the
    // way means the target is that folder or lies inside it. Moving 5 into 9, where 9's parent is
    // 5, returns false; a target of 0 returns true at once. A parentId not found in the list ends
    // the walk as if it reached the root.
    var cur: Long = targetId
    while (cur != 0L) {
        if (cur == moving.id) return false
        cur = folders.firstOrNull { it.id == cur }?.parentId ?: 0L
    }
    return true
}

/**
 * Passes its arguments straight to addDocToFolder.
 */
internal suspend fun saveStudentDoc(
    context: Context,
    studentDao: StudentDocDao,
    folder: StudentFolderEntity,
    bookId: Int,
    titleToSave: String,
    docTitle: MutableState<String?>,
) = addDocToFolder(context, studentDao, folder, bookId, titleToSave, docTitle)

/**
 * Adds the book to the folder on IO, then shows a toast on the caller's dispatcher and clears
 * docTitle whatever the result.
 */
internal suspend fun studentFolderTask(
    context: Context,
    studentDao: StudentDocDao,
    folder: StudentFolderEntity,
    bookId: Int,
    sheetTitle: String,
    docTitle: MutableState<String>,
) {
    // A false result picks the docs_already_in_folder message; true picks docs_added.
    val added = withContext(Dispatchers.IO) { addBookToMyFolder(studentDao, folder.id, bookId, sheetTitle) }
    Toast.makeText(
        context,
        if (added) context.getString(R.string.docs_added) else context.getString(R.string.docs_already_in_folder),
        Toast.LENGTH_SHORT,
    ).show()
    docTitle.value = ""
}

/** A book's title in the database language, falling back to the other languages. */
fun volumeChildTitle(book: Book, dbLang: String): String {
    // Unknown language codes fall to Bengali. A blank title then falls back to Bengali, then
    // English, then Arabic. So "en" with blank English and Bengali titles gives the Arabic one,
    // and all blank gives an empty string.
    val byLang = when (dbLang) {
        "arabic", "ar" -> book.bookTitle_ar
        "english", "en" -> book.bookTitle_en
        else -> book.bookTitle_bn
    }
    return byLang.ifBlank { book.bookTitle_bn.ifBlank { book.bookTitle_en.ifBlank { book.bookTitle_ar } } }
}

/** Opens the downloaded PDF of [bookId], or asks to download it first. */
fun openSavedPdf(
    viewer: String,
    context: Context,
    onOpenPdf: (File, String, Int) -> Unit,
    booksById: MutableState<Map<Int, Book>>,
    bookId: Int,
    title: String,
) {
    // Same file name the download writes; only a file on disk opens, and otherwise a toast asks
    // for a download without starting one.
    val file = context.getFileStreamPath("book_$bookId.pdf")
    if (file.isFile) {
        // A blank title falls back to the cached book's Bengali title, or to empty when the book
        // is not cached.
        onOpenPdf(file, title.ifBlank { booksById.value[bookId]?.bookTitle_bn.orEmpty() }, bookId)
    } else {
        Toast.makeText(context, context.getString(R.string.docs_download_first), Toast.LENGTH_SHORT).show()
    }
}

/** Loads the books of a volume group into [volumeChildren] once. */
fun loadVolume(
    scope: CoroutineScope,
    volumeChildren: MutableState<Map<String, List<Book>>>,
    libraryDao: LibraryDao,
    viewer: String,
    groupKey: String,
) {
    // A group already in the map, even with an empty list, is not loaded again.
    if (volumeChildren.value.containsKey(groupKey)) return
    scope.launch {
        // Takes only the first value the DAO's flow emits, so later catalogue changes do not reach
        // the map.
        val kids = withContext(Dispatchers.IO) { libraryDao.getVolumesByGroup(groupKey, viewer).first() }
        // A new map is assigned so the state changes and readers such as MyDocsTree recompose.
        volumeChildren.value = volumeChildren.value + (groupKey to kids)
    }
}

/** Opens a saved document: a volume opens its group, a book its PDF. */
fun openDoc(
    scope: CoroutineScope,
    booksById: MutableState<Map<Int, Book>>,
    libraryDao: LibraryDao,
    dbLang: String,
    openGroupTitle: MutableState<String?>,
    openGroupKey: MutableState<String?>,
    viewer: String,
    context: Context,
    onOpenPdf: (File, String, Int) -> Unit,
    doc: StudentDocEntity,
) {
    scope.launch {
        // The cached book is used when present, else the database. A volume with a non-blank group
        // key opens its group by setting both group states. Anything else, including a book found
        // nowhere, goes to openSavedPdf.
        val book = booksById.value[doc.bookId]
            ?: withContext(Dispatchers.IO) { libraryDao.getBookByIdSync(doc.bookId) }
        val group = book?.bookGroupKey.orEmpty()
        if (book != null && book.isVolume == 1 && group.isNotBlank()) {
            openGroupTitle.value = doc.title
            openGroupKey.value = group
        } else {
            openSavedPdf(viewer, context, onOpenPdf, booksById, doc.bookId, doc.title)
        }
    }
}

/**
 * A folder row of the list view. Tapping it opens the folder through OpenFolderAction. The
 * trailing box opens FolderMoreMenu, whose rename, move and delete choices are built as action
 * objects with the caller's state holders.
 */
@Composable
internal fun FolderRow(
    folder: StudentFolderEntity,
    folders: State<List<StudentFolderEntity>>,
    docs: State<List<StudentDocEntity>>,
    openGroupKey: MutableState<String?>,
    openFolderId: MutableState<Long?>,
    selectedFolderId: MutableState<Long?>,
    folderToRename: MutableState<StudentFolderEntity?>,
    renameText: MutableState<String>,
    folderToMove: MutableState<StudentFolderEntity?>,
    folderToDelete: MutableState<StudentFolderEntity?>,
) {
    val menu = remember { mutableStateOf(false) }
    // Direct contents only: documents in this folder plus its immediate sub-folders, so 3
    // documents and 2 sub-folders show 5.
    val count = docs.value.count { it.folderId == folder.id } + folderChildren(folders.value, folder.id).size
    // Each action object is built at tap time and invoked at once with ().
    Row(
        Modifier.fillMaxWidth().clickable { OpenFolderAction(folder, openGroupKey, openFolderId, selectedFolderId)() }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.Folder, contentDescription = null, tint = TreeFolderTint, modifier = Modifier.size(32.dp))
        Spacer(Modifier.width(12.dp))
        AppText(folder.name, modifier = Modifier.weight(1f), fontSize = 16.sp)
        AppText("$count", color = Color.Gray, fontSize = 13.sp)
        // The box takes the tap that opens the menu, and the menu is anchored inside it.
        Box(Modifier.clickable { menu.value = true }.padding(8.dp)) {
            FolderMoreMenu(
                menu,
                onRename = { RenameFolderAction(folder, folderToRename, renameText)() },
                onMove = { MoveFolderAction(folder, folderToMove)() },
                onDelete = { DeleteFolderAction(folder, folderToDelete)() },
            )
        }
    }
}

/**
 * A saved document row whose menu offers rename, move and delete. Every choice closes the menu
 * first. Rename sets docToRename and fills renameText with the current title, so the name dialog
 * opens already filled.
 */
@Composable
internal fun DocRow(
    doc: StudentDocEntity,
    scope: CoroutineScope,
    libraryDao: LibraryDao,
    viewer: String,
    context: Context,
    onOpenPdf: (File, String, Int) -> Unit,
    dao: StudentDocDao,
    booksById: MutableState<Map<Int, Book>>,
    dbLang: String,
    openGroupTitle: MutableState<String?>,
    openGroupKey: MutableState<String?>,
    docToMove: MutableState<StudentDocEntity?>,
    docToRename: MutableState<StudentDocEntity?>,
    renameText: MutableState<String>,
) {
    // Per-row menu flag, remembered across recompositions of this row.
    val menu = remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth()
            .clickable { OpenDocAction(doc, scope, booksById, libraryDao, dbLang, openGroupTitle, openGroupKey, viewer, context, onOpenPdf)() }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.PictureAsPdf, contentDescription = null, tint = Color(0xFFC62828), modifier = Modifier.size(28.dp))
        Spacer(Modifier.width(12.dp))
        // A blank title shows the untitled string instead of an empty row.
        AppText(doc.title.ifBlank { stringResource(R.string.docs_untitled) }, modifier = Modifier.weight(1f), fontSize = 15.sp)
        Box {
            IconButton(onClick = { menu.value = true }) {
                Icon(Icons.Default.MoreVert, contentDescription = stringResource(R.string.docs_more))
            }
            DropdownMenu(expanded = menu.value, onDismissRequest = { menu.value = false }) {
                DropdownMenuItem(text = { Text(stringResource(R.string.docs_rename)) }, onClick = {
                    menu.value = false
                    docToRename.value = doc
                    renameText.value = doc.title
                }, leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) })
                DropdownMenuItem(text = { Text(stringResource(R.string.docs_move)) }, onClick = {
                    menu.value = false
                    MoveDocAction(doc, docToMove)()
                }, leadingIcon = { Icon(Icons.Default.Folder, contentDescription = null) })
                DropdownMenuItem(text = { Text(stringResource(R.string.docs_delete)) }, onClick = {
                    menu.value = false
                    DeleteDocLaunchAction(scope, dao, doc)()
                }, leadingIcon = { Icon(Icons.Default.Delete, contentDescription = null) })
            }
        }
    }
}

/**
 * A book inside an opened volume group, titled in the database language and opened through
 * OpenSavedPdfAction.
 */
@Composable
internal fun BookRow(
    book: Book,
    dbLang: String,
    viewer: String,
    context: Context,
    onOpenPdf: (File, String, Int) -> Unit,
    booksById: MutableState<Map<Int, Book>>,
) {
    val title = volumeChildTitle(book, dbLang)
    Row(
        Modifier.fillMaxWidth().clickable { OpenSavedPdfAction(book, title, viewer, context, onOpenPdf, booksById)() }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.PictureAsPdf, contentDescription = null, tint = Color(0xFFC62828), modifier = Modifier.size(28.dp))
        Spacer(Modifier.width(12.dp))
        AppText(title, modifier = Modifier.weight(1f), fontSize = 15.sp)
    }
}

/** One row of a folder tree: indented by [level], highlighted when [selected]. */
@Composable
internal fun DocsTreeRow(
    level: Int,
    docs: List<StudentDocEntity>,
    expanded: Boolean,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    content: @Composable RowScope.() -> Unit,
) {
    // Indent grows with level, so level 1 starts at 28 dp.
    Row(
        Modifier.fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(start = TREE_ROW_START + TREE_INDENT * level, top = 2.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        content()
        // The document count shows only on an enabled row that has documents and is collapsed;
        // once the folder is expanded its documents are listed below.
        if (enabled && docs.isNotEmpty() && !expanded) AppText("${docs.size}", color = Color.Gray, fontSize = 12.sp)
    }
}

/** A folder of the pick tree with its open sub-folders. */
@Composable
internal fun AddToMyDocsFolderPickBranch(
    folder: StudentFolderEntity,
    folders: List<StudentFolderEntity>,
    docs: List<StudentDocEntity>,
    depth: Int,
    linesToParent: List<Boolean>,
    isLastChild: Boolean,
    selectedId: Long?,
    expandedIds: Set<Long>,
    radioColors: RadioButtonColors,
    onSelect: (Long) -> Unit,
    onToggleExpand: (Set<Long>) -> Unit,
) {
    // Recursive: each open folder draws its children one level deeper. linesToParent gains one
    // flag per level, true when this folder is not the last child. isLastChild marks the last of
    // the kids.
    val kids = folderChildren(folders, folder.id)
    val open = folder.id in expandedIds
    DocsTreeRow(
        level = depth,
        docs = docs.filter { it.folderId == folder.id },
        expanded = open,
        selected = selectedId == folder.id,
        enabled = true,
        onClick = { onSelect(folder.id) },
    ) {
        // The radio and the whole row both select the folder; selecting does not change expansion.
        RadioButton(selected = selectedId == folder.id, onClick = { onSelect(folder.id) }, colors = radioColors)
        Icon(
            if (open) Icons.Default.KeyboardArrowDown else Icons.Default.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(22.dp).clickable(enabled = kids.isNotEmpty()) {
                // The toggle works only when there are children, and a leaf's grey arrow ignores
                // taps. The new set goes up through onToggleExpand, since the dialog owns
                // expandedIds.
                onToggleExpand(if (open) expandedIds - folder.id else expandedIds + folder.id)
            },
            tint = if (kids.isEmpty()) Color.LightGray else TreeFolderTint,
        )
        Icon(Icons.Default.Folder, contentDescription = null, modifier = Modifier.size(24.dp), tint = TreeFolderTint)
        Spacer(Modifier.width(8.dp))
        AppText(folder.name, modifier = Modifier.weight(1f), fontSize = 15.sp)
    }
    // Children are composed only while this folder is open.
    if (open) {
        kids.forEachIndexed { idx, kid ->
            AddToMyDocsFolderPickBranch(
                kid, folders, docs, depth + 1, linesToParent + !isLastChild, idx == kids.lastIndex,
                selectedId, expandedIds, radioColors, onSelect, onToggleExpand,
            )
        }
    }
}

/** The folder picker dialog used to add a book to my documents, or to move a document or folder. */
@Composable
fun AddToMyDocsDialog(
    title: String,
    folders: List<StudentFolderEntity>,
    onDismiss: () -> Unit,
    onPick: (StudentFolderEntity) -> Unit,
    allowRootPick: Boolean = false,
    onPickRoot: (() -> Unit)? = null,
    initialSelectedId: Long? = null,
) {
    // The picker keeps its own selection, starting at initialSelectedId.
    val context = LocalContext.current
    val selectedId = remember { mutableStateOf(initialSelectedId) }
    val rootExpanded = remember { mutableStateOf(true) }
    // Every folder starts expanded; the set is taken from the folders of the first composition, so
    // folders that appear later start collapsed.
    val expandedIds = remember { mutableStateOf(folders.map { it.id }.toSet()) }
    val radioColors = RadioButtonDefaults.colors(selectedColor = DocsPrimary)
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(20.dp), color = Color.White) {
            AddToMyDocsDialogContent(
                title, folders, stringResource(R.string.docs_create_folder_first), selectedId, radioColors,
                rootExpanded, emptyList(), expandedIds, onDismiss, allowRootPick, onPickRoot, context, onPick,
            )()
        }
    }
}

/** The whole folder tree with its documents, for the tree view. */
@Composable
internal fun MyDocsTree(
    folders: List<StudentFolderEntity>,
    docs: List<StudentDocEntity>,
    booksById: Map<Int, Book>,
    volumeChildren: Map<String, List<Book>>,
    dbLang: String,
    selectedFolderId: Long?,
    onSelectFolderId: (Long?) -> Unit,
    modifier: Modifier,
    onRequestMoveFolder: (StudentFolderEntity) -> Unit,
    onRequestRenameFolder: (StudentFolderEntity) -> Unit,
    onRequestDeleteFolder: (StudentFolderEntity) -> Unit,
    onOpenDoc: (StudentDocEntity) -> Unit,
    onEnsureVolumeLoaded: (String) -> Unit,
    onOpenBook: (Book) -> Unit,
    onRequestMoveDoc: (StudentDocEntity) -> Unit,
    onRequestRenameDoc: (StudentDocEntity) -> Unit,
    onDeleteDoc: (StudentDocEntity) -> Unit,
) {
    // Expansion is local to this composable and starts empty, so the tree first shows only the
    // root folders, collapsed.
    val expanded = remember { mutableStateOf(emptySet<Long>()) }
    // Holds document ids, not group keys, so two documents of the same volume group open and close
    // separately.
    val openVolumes = remember { mutableStateOf(emptySet<Long>()) }
    // The tree flattened into rows: (depth, folder or doc or book).
    val rows = ArrayList<Pair<Int, Any>>()
    // Pre-order walk: a folder's row comes first. If it is expanded, its sub-folder rows follow,
    // then its documents at depth + 1, each followed at depth + 2 by its volume's books when that
    // document is open and the group is loaded. Root A expanded, with sub-folder B and document D,
    // gives A at 0, B at 1, D at 1. The list is rebuilt on every composition.
    fun walk(parent: Long, depth: Int) {
        for (f in folderChildren(folders, parent)) {
            rows.add(depth to f)
            if (f.id in expanded.value) {
                walk(f.id, depth + 1)
                for (d in docs.filter { it.folderId == f.id }) {
                    rows.add(depth + 1 to d)
                    val group = booksById[d.bookId]?.takeIf { it.isVolume == 1 }?.bookGroupKey.orEmpty()
                    if (group.isNotBlank() && d.id in openVolumes.value) {
                        // Nothing is added until loadVolume has filled this group; that map change
                        // recomposes the tree and the books then appear.
                        volumeChildren[group]?.forEach { rows.add(depth + 2 to it) }
                    }
                }
            }
        }
    }
    walk(0L, 0)
    // Rows are empty only when no folder has parentId 0, since documents are listed only under
    // folders.
    if (rows.isEmpty()) {
        Box(modifier, contentAlignment = Alignment.Center) {
            AppText(stringResource(R.string.docs_no_folders), color = Color.Gray)
        }
        return
    }
    LazyColumn(modifier) {
        // Items are keyed by index, so remembered state such as a folder's menu flag stays with
        // the position, not with the folder.
        items(rows.size) { i ->
            val (depth, item) = rows[i]
            when (item) {
                is StudentFolderEntity -> {
                    val menu = remember { mutableStateOf(false) }
                    val open = item.id in expanded.value
                    // Tapping a folder both reports it as selected and toggles its expansion.
                    DocsTreeRow(depth, docs.filter { it.folderId == item.id }, open, selectedFolderId == item.id, true, onClick = {
                        onSelectFolderId(item.id)
                        expanded.value = if (open) expanded.value - item.id else expanded.value + item.id
                    }) {
                        Icon(if (open) Icons.Default.KeyboardArrowDown else Icons.Default.KeyboardArrowRight, contentDescription = null, tint = TreeFolderTint)
                        Icon(Icons.Default.Folder, contentDescription = null, tint = TreeFolderTint, modifier = Modifier.size(26.dp))
                        Spacer(Modifier.width(8.dp))
                        AppText(
                            item.name, modifier = Modifier.weight(1f), fontSize = 16.sp,
                            color = if (selectedFolderId == item.id) DocsPrimary else Color.Unspecified,
                        )
                        Box(Modifier.clickable { menu.value = true }.padding(8.dp)) {
                            FolderMoreMenu(menu, { onRequestRenameFolder(item) }, { onRequestMoveFolder(item) }, { onRequestDeleteFolder(item) })
                        }
                    }
                }
                is StudentDocEntity -> {
                    // A document counts as a volume only when its book is in booksById with
                    // isVolume 1. Tapping a volume loads its group and shows or hides its books,
                    // while any other document opens through onOpenDoc.
                    val group = booksById[item.bookId]?.takeIf { it.isVolume == 1 }?.bookGroupKey.orEmpty()
                    DocsTreeRow(depth, emptyList(), false, false, false, onClick = {
                        if (group.isNotBlank()) {
                            onEnsureVolumeLoaded(group)
                            openVolumes.value = if (item.id in openVolumes.value) openVolumes.value - item.id else openVolumes.value + item.id
                        } else {
                            onOpenDoc(item)
                        }
                    }) {
                        Icon(Icons.Default.PictureAsPdf, contentDescription = null, tint = Color(0xFFC62828), modifier = Modifier.size(24.dp))
                        Spacer(Modifier.width(8.dp))
                        AppText(item.title, modifier = Modifier.weight(1f), fontSize = 15.sp)
                        IconButton(onClick = { onRequestRenameDoc(item) }) { Icon(Icons.Default.Edit, contentDescription = stringResource(R.string.docs_rename)) }
                        IconButton(onClick = { onRequestMoveDoc(item) }) { Icon(Icons.Default.Folder, contentDescription = stringResource(R.string.docs_move)) }
                        IconButton(onClick = { onDeleteDoc(item) }) { Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.docs_delete)) }
                    }
                }
                is Book -> DocsTreeRow(depth, emptyList(), false, false, false, onClick = { onOpenBook(item) }) {
                    Icon(Icons.Default.PictureAsPdf, contentDescription = null, tint = Color(0xFFC62828), modifier = Modifier.size(22.dp))
                    Spacer(Modifier.width(8.dp))
                    AppText(volumeChildTitle(item, dbLang), modifier = Modifier.weight(1f), fontSize = 14.sp)
                }
            }
        }
    }
}

/** The view-mode button's icon: the tree or the list icon of the current mode. */
internal class ViewMenuIcon(private val treeMode: Boolean) {
    @Composable
    operator fun invoke() {
        // Tree icon in tree mode, list icon otherwise, both white.
        Icon(
            if (treeMode) Icons.Default.AccountTree else Icons.AutoMirrored.Filled.ViewList,
            contentDescription = stringResource(R.string.docs_view),
            tint = Color.White,
        )
    }
}

@Composable
internal fun NameDialog(
    title: String,
    text: MutableState<String>,
    confirm: String,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // Confirm passes the trimmed text and does nothing when it is empty after trimming: "  Notes "
    // confirms "Notes", and "   " is ignored. The field edits the caller's holder, so the typed
    // text stays there after the dialog closes.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            OutlinedTextField(
                value = text.value,
                onValueChange = { text.value = it },
                singleLine = true,
                label = { Text(stringResource(R.string.docs_folder_name)) },
            )
        },
        confirmButton = {
            TextButton(onClick = { text.value.trim().takeIf { it.isNotEmpty() }?.let(onConfirm) }) { Text(confirm) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.docs_cancel)) } },
    )
}
