/*
 * Holds the user's editable bookmark tree. bookmarkChildren picks and sorts one level of the flat
 * list. BookmarkTreeContent draws the top add button, an empty note and the root branch.
 * BookmarkBranch draws each row with its buttons and recurses into open folders. Every change
 * (toggle, jump, add, rename, delete) leaves through a callback; this code keeps no state of its
 * own apart from the scroll position.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.data.BookmarkEntity

/**
 * Children of [parentId] in [all], folders first, then by page and title. A row whose parent is
 * not in the list counts as top level, so nothing is lost when a parent row is gone.
 */
internal fun bookmarkChildren(all: List<BookmarkEntity>, parentId: Long): List<BookmarkEntity> {
    // A set of all ids, so each row's parent can be looked up in constant time.
    val ids = all.mapTo(HashSet()) { it.id }
    // At the top level, a row is kept if its parent is 0, unknown, or itself. Below that, a row is
    // kept only if it names this parent and is not the parent itself. The sort puts folders first
    // (false sorts before true), then pages ascending with null pages last, then titles. So folder
    // A, bookmark B on page 3 and bookmark C on page 1 come out as A, C, B.
    return all.filter { b ->
        if (parentId == 0L) b.parentId == 0L || b.parentId !in ids || b.parentId == b.id
        else b.parentId == parentId && b.id != parentId
    }.sortedWith(compareBy<BookmarkEntity>({ !it.isFolder }, { it.page ?: Int.MAX_VALUE }, { it.title }))
}

/**
 * The user's bookmark tree: folders open and close through [expandedIds], a bookmark row jumps
 * to its page; each row can be renamed or deleted, folders take new bookmarks.
 */
@Composable
fun BookmarkTreeContent(
    rootBookmarks: List<BookmarkEntity>,
    expandedIds: SnapshotStateMap<Long, Boolean>,
    onToggleExpr: (Long) -> Unit,
    onPageClick: (Int) -> Unit,
    onEditBookmark: (BookmarkEntity) -> Unit,
    onDeleteBookmark: (BookmarkEntity) -> Unit,
    onAddBookmark: (Long) -> Unit,
) {
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
        // Passing 0 asks for a new bookmark at the top level.
        TextButton(onClick = { onAddBookmark(0L) }, modifier = Modifier.padding(horizontal = 8.dp)) {
            Icon(Icons.Filled.Add, contentDescription = null)
            AppText("বুকমার্ক যোগ করুন")
        }
        // Shown only for an empty list; the branch below then finds no children and draws nothing.
        if (rootBookmarks.isEmpty()) {
            AppText("কোনো বুকমার্ক নেই", Modifier.padding(16.dp), Color.Gray, fontSize = 14.sp)
        }
        // The whole flat list goes down; each level filters it again through bookmarkChildren.
        BookmarkBranch(rootBookmarks, 0L, 0, expandedIds, onToggleExpr, onPageClick, onEditBookmark, onDeleteBookmark, onAddBookmark)
    }
}

@Composable
private fun BookmarkBranch(
    all: List<BookmarkEntity>,
    parentId: Long,
    depth: Int,
    expandedIds: SnapshotStateMap<Long, Boolean>,
    onToggleExpr: (Long) -> Unit,
    onPageClick: (Int) -> Unit,
    onEditBookmark: (BookmarkEntity) -> Unit,
    onDeleteBookmark: (BookmarkEntity) -> Unit,
    onAddBookmark: (Long) -> Unit,
) {
    // depth is capped, so a parent loop in stored rows cannot recurse without end
    if (depth > 32) return
    for (item in bookmarkChildren(all, parentId)) {
        // A folder missing from the map counts as closed.
        val open = expandedIds[item.id] == true
        Row(
            Modifier
                .fillMaxWidth()
                .clickable {
                    // A folder only toggles; the next line jumps only for non-folders that have a
                    // page.
                    if (item.isFolder) onToggleExpr(item.id)
                    item.page?.let { if (!item.isFolder) onPageClick(it) }
                }
                .padding(start = (12 + depth * 20).dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                if (item.isFolder) (if (open) Icons.Filled.FolderOpen else Icons.Filled.Folder) else Icons.Filled.Bookmark,
                contentDescription = null,
                tint = Color(0xFF2E7D32),
                modifier = Modifier.size(20.dp),
            )
            AppText(
                if (item.isFolder || item.page == null) item.title else "${item.title}  ·  ${item.page}",
                Modifier.weight(1f).padding(start = 8.dp),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Only folders get an add button, which passes the folder's id as the new bookmark's
            // parent.
            if (item.isFolder) {
                IconButton(onClick = { onAddBookmark(item.id) }) { Icon(Icons.Filled.Add, contentDescription = "যোগ") }
            }
            // Rename and delete are offered on every row, folders included.
            IconButton(onClick = { onEditBookmark(item) }) { Icon(Icons.Filled.Edit, contentDescription = "নাম পরিবর্তন") }
            IconButton(onClick = { onDeleteBookmark(item) }) { Icon(Icons.Filled.Delete, contentDescription = "মুছুন") }
        }
        // Children are drawn right under their folder, one level deeper, only while it is open.
        if (item.isFolder && open) {
            BookmarkBranch(all, item.id, depth + 1, expandedIds, onToggleExpr, onPageClick, onEditBookmark, onDeleteBookmark, onAddBookmark)
        }
    }
}
