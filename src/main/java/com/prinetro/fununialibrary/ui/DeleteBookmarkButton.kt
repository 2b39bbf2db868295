/*
 * Renders a red button that deletes the bookmark held in bookmarkToDelete on the IO dispatcher,
 * then closes the confirmation dialog.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.BookmarkEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun DeleteBookmarkButton(
    scope: CoroutineScope,
    bookmarkDb: BookmarkDatabase,
    bookmarkToDelete: MutableState<BookmarkEntity?>,
    showDeleteConfirmDialog: MutableState<Boolean>,
    content: @Composable RowScope.() -> Unit
) {
    // This is keyed only on scope, so it keeps the first bookmarkDb and state objects passed in.
    // bookmarkToDelete.value is read when the coroutine runs and must be non-null then.
    val onClick = remember(scope) {
        {
            scope.launch(Dispatchers.IO) {
                bookmarkDb.bookmarkDao().deleteBookmark(bookmarkToDelete.value!!)
            }
            // The dialog closes at once, without waiting for the delete to finish.
            showDeleteConfirmDialog.value = false
        }
    }
    val colors = ButtonDefaults.buttonColors(containerColor = Color.Red)
    Button(
        onClick = onClick, colors = colors, content = content
    )
}
