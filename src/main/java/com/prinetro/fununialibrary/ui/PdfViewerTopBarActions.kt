/*
 * Builds the reader top bar's right-hand buttons as a lambda with a RowScope receiver, so a caller
 * can run it inside another actions row. The bookmarks button opens the side drawer by launching
 * the suspending drawerState.open() on the given scope. The overflow button sets the shared
 * readerMenu flag to true. That flag drives a dropdown holding PdfViewerMenuItems, and dismissing
 * the dropdown sets it back to false.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CollectionsBookmark
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun PdfViewerTopBarActions(
    scope: CoroutineScope,
    drawerState: DrawerState,
    readerMenu: MutableState<Boolean>,
    onAddToFolder: () -> Unit,
    bookId: Int,
    ownMarkId: Int,
    context: Context,
    bookTitle: String,
    onOpenAuthor: () -> Unit,
    hideVideoTool: Boolean,
    showReaderTheme: MutableState<Boolean>,
    toolDetailKind: MutableState<String?>
): @Composable RowScope.() -> Unit {
    return {
        // The click handler cannot suspend, so it launches open() on the caller's scope, and the
        // drawer animates open from there.
        ReaderToolButton(
                                icon = Icons.Default.CollectionsBookmark,
                                contentDescription = "Bookmarks",
                                onClick = { scope.launch { drawerState.open() } }
                            )
                            // The Box gives the DropdownMenu the overflow button as its anchor, so
                            // the menu opens beside that button rather than at the row's edge.
                            Box {
                                ReaderToolButton(
                                    icon = Icons.Default.MoreVert,
                                    contentDescription = "আরও",
                                    onClick = { readerMenu.value = true }
                                )
                                // The menu shows while readerMenu.value is true; tapping outside
                                // or pressing back calls onDismissRequest, which clears the flag.
                                DropdownMenu(
                                    expanded = readerMenu.value,
                                    onDismissRequest = { readerMenu.value = false }
                                ) {
                                    // Arguments are passed by position, so their order must match
                                    // PdfViewerMenuItems' parameters; readerMenu, showReaderTheme
                                    // and toolDetailKind are handed over as MutableState so the
                                    // items can change them.
                                    PdfViewerMenuItems(
                                        onAddToFolder,
                                        bookId,
                                        ownMarkId,
                                        context,
                                        scope,
                                        bookTitle,
                                        onOpenAuthor,
                                        hideVideoTool,
                                        readerMenu,
                                        showReaderTheme,
                                        toolDetailKind,
                                    )
                                }
                            }
    }
}
