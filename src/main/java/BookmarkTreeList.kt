/*
 * Shows PDF content beside a right-hand drawer holding a collapsible bookmark tree, where tapping
 * a bookmark reports its page and closes the drawer. PdfWithBookmarkDrawer owns the drawer state
 * and coroutine scope and hands a wrapped page callback to BookmarkTreeList. BookmarkTreeList
 * draws one row per item and calls itself for expanded children with depth one higher. Expansion
 * lives in per-row Compose state and is also written back onto each BookmarkItem.
 */
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.prinetro.fununialibrary.AppText

import kotlinx.coroutines.launch

@Composable
fun PdfWithBookmarkDrawer(
    bookmarks: List<BookmarkItem>,
    onPageClick: (Int) -> Unit,
    content: @Composable () -> Unit
) {
    // Opening and closing the drawer are suspending calls, so both are launched on this scope,
    // which is tied to this composable's lifetime.
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    val scope = rememberCoroutineScope()

    // Under right-to-left layout the drawer's start edge is the right side, so it slides in from
    // the right. The inner providers switch back to left-to-right so the sheet and the page
    // content are not mirrored.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        ModalNavigationDrawer(
            drawerState = drawerState,
            drawerContent = {
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    ModalDrawerSheet(
                        modifier = Modifier
                            .fillMaxHeight()
                            .width(300.dp),
                        drawerContainerColor = Color.White
                    ) {
                        AppText(
                            text = "বুকমার্ক সমূহ",
                            modifier = Modifier.padding(16.dp),
                            style = MaterialTheme.typography.headlineSmall,
                            color = Color(0xFF2E7D32)
                        )
                        HorizontalDivider()

                        // One scroll state covers the whole tree, so expanding deep branches
                        // lengthens a single scrollable column.
                        Box(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                            // The close animation is launched, not awaited, so onPageClick runs at
                            // once while the drawer is still sliding shut.
                            BookmarkTreeList(
                                bookmarks = bookmarks,
                                onPageClick = { page ->
                                    scope.launch { drawerState.close() }
                                    onPageClick(page)
                                }
                            )
                        }
                    }
                }
            }
        ) {
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Box(modifier = Modifier.fillMaxSize()) {
                    content()
                    // It is drawn after content in the same Box, so it sits above the page at the
                    // bottom-right under left-to-right layout.
                    FloatingActionButton(
                        onClick = { scope.launch { drawerState.open() } },
                        modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
                        containerColor = Color(0xFF2E7D32)
                    ) { Icon(Icons.Default.Menu, null, tint = Color.White) }
                }
            }
        }
    }
}

@Composable
fun BookmarkTreeList(
    bookmarks: List<BookmarkItem>,
    onPageClick: (Int) -> Unit,
    depth: Int = 0
) {
    Column(verticalArrangement = Arrangement.Top) {
        // Each row's expanded flag is seeded from item.isExpanded only when the row first enters
        // composition, and remember is tied to the item's position in the list.
        bookmarks.forEach { item ->
            val isExpanded = remember { mutableStateOf(item.isExpanded) }

            Column {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Rows with a page only navigate and never toggle, so children of such
                            // an item show only if its isExpanded was already true.
                            if (item.page != null) onPageClick(item.page!!)
                            else {
                                isExpanded.value = !isExpanded.value
                                // Writing the flag back keeps it across a parent collapse: the
                                // child rows leave composition and lose their remembered state,
                                // and on re-expansion they are seeded again from this field.
                                item.isExpanded = isExpanded.value
                            }
                        }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // গাছের বর্ডার/ওয়েব তৈরি করার বিশেষ অংশ
                    repeat(depth) {
                        // Each level adds a 20 dp column with a dashed vertical line through its
                        // centre. At depth 2 a row is pushed 40 dp right and shows two guides,
                        // which line up with the rows above because every level has the same
                        // width.
                        Box(
                            modifier = Modifier
                                .width(20.dp) // প্রতি লেভেলের চওড়া
                                .height(24.dp)
                                .drawBehind {
                                    // চিকন ড্যাশ ড্যাশ বর্ডার আঁকার জন্য
                                    val x = size.width / 2
                                    // Dash lengths and stroke width are in pixels, not dp: 5 px
                                    // drawn, 5 px gap, 2 px thick, spanning the full 24 dp height.
                                    drawLine(
                                        color = Color.LightGray,
                                        start = Offset(x, 0f),
                                        end = Offset(x, size.height),
                                        strokeWidth = 2f,
                                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(5f, 5f), 0f)
                                    )
                                }
                        )
                    }

                    // Items without a page act as folders, showing a down arrow when expanded and
                    // a right chevron when collapsed.
                    Icon(
                        imageVector = if (item.page == null) {
                            if (isExpanded.value) Icons.Default.KeyboardArrowDown else Icons.Default.ChevronRight
                        } else Icons.Default.Description,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = if (item.page == null) Color(0xFF2E7D32) else Color.Gray
                    )

                    Spacer(modifier = Modifier.width(8.dp))

                    // Weight 1 gives the title only the space left after the icon and page label,
                    // so a long title is cut with an ellipsis rather than pushing the page number
                    // off the row.
                    AppText(
                        text = item.title,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )

                    if (item.page != null) {
                        AppText("..... ${item.page}", color = Color.Gray, style = MaterialTheme.typography.labelSmall)
                    }
                }

                // Children render below their row, one level deeper. An empty list renders nothing
                // even when the row is expanded.
                if (isExpanded.value && item.children.isNotEmpty()) {
                    BookmarkTreeList(item.children, onPageClick, depth + 1)
                }
            }
        }
    }
}
