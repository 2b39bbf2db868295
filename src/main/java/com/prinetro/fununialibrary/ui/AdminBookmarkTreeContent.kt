/*
 * Draws the admin bookmarks as a read-only collapsible tree. Each admin row is copied into a
 * BookmarkEntity so that bookmarkChildren can pick and sort it the same way as the user's rows.
 * AdminBookmarkBranch draws the children of one parent and calls itself for each open folder,
 * indenting by depth. Open state lives in the caller's expandedIds and changes only through
 * onToggleExpansion.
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
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.data.AdminBookmarkEntity
import com.prinetro.fununialibrary.data.BookmarkEntity

/**
 * The admin bookmark tree, read only: folders open and close through [expandedIds], a bookmark
 * row goes to its page. Ordered like the user's tree ([bookmarkChildren]).
 */
@Composable
fun AdminBookmarkTreeContent(
    adminList: List<AdminBookmarkEntity>,
    expandedIds: SnapshotStateMap<Long, Boolean>,
    onToggleExpansion: (Long) -> Unit,
    onPageSelected: (Int) -> Unit,
) {
    // Only the fields bookmarkChildren and the rows need are carried over, under the same ids, so
    // expandedIds keys match admin ids.
    val rows = adminList.map { BookmarkEntity(it.id, it.bookName, it.title, it.page, it.parentId, it.isFolder) }
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
        // Parent 0 is the top level, which also collects rows whose parent is missing or is
        // themselves.
        AdminBookmarkBranch(rows, 0L, 0, expandedIds, onToggleExpansion, onPageSelected)
    }
}

@Composable
private fun AdminBookmarkBranch(
    all: List<BookmarkEntity>,
    parentId: Long,
    depth: Int,
    expandedIds: SnapshotStateMap<Long, Boolean>,
    onToggleExpansion: (Long) -> Unit,
    onPageSelected: (Int) -> Unit,
) {
    // Caps recursion at 33 levels, so a parent cycle in the stored rows cannot nest without end;
    // deeper rows are not drawn.
    if (depth > 32) return
    for (item in bookmarkChildren(all, parentId)) {
        // A folder with no entry in the map counts as closed.
        val open = expandedIds[item.id] == true
        // A folder click toggles it; a bookmark click jumps to its page, and a bookmark with a
        // null page does nothing.
        Row(
            Modifier
                .fillMaxWidth()
                .clickable { if (item.isFolder) onToggleExpansion(item.id) else item.page?.let(onPageSelected) }
                .padding(start = (12 + depth * 20).dp, end = 8.dp, top = 12.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                if (item.isFolder) (if (open) Icons.Filled.FolderOpen else Icons.Filled.Folder) else Icons.Filled.Bookmark,
                contentDescription = null,
                tint = Color(0xFF2E7D32),
                modifier = Modifier.size(20.dp),
            )
            // Bookmarks with a page show it after the title, e.g. "Intro  ·  12"; folders show
            // only the title.
            AppText(
                if (item.isFolder || item.page == null) item.title else "${item.title}  ·  ${item.page}",
                Modifier.weight(1f).padding(start = 8.dp),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (item.isFolder && open) AdminBookmarkBranch(all, item.id, depth + 1, expandedIds, onToggleExpansion, onPageSelected)
    }
}
