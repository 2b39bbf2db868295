/*
 * Turns the reader's current page into a shared picture or a gallery image and reports the outcome
 * in a toast. ReaderPageShare shows the options dialog; either button sets shareBusy, closes the
 * dialog and launches sharePageShown on Main. That function loads the page's highlights, ink
 * strokes, texts and comments, draws them onto a bitmap on IO and passes it to sharePage, which
 * saves it through saveSharedPage. shareBusy is reset when the bitmap cannot be drawn and when
 * saving returns.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.prinetro.fununialibrary.PdfPageShare
import com.prinetro.fununialibrary.SharePageOptionsDialog
import com.prinetro.fununialibrary.data.BookmarkDatabase
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal suspend fun sharePage(
    bookTitle: String, context: Context, action: String,
    currentPage: State<Int>,
    bitmap: Bitmap,
    shareBusy: MutableState<Boolean>
) {
    // Pages are 1-based: page 3 gives idx 2 and label "Title_p3"; a page value of 0 or less is
    // clamped to idx 0 and label "Title_p1".
    val idx = (currentPage.value - 1).coerceAtLeast(0)
    val label = "${bookTitle}_p${idx + 1}"
    // Saving runs on IO; saveSharedPage switches back to Main itself to start the share, and
    // recycles the bitmap.
    val ok = withContext(Dispatchers.IO) {
        saveSharedPage(action, context, bitmap, label, bookTitle, idx)
    }
    // Resetting the flag here lets the dialog be dismissed again; if saving throws, this line is
    // not reached.
    shareBusy.value = false
    Toast.makeText(
        context,
        when {
            // The failure text is checked first, whatever the action; gallery success uses a long
            // toast, share success a short one.
            !ok -> "\u09b8\u09cd\u0995\u09cd\u09b0\u09bf\u09a8\u09b6\u099f \u09b8\u09c7\u09ad/\u09b6\u09c7\u09df\u09be\u09b0 \u09b9\u09af\u09bc\u09a8\u09bf"
            action == "gallery" -> "\u0997\u09cd\u09af\u09be\u09b2\u09be\u09b0\u09bf\u09a4\u09c7 \u09b8\u09c7\u09ad \u09b9\u09af\u09bc\u09c7\u099b\u09c7 (Pictures/FununiaLibrary)"
            else -> "\u09b6\u09c7\u09df\u09be\u09b0 \u09a4\u09c8\u09b0\u09bf \u09b9\u09af\u09bc\u09c7\u099b\u09c7"
        },
        if (action == "gallery") Toast.LENGTH_LONG else Toast.LENGTH_SHORT
    ).show()
}

/**
 * Draws the page shown ([currentPage], 1-based) with the marks kept for it, then shares it as a
 * picture ([action] "share") or saves it to the gallery ("gallery"); [shareBusy] ends with it.
 */
internal suspend fun sharePageShown(
    file: File, bookId: Int, bookTitle: String, context: Context, action: String, currentPage: State<Int>,
    shareBusy: MutableState<Boolean>,
) {
    val db = BookmarkDatabase.getDatabase(context)
    val idx = (currentPage.value - 1).coerceAtLeast(0)
    val bitmap = withContext(Dispatchers.IO) {
        // Each DAO flow is read once with first(), and the rows are filtered in memory to
        // pageIndex == idx.
        PdfPageShare.composePageBitmap(
            file, idx,
            db.highlightDao().getHighlights(bookId, file.name).first().filter { it.pageIndex == idx },
            db.inkStrokeDao().getStrokes(bookId, file.name).first().filter { it.pageIndex == idx },
            db.pdfTextDao().getTexts(bookId, file.name).first().filter { it.pageIndex == idx },
            db.pdfCommentDao().getComments(bookId, file.name).first().filter { it.pageIndex == idx },
        )
    }
    // A new state holding idx + 1 is passed, so sharePage recomputes the same idx even if
    // currentPage changes meanwhile.
    if (bitmap != null) sharePage(bookTitle, context, action, mutableStateOf(idx + 1), bitmap, shareBusy)
    else {
        shareBusy.value = false
        Toast.makeText(context, "পাতার ছবি তৈরি হয়নি", Toast.LENGTH_SHORT).show()
    }
}

/**
 * The reader's page share ([showShareDialog]): both buttons draw the page shown ([currentPage],
 * 1-based) with the marks kept for it, then share it as a picture or save it to the gallery.
 */
@Composable
internal fun ReaderPageShare(
    file: File, bookId: Int, bookTitle: String, currentPage: State<Int>, showShareDialog: MutableState<Boolean>,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val shareBusy = remember { mutableStateOf(false) }
    // The flag is set before launching, so the dialog sees busy at once; the coroutine runs on
    // Main because it writes Compose state and shows toasts.
    val run: (String) -> Unit = { action ->
        shareBusy.value = true
        scope.launch(Dispatchers.Main) {
            showShareDialog.value = false
            sharePageShown(file, bookId, bookTitle, context, action, currentPage, shareBusy)
        }
    }
    if (showShareDialog.value) {
        // The dismiss lambda does nothing while busy; the first argument hands the dialog the busy
        // flag.
        SharePageOptionsDialog(
            shareBusy.value,
            { if (!shareBusy.value) showShareDialog.value = false },
            { run("share") },
            { run("gallery") },
        )
    }
}
