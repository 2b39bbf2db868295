/*
 * Passes all ten state holders it receives, unchanged, to PdfViewerScreen00Drawer and renders that
 * drawer. It acts as a composable function value with the same parameter list.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.prinetro.fununialibrary.data.BookmarkEntity

import kotlinx.coroutines.CoroutineScope

internal class PdfViewerScreen00DrawerHost(
	private val scope: CoroutineScope,
	private val listState: LazyListState,
	private val drawerState: DrawerState,
	private val bookmarkList: State<List<BookmarkEntity>>,
	private val bookmarkToEdit: MutableState<BookmarkEntity?>,
	private val showEditDialog: MutableState<Boolean>,
	private val bookmarkToDelete: MutableState<BookmarkEntity?>,
	private val showDeleteConfirmDialog: MutableState<Boolean>,
	private val activeParentId: MutableState<Long?>,
	private val showAddBookmarkDialog: MutableState<Boolean>
) : @Composable () -> Unit {
	@Composable
	override operator fun invoke() {
		// A new drawer instance is built on every recomposition and invoked at once with (). It
		// keeps no state between frames, so lasting state lives only in the passed holders and the
		// drawer's view model.
		PdfViewerScreen00Drawer(
			scope = scope,
			listState = listState,
			drawerState = drawerState,
			bookmarkList = bookmarkList,
			bookmarkToEdit = bookmarkToEdit,
			showEditDialog = showEditDialog,
			bookmarkToDelete = bookmarkToDelete,
			showDeleteConfirmDialog = showDeleteConfirmDialog,
			activeParentId = activeParentId,
			showAddBookmarkDialog = showAddBookmarkDialog
		)()
	}
}
