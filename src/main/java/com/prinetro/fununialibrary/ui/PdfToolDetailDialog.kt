/*
 * Shows one page tool's stored items for a book in a dialog and lets the user jump to or delete
 * them. The rows load on the IO dispatcher, keyed on the tool kind and a local rev counter. A
 * delete runs on IO and then bumps rev, which reloads the rows. pdfToolDetailRows and
 * deletePdfToolDetail read the same per-tool store, and any kind other than audio, video or link
 * is treated as image in both.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.PageAudio
import com.prinetro.fununialibrary.PageImage
import com.prinetro.fununialibrary.PageLink
import com.prinetro.fununialibrary.PageVideo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The per-tool detail list the reader's menu opens ([toolDetailKind] "audio", "video", "link" or
 * "image"): the book's clips or links of that tool with their page; a row's page button scrolls
 * to it and closes the list, its delete button removes the clip (not the locked admin ones).
 */
@Composable
internal fun PdfToolDetailDialog(
    kind: String,
    context: Context,
    markBookId: Int,
    scope: CoroutineScope,
    listState: LazyListState,
    toolDetailKind: MutableState<String?>,
) {
    // This counter exists only to restart the load below. It is bumped after each delete.
    val rev = remember { mutableIntStateOf(0) }
    // Keyed on kind, so switching tools starts from an empty list. The old tool's rows never show
    // under the new title while the reload runs.
    val rows = remember(kind) { mutableStateOf<List<PdfToolDetailRow>>(emptyList()) }
    // A change of kind or rev restarts the effect, cancelling any load still running.
    LaunchedEffect(kind, rev.intValue) {
        rows.value = withContext(Dispatchers.IO) { pdfToolDetailRows(context, kind, markBookId) }
    }
    // The dialog is closed first and the list scrolled through the caller's scope. The scroll
    // still runs after the dialog leaves composition. The page is used as the list item index, and
    // a negative page such as -1 scrolls to 0.
    val onGo: (Int) -> Unit = { page ->
        toolDetailKind.value = null
        scope.launch { listState.scrollToItem(page.coerceAtLeast(0)) }
    }
    // The delete reads and writes storage, so it runs on IO. Bumping rev afterwards reloads the
    // rows, even when no item with that id was found.
    val onDelete: (Long) -> Unit = { id ->
        scope.launch(Dispatchers.IO) {
            deletePdfToolDetail(context, kind, markBookId, id)
            rev.intValue++
        }
    }
    // The else branch matches the image kind and any other kind, as the row loader and delete do.
    val title = when (kind) {
        "audio" -> "অডিও তালিকা"
        "video" -> "ভিডিও তালিকা"
        "link" -> "লিংক তালিকা"
        else -> "ছবির তালিকা"
    }
    AlertDialog(
        onDismissRequest = { toolDetailKind.value = null },
        confirmButton = { TextButton(onClick = { toolDetailKind.value = null }) { Text("বন্ধ") } },
        title = { AppText(title) },
        text = {
            val items: List<Any> = rows.value
            if (items.isEmpty()) {
                // This message also shows while the first load is still running, since rows start
                // empty.
                AppText("এই বইয়ে এখনো কিছু নেই")
            } else {
                // The list is capped at 420.dp of height and scrolls inside the dialog beyond
                // that.
                LazyColumn(Modifier.heightIn(max = 420.dp)) {
                    // no keys: rows keep their list positions
                    items(items.size, null, PdfToolDetailContentTypeAt(PdfToolDetailNoKey, items)) { index ->
                        PdfToolDetailItemContent(items, rows.value, onGo, onDelete)(this, index)
                    }
                }
            }
        },
    )
}

/** The rows of one tool's list for a book, in the order the clips were placed. */
internal fun pdfToolDetailRows(context: Context, kind: String, bookId: Int): List<PdfToolDetailRow> = when (kind) {
    "audio" -> PageAudio.read(context, bookId).map {
        // A blank title falls back to the file name. The row can be deleted only when the clip is
        // not locked.
        PdfToolDetailRow(it.id, it.title.ifBlank { it.file.name }, formatClipSize(it.file.length()), it.pageIndex, !it.locked)
    }
    "video" -> PageVideo.read(context, bookId).map {
        PdfToolDetailRow(it.id, it.title.ifBlank { it.target }, it.kind, it.pageIndex, !it.locked)
    }
    "link" -> PageLink.read(context, bookId).map {
        // targetPage is shown one-based, so a link to targetPage 4 reads page 5.
        PdfToolDetailRow(it.id, it.targetTitle, "পৃ." + (it.targetPage + 1), it.pageIndex, !it.locked)
    }
    else -> PageImage.read(context, bookId).map {
        // Image rows are always marked deletable; no locked flag is checked for them.
        PdfToolDetailRow(it.id, it.title.ifBlank { it.file.name }, formatClipSize(it.file.length()), it.pageIndex, true)
    }
}

/**
 * The tool's list is read again to find the item with this id. An id that is no longer there
 * deletes nothing.
 */
private fun deletePdfToolDetail(context: Context, kind: String, bookId: Int, id: Long) {
    when (kind) {
        "audio" -> PageAudio.read(context, bookId).firstOrNull { it.id == id }?.let { PageAudio.delete(context, it) }
        "video" -> PageVideo.read(context, bookId).firstOrNull { it.id == id }?.let { PageVideo.delete(context, it) }
        "link" -> PageLink.read(context, bookId).firstOrNull { it.id == id }?.let { PageLink.delete(context, it) }
        else -> PageImage.read(context, bookId).firstOrNull { it.id == id }?.let { PageImage.delete(context, it) }
    }
}

/**
 * From 1 MiB up, sizes show one decimal place in MB, so 1572864 bytes shows "1.5 MB". Below that,
 * the KB count is floored, so 1500 bytes shows "1 KB" and 500 bytes shows "0 KB".
 */
private fun formatClipSize(bytes: Long): String =
    if (bytes >= 1024 * 1024) "%.1f MB".format(bytes / (1024f * 1024f)) else "${bytes / 1024} KB"
