package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.prinetro.fununialibrary.data.Book
import java.io.File

private fun pushScreen(
    authorPdf: MutableState<AuthorPdfBack?>,
    stack: MutableState<List<String>>,
    screen: String,
    keepAuthorPdf: Boolean = false,
) {
    // Opening AuthorBooks normally drops any PDF left from an earlier visit.
    if (screen == "AuthorBooks" && !keepAuthorPdf) {
        authorPdf.value = null
    }
    // Pushing the screen already on top leaves the stack unchanged.
    if (stack.value.lastOrNull() != screen) {
        stack.value = stack.value + screen
    }
}

private fun openPendingAuthor(
    writerId: MutableIntState,
    authorName: MutableState<String>,
    authorPdf: MutableState<AuthorPdfBack?>,
    stack: MutableState<List<String>>,
) {
    val request = AuthorPageRequest.take() ?: return
    writerId.intValue = request.writerId
    authorName.value = request.name.ifBlank { "লেখক" }
    authorPdf.value = request.pdf
    // keepAuthorPdf stops pushScreen from clearing the PDF that was just set above.
    pushScreen(authorPdf, stack, "AuthorBooks", keepAuthorPdf = true)
}

private fun DisposableEffectScope.observeAuthorResume(
    authorOwner: LifecycleOwner,
    writerId: MutableIntState,
    authorName: MutableState<String>,
    authorPdf: MutableState<AuthorPdfBack?>,
    stack: MutableState<List<String>>,
): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            openPendingAuthor(writerId, authorName, authorPdf, stack)
        }
    }
    authorOwner.lifecycle.addObserver(observer)
    // Removing the observer stops disposed state from being updated on later resumes.
    return onDispose {
        authorOwner.lifecycle.removeObserver(observer)
    }
}

// Leaving an author page that was opened from a PDF reopens that PDF.
private fun navigateBack(
    onFinish: () -> Unit,
    context: Context,
    stack: MutableState<List<String>>,
    authorPdf: MutableState<AuthorPdfBack?>,
) {
    // The PDF is captured only when the top screen is AuthorBooks, and it is cleared so a later
    // back press cannot reopen it.
    val pendingAuthorPdf = if (stack.value.lastOrNull() == "AuthorBooks") authorPdf.value else null
    if (pendingAuthorPdf != null) {
        authorPdf.value = null
    }

    // The last entry is never popped. Back finishes instead.
    if (stack.value.size > 1) {
        stack.value = stack.value.dropLast(1)
    } else {
        onFinish()
    }

    // This runs after the stack pop or onFinish, so the PDF opens on top of the updated
    // navigation.
    pendingAuthorPdf?.let { pdf ->
        PdfDocumentActivity.open(context, File(pdf.file), pdf.title, pdf.bookId)
    }
}

private fun openNotes(
    noteId: MutableIntState,
    noteName: MutableState<String>,
    authorPdf: MutableState<AuthorPdfBack?>,
    stack: MutableState<List<String>>,
    id: Int,
    name: String,
) {
    noteId.intValue = id
    noteName.value = name
    pushScreen(authorPdf, stack, "note_screen")
}

private fun onBookDownloadRequested(
    context: Context,
    downloadBook: MutableState<Book?>,
    showDownloadDialog: MutableState<Boolean>,
    showCompleteDialog: MutableState<Boolean>,
    book: Book,
) {
    beginBookDownload(context, book) {
        markDownloadStarted(book, downloadBook, showDownloadDialog, showCompleteDialog)
    }
}

private fun markDownloadStarted(
    book: Book,
    downloadBook: MutableState<Book?>,
    showDownloadDialog: MutableState<Boolean>,
    showCompleteDialog: MutableState<Boolean>,
) {
    downloadBook.value = book
    showDownloadDialog.value = true
    // Starting a download hides any completion dialog left from the previous one.
    showCompleteDialog.value = false
}

private fun openProfileScreen(
    authorPdf: MutableState<AuthorPdfBack?>,
    stack: MutableState<List<String>>,
) {
    pushScreen(authorPdf, stack, "profile")
}
