/*
 * Connects a book tile's Compose state holders to its button actions: small getters and setters
 * read or write the stored Book, the file-present flag and the delete flag. Each action reads the
 * stored Book at the moment of the click, so it sees whatever the tile last stored. When no Book
 * is stored, the click and add-to-documents actions show a toast and return without calling their
 * callbacks. The download launcher only starts a coroutine, so openBookFromTile runs after the
 * caller has returned.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Helper functions that read and write the book tile's state
// and run the actions behind its download, notes, print and add-to-documents buttons.
private fun getStoredBook(stored: MutableState<Book?>): Book? = stored.value
private fun setStoredBook(stored: MutableState<Book?>, book: Book?) { stored.value = book }

private fun isFilePresent(state: MutableState<Boolean>): Boolean = state.value
private fun setIsFilePresent(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun showDelete(state: MutableState<Boolean>): Boolean = state.value
private fun setShowDelete(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun launchDesign01BookTileDownload(
    scope: CoroutineScope, context: Context, viewer: String, onOpenVolumes: (String, String) -> Unit,
    name: String, onOpenPdf: (File, String, Int) -> Unit, libraryDao: LibraryDao,
    book: PhoneCategoryBook, onDownload: (Book) -> Unit
) {
    // The launched job belongs to the caller's scope, so it is cancelled along with that scope.
    scope.launch {
        openBookFromTile(
            context, viewer, onOpenVolumes, name, onOpenPdf, libraryDao, book, onDownload
        )
    }
}

private fun handleDesign01BookTileClick(
    context: Context, hasVolumes: Boolean, onOpenVolumes: (String?, String) -> Unit,
    name: String, stored: MutableState<Book?>, isFilePresentState: MutableState<Boolean>,
    onDownload: (Book) -> Unit, showDeleteState: MutableState<Boolean>
) {
    val item = getStoredBook(stored) ?: run {
        Toast.makeText(context, BOOK_TILE_NOT_FOUND_TEXT, Toast.LENGTH_SHORT).show()
        return
    }
    val key = item.bookGroupKey
    // The volumes screen opens only when both conditions hold; with hasVolumes true but a null or
    // empty key, the click takes the download path instead.
    if (hasVolumes && !key.isNullOrEmpty()) {
        onOpenVolumes(key, name)
    } else {
        // The file-present flag is read once here and passed as a plain Boolean, while the two
        // lambdas let the callee either download this item or raise the delete flag.
        handleBookDownloadAction(
            context, item, isFilePresent(isFilePresentState),
            { onDownload(item) }, { setShowDelete(showDeleteState, true) }
        )
    }
}

private fun openDesign01BookTileNotes(
    onOpenNotes: (Int, String) -> Unit, name: String, context: Context, stored: MutableState<Book?>
) {
    val parentId = getStoredBook(stored)?.parentBookId
    // A parent id of zero counts the same as a missing one and leads to the toast.
    if (parentId != null && parentId != 0) {
        onOpenNotes(parentId, name)
    } else {
        Toast.makeText(
            context,
            "\u098f\u0987 \u09ac\u0987\u09df\u09c7\u09b0 \u09a8\u09cb\u099f \u09a8\u09c7\u0987",
            Toast.LENGTH_SHORT
        ).show()
    }
}

private fun openDesign01BookTilePrintEditions(
    showPrintIcon: Boolean, onOpenPrintEditions: (Int, String) -> Unit, name: String,
    context: Context, stored: MutableState<Book?>
) {
    // A zero or missing printKey falls back to bookId; for example, printKey 0 with bookId 42
    // yields 42, and if both are missing the result is 0.
    val printKey = getStoredBook(stored)?.printKey?.takeIf { it != 0 }
        ?: getStoredBook(stored)?.bookId
        ?: 0
    // A resolved key of 0 always shows the toast, even when showPrintIcon is true.
    if (showPrintIcon && printKey != 0) {
        onOpenPrintEditions(printKey, name)
    } else {
        Toast.makeText(context, context.getString(R.string.print_editions_none), Toast.LENGTH_SHORT).show()
    }
}

private fun addDesign01BookTileToMyDocs(
    context: Context, onAddToMyDocs: (Book, String) -> Unit, name: String, stored: MutableState<Book?>
) {
    val item = getStoredBook(stored) ?: run {
        Toast.makeText(context, BOOK_TILE_NOT_FOUND_TEXT, Toast.LENGTH_SHORT).show()
        return
    }
    onAddToMyDocs(item, name)
}

private const val BOOK_TILE_NOT_FOUND_TEXT = "\u09ac\u0987\u099f\u09bf \u09ab\u09cb\u09a8\u09c7\u09b0 \u09a4\u09be\u09b2\u09bf\u0995\u09be\u09af\u09bc \u09a8\u09c7\u0987"
