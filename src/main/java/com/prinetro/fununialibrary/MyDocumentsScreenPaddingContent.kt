/*
 * Renders the body of a documents screen inside scaffold padding, as either a tree or a drill-down
 * list. The class receives the screen's Compose state holders and reads them on every
 * recomposition, while its callbacks write to them, so navigation and dialogs driven from the same
 * MutableState objects react to a tap here. In tree mode all data and actions go to MyDocsTree.
 * Otherwise openFolderId and openGroupKey pick one of three views: the root folders, the books of
 * one volume group, or an open folder's sub-folders and documents.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import com.prinetro.fununialibrary.data.StudentDocDao
import com.prinetro.fununialibrary.data.StudentDocEntity
import com.prinetro.fununialibrary.data.StudentFolderEntity
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * folders and docs are State and track updates, but folderDocs is a plain list fixed when the
 * instance is built, so the in-folder view shows only what the caller passed at construction.
 */
internal class MyDocumentsScreenPaddingContent(
    private val treeMode: Boolean,
    private val dbLang: String,
    private val scope: CoroutineScope,
    private val libraryDao: LibraryDao,
    private val viewer: String,
    private val context: Context,
    private val onOpenPdf: (File, String, Int) -> Unit,
    private val dao: StudentDocDao,
    private val folders: State<List<StudentFolderEntity>>,
    private val docs: State<List<StudentDocEntity>>,
    private val folderDocs: List<StudentDocEntity>,
    private val booksById: MutableState<Map<Int, Book>>,
    private val volumeChildren: MutableState<Map<String, List<Book>>>,
    private val selectedFolderId: MutableState<Long?>,
    private val folderToMove: MutableState<StudentFolderEntity?>,
    private val folderToRename: MutableState<StudentFolderEntity?>,
    private val renameText: MutableState<String>,
    private val folderToDelete: MutableState<StudentFolderEntity?>,
    private val openGroupTitle: MutableState<String?>,
    private val openGroupKey: MutableState<String?>,
    private val docToMove: MutableState<StudentDocEntity?>,
    private val docToRename: MutableState<StudentDocEntity?>,
    private val openFolderId: MutableState<Long?>,
    private val primary: Color,
) {

    /**
     * Takes the scaffold's content padding, and every branch below applies it with
     * fillMaxSize().padding(padding) so content does not sit under the bars.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        if (treeMode) {
            // Callbacks wrapped in remember keep the same lambda instance across recompositions
            // while their keys are unchanged; the rest are rebuilt each time. The rename callbacks
            // copy the current name or title into renameText so the rename input starts filled.
            MyDocsTree(
                folders = folders.value, docs = docs.value,
                booksById = booksById.value, volumeChildren = volumeChildren.value,
                dbLang = dbLang, selectedFolderId = selectedFolderId.value,
                onSelectFolderId = { id -> selectedFolderId.value = id },
                modifier = Modifier.fillMaxSize().padding(padding),
                onRequestMoveFolder = { f -> folderToMove.value = f },
                onRequestRenameFolder = { f -> folderToRename.value = f; renameText.value = f.name },
                onRequestDeleteFolder = { f -> folderToDelete.value = f },
                onOpenDoc = remember(scope, libraryDao, viewer, context, onOpenPdf) {
                    { d: StudentDocEntity -> openDoc(
                        scope, booksById, libraryDao, dbLang, openGroupTitle,
                        openGroupKey, viewer, context, onOpenPdf, d
                    ) }
                },
                onEnsureVolumeLoaded = remember(scope, libraryDao, viewer) {
                    { title: String -> loadVolume(
                        scope, volumeChildren, libraryDao, viewer, title
                    ) }
                },
                onOpenBook = remember(viewer, context, onOpenPdf) {
                    { b: Book -> openSavedPdf(
                        viewer, context, onOpenPdf, booksById, b.bookId,
                        volumeChildTitle(b, dbLang)
                    ) }
                },
                onRequestMoveDoc = { d -> docToMove.value = d },
                onRequestRenameDoc = { d -> docToRename.value = d; renameText.value = d.title },
                onDeleteDoc = remember(scope, dao) {
                    { d: StudentDocEntity -> scope.launch(Dispatchers.IO) { dao.deleteDoc(d.id) } }
                },
            )
        } else {
        // The open folder id is read once so that the branch choice and the folderChildren lookup
        // use the same value.
        val currentOpen = openFolderId.value
        // A null open folder means the root level, which lists the folders whose parent is 0L.
        if (currentOpen == null) {
            // Root: list sub-folders of root
            val rootFolders = folderChildren(folders.value, 0L)
            // With no root folders, a centred folder icon and a message replace the list.
            if (rootFolders.isEmpty()) {
                Column(modifier = Modifier.fillMaxSize().padding(padding), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Default.Folder, contentDescription = null, modifier = Modifier.size(48.dp), tint = primary)
                    Spacer(Modifier.height(8.dp))
                    AppText(stringResource(R.string.docs_no_folders), color = Color.Gray)
                }
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(vertical = 8.dp)) {
                    // Folder ids serve as keys so each row keeps its own state when the list
                    // changes order.
                    items(rootFolders.size, key = { rootFolders[it].id }) { idx ->
                        val f = rootFolders[idx]
                        // FolderRow receives the shared state holders instead of callbacks, so any
                        // change it makes to them shows up here on the next recomposition.
                        FolderRow(
                            f, folders, docs, openGroupKey, openFolderId, selectedFolderId,
                            folderToRename, renameText, folderToMove, folderToDelete,
                        )
                    }
                }
            }
        } else if (openGroupKey.value != null) {
            // This view is reachable only while a folder is open. When a group key is also set,
            // the volume's books are shown instead of the folder's contents.
            val vkey = openGroupKey.value!!
            // showing volume children
            val kids = volumeChildren.value[vkey]
            // A missing map entry means the volume has not loaded yet, while an empty list means
            // it loaded with no books. For example, a key with no entry shows the loading text,
            // and a key mapped to emptyList() shows the no-PDFs text.
            if (kids == null) {
                Column(modifier = Modifier.fillMaxSize().padding(padding), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                    AppText(stringResource(R.string.docs_loading), color = Color.Gray)
                }
            } else if (kids.isEmpty()) {
                Column(modifier = Modifier.fillMaxSize().padding(padding), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                    AppText(stringResource(R.string.docs_no_pdfs_volume), color = Color.Gray)
                }
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(vertical = 8.dp)) {
                    // Book ids are the row keys, and BookRow gets the viewer, context and PDF
                    // callback it needs to open the book.
                    items(kids.size, key = { kids[it].bookId }) { idx ->
                        BookRow(kids[idx], dbLang, viewer, context, onOpenPdf, booksById)
                    }
                }
            }
        } else {
            // In-folder content: sub-folders + documents
            val sub = folderChildren(folders.value, currentOpen!!)
            // The empty message appears only when the open folder has neither sub-folders nor
            // documents; either one alone is enough to show the list.
            if (sub.isEmpty() && folderDocs.isEmpty()) {
                Column(modifier = Modifier.fillMaxSize().padding(padding), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                    AppText(stringResource(R.string.docs_no_books_folder), color = Color.Gray)
                }
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(vertical = 8.dp)) {
                    // Folders and documents share one LazyColumn, whose keys must be unique across
                    // the whole list, so prefixes keep a folder and a document with the same
                    // numeric id apart. For example, folder 5 and document 5 become "f-5" and
                    // "d-5". The root list holds only folders, so it uses raw ids.
                    items(sub.size, key = { "f-${sub[it].id}" }) { idx ->
                        val f = sub[idx]
                        FolderRow(
                            f, folders, docs, openGroupKey, openFolderId, selectedFolderId,
                            folderToRename, renameText, folderToMove, folderToDelete,
                        )
                    }
                    // Documents come after all sub-folders because this items block is added after
                    // the folder block.
                    items(folderDocs.size, key = { "d-${folderDocs[it].id}" }) { idx ->
                        val d = folderDocs[idx]
                        // DocRow gets the scope, both DAOs and the move and rename state holders,
                        // so it can open a document and start its actions from within the row.
                        DocRow(
                            d, scope = scope, libraryDao = libraryDao, viewer = viewer,
                            context = context, onOpenPdf = onOpenPdf, dao = dao,
                            booksById = booksById, dbLang = dbLang,
                            openGroupTitle = openGroupTitle, openGroupKey = openGroupKey,
                            docToMove = docToMove, docToRename = docToRename,
                            renameText = renameText,
                        )
                    }
                }
            }
        }
        }
    }

}
