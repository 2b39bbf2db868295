/*
 * Builds the reader's whole top area as a composable lambda: a TopAppBar with title, back icon and
 * actions, and an optional spacer below it. The actions row first runs the caller's extraActions
 * and then the shared row from PdfViewerTopBarActions. That shared row gets the same scope,
 * drawer, menu and tool state that this function receives. A full-width spacer is added under the
 * bar only when toolbarReserveTop is true, and its height follows the current toolbar placement's
 * iconScale.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.prinetro.fununialibrary.ToolbarPlacement
import kotlinx.coroutines.CoroutineScope

/**
 * The opt-in is required because Material3 marks TopAppBar and topAppBarColors as experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PdfViewerTopBarColumn(
    toolbarReserveTop: Boolean,
    bookTitle: String,
    onBack: () -> Unit,
    scope: CoroutineScope,
    drawerState: DrawerState,
    readerMenu: MutableState<Boolean>,
    onAddToFolder: () -> Unit,
    bookId: Int,
    ownMarkId: Int,
    context: Context,
    onOpenAuthor: () -> Unit,
    hideVideoTool: Boolean,
    showReaderTheme: MutableState<Boolean>,
    toolDetailKind: MutableState<String?>,
    toolbarPlacement: MutableState<ToolbarPlacement>,
    extraActions: @Composable RowScope.() -> Unit = {},
): @Composable () -> Unit {
    return {
        Column {
            // PdfViewerTopBarActions returns a RowScope extension lambda, so the actions block
            // calls it with (this) to draw its buttons in the bar's own row. A new lambda is built
            // each time actions recomposes.
            TopAppBar(
                                title = { PdfViewerTitle(bookTitle) },
                                navigationIcon = { PdfViewerNavigationIcon(onBack) },
                                actions = {
                                    // the reader's own buttons (add bookmark, jump, share) before the
                                    // bookmarks drawer button and the overflow menu
                                    extraActions()
                                    PdfViewerTopBarActions(
                                        scope, drawerState, readerMenu, onAddToFolder, bookId, ownMarkId, context, bookTitle,
                                        onOpenAuthor, hideVideoTool, showReaderTheme, toolDetailKind
                                    )(this)
                                },
                                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF2E7D32))
                            )
                            // When toolbarReserveTop is false, the column holds only the bar.
                            if (toolbarReserveTop) {
                                // Reading toolbarPlacement.value here recomposes the spacer when
                                // the placement changes; with an iconScale of 1.5 the height is 48
                                // × 1.5 = 72 dp, and with 1 it is 48 dp.
                                val iconScale = toolbarPlacement.value.iconScale
                                Spacer(
                                    Modifier
                                        .fillMaxWidth()
                                        .height(48.dp * iconScale)
                                )
                            }
        }
    }
}
