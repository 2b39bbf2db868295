/*
 * Shows library pages: a tree browsed node by node, one home shelf in full, and a shared "add to
 * my documents" action. NavTreePage loads the tree's roots on IO and keeps the opened node ids in
 * LibraryTreeNav's path for the tree key. The last id in that path picks the shown node, whose
 * sub-nodes appear as cards and whose books are fetched from the DAO into `booksById`.
 * PhoneShelfMorePage loads one shelf's category and lays its books out in rows of two.
 * rememberAddToMyDocs holds a pending book, shows the folder dialog for it, and files the book on
 * IO.
 */
package com.prinetro.fununialibrary

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.LibraryDao
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The nav_tree page: one library tree (shariah, madani, darse, firaq or a custom nav tree) opened
 * at [startNodeId]. The path of opened nodes is the tree's [LibraryTreeNav] path; a node shows its
 * sub-nodes as cards and its books two to a row. Back closes the last opened node, then the page.
 */
@Composable
fun NavTreePage(
    treeKey: String,
    startNodeId: Int,
    dbLang: String,
    libraryDao: LibraryDao,
    refreshTrigger: Int,
    onBack: () -> Unit,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onOpenVolumes: (String, String) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val viewer = remember { ProfileManager(context).getViewer() }
    // Empty until the tree for `treeKey` has loaded. It reloads when the key changes.
    val roots = produceState(emptyList<ShariahNode>(), treeKey) {
        value = withContext(Dispatchers.IO) { fetchLibraryTreeByKey(context, treeKey) }
    }.value
    // The path list is kept per tree key by LibraryTreeNav. This page clears it, adds to it and
    // pops it.
    val path = LibraryTreeNav.path(treeKey)
    LaunchedEffect(treeKey, startNodeId) {
        // Resetting on each key or start node makes the page open at `startNodeId`. A start id of
        // 0 or less opens at the roots.
        path.clear()
        if (startNodeId > 0) path.add(startNodeId)
    }
    // Back pops while the path is longer than its floor, which is 1 with a start node and 0
    // without; at the floor it clears the path and leaves. With start 5 and path [5, 9], back
    // gives [5], and the next back leaves the page.
    BackHandler { if (path.size > (if (startNodeId > 0) 1 else 0)) LibraryTreeNav.pop(treeKey) else { path.clear(); onBack() } }

    // `current` is null when the path is empty or its last id is not in the loaded roots. Then the
    // root nodes are shown as the cards.
    val current = path.lastOrNull()?.let { findShariahNode(roots, it) }
    val children = current?.children ?: roots
    val booksById = remember { mutableStateOf<Map<Int, Book>>(emptyMap()) }
    // The node's books are fetched again when the node or `refreshTrigger` changes. With no node
    // the id list is empty.
    LaunchedEffect(current, refreshTrigger) {
        val ids = current?.books?.map { it.bookId }.orEmpty()
        booksById.value = withContext(Dispatchers.IO) { libraryDao.getBooksByIds(ids) }.associateBy { it.bookId }
    }
    val addToDocs = rememberAddToMyDocs()

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Row(
            Modifier.fillMaxWidth().background(Color(0xFF1B6B43)).horizontalScroll(rememberScrollState()).padding(6.dp),
            horizontalArrangement = Arrangement.Start
        ) {
            // Ids not found in the roots are skipped. Tapping a crumb pops until that node is
            // last.
            path.mapNotNull { findShariahNode(roots, it) }.forEach { node ->
                Box(Modifier.clickable { while (path.isNotEmpty() && path.last() != node.nodeId) LibraryTreeNav.pop(treeKey) }) {
                    ShariahBreadcrumbLineItem(shariahNodeName(node, dbLang))
                }
            }
        }
        children.chunked(2).forEachIndexed { row, pair ->
            Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 5.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                pair.forEachIndexed { index, node ->
                    Box(Modifier.weight(1f)) {
                        // `row * 2 + index` gives each card its running position in the grid.
                        SectionCard(name = shariahNodeName(node, dbLang), index = row * 2 + index) { path.add(node.nodeId) }
                    }
                }
                // An odd last row gets a spacer, so its single card keeps half the width.
                repeat(2 - pair.size) { Spacer(Modifier.weight(1f)) }
            }
        }
        if (current != null) {
            ShariahNodeColumn(
                node = current,
                dbLang = dbLang,
                viewer = viewer,
                libraryDao = libraryDao,
                context = context,
                scope = scope,
                refreshTrigger = refreshTrigger,
                onDownload = onDownload,
                onOpenPdf = onOpenPdf,
                onOpenVolumes = onOpenVolumes,
                onOpenNotes = onOpenNotes,
                onOpenPrintEditions = onOpenPrintEditions,
                onAddToMyDocs = addToDocs,
                booksById = booksById
            )
        }
    }
}

/**
 * The phone_shelf_more page: every book of one home shelf ([findPhoneCategory] of the shelf tree
 * and node), two to a row, under the shelf's title.
 */
@Composable
fun PhoneShelfMorePage(
    shelfTree: String,
    shelfNode: Int,
    dbLang: String,
    libraryDao: LibraryDao,
    refreshTrigger: Int,
    onBack: () -> Unit,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onOpenVolumes: (String, String) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val viewer = remember { ProfileManager(context).getViewer() }
    // Null until the shelf has loaded, so the title and the list start empty.
    val category = produceState<PhoneCategory?>(null, shelfTree, shelfNode) {
        value = withContext(Dispatchers.IO) { findPhoneCategory(context, shelfTree, shelfNode) }
    }.value
    val addToDocs = rememberAddToMyDocs()
    BackHandler { onBack() }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        // The title follows `dbLang` and falls back to the Bengali name when that one is blank.
        val title = when (dbLang) {
            "ar" -> category?.nameAr
            "en" -> category?.nameEn
            else -> category?.nameBn
        }.orEmpty().ifBlank { category?.nameBn.orEmpty() }
        AppText(title, Modifier.padding(14.dp), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        category?.books.orEmpty().chunked(2).forEach { rowBooks ->
            PhoneCategoryBookRow(
                rowBooks = rowBooks,
                dbLang = dbLang,
                viewer = viewer,
                libraryDao = libraryDao,
                context = context,
                scope = scope,
                refreshTrigger = refreshTrigger,
                onDownload = onDownload,
                onOpenPdf = onOpenPdf,
                onOpenVolumes = onOpenVolumes,
                onOpenNotes = onOpenNotes,
                onOpenPrintEditions = onOpenPrintEditions,
                onAddToMyDocs = addToDocs
            )
        }
    }
}

/** The book cards' "add to my documents": picks a folder and files the book there once. */
@Composable
internal fun rememberAddToMyDocs(): (Book, String) -> Unit {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each folder pick goes through this DAO. The folder list is collected from its flow, starting
    // empty.
    val dao = remember { BookmarkDatabase.getDatabase(context).studentDocDao() }
    val folders = dao.getFolders().collectAsState(initial = emptyList())
    // A non-null pair is the book waiting for a folder, and the folder dialog shows while it is
    // set.
    val pending = remember { mutableStateOf<Pair<Book, String>?>(null) }
    pending.value?.let { (book, title) ->
        AddToMyDocsDialog(
            title = title,
            folders = folders.value,
            onDismiss = { pending.value = null },
            onPick = { folder ->
                pending.value = null
                scope.launch {
                    // The pending pair is cleared before this runs. The toast then tells whether
                    // the book was added or was already in that folder.
                    val added = withContext(Dispatchers.IO) { addBookToMyFolder(dao, folder.id, book.bookId, title) }
                    Toast.makeText(context, if (added) "ফোল্ডারে যুক্ত হয়েছে" else "বইটি আগেই এই ফোল্ডারে আছে", Toast.LENGTH_SHORT).show()
                }
            },
        )
    }
    // The same lambda is returned on every composition. Calling it sets the pending pair, which
    // shows the dialog.
    return remember { { book, title -> pending.value = book to title } }
}
