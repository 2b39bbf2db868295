package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Loads the stored book and opens it: as a volume list, as a local PDF,
// as the detail screen, or by offering a download.
private fun PhoneCategoryBook.openBook(
  scope: CoroutineScope,
  context: Context,
  libraryDao: LibraryDao,
  viewer: String?,
  onOpenVolumes: (String, String) -> Unit,
  name: String,
  onOpenPdf: (File, String, Int) -> Unit,
  onOpenDetail: ((Book) -> Unit)?,
  openDetailWhenMissing: Boolean,
  onDownload: (Book) -> Unit
) {
  scope.launch {
    // The DAO lookup runs on the IO dispatcher; toasts and callbacks run back on the scope's own
    // dispatcher.
    val book = withContext(Dispatchers.IO) {
      loadBookItem(libraryDao, this@openBook)
    }
    if (book == null) {
      Toast.makeText(context, "বইটি ফোনের তালিকায় নেই", Toast.LENGTH_SHORT).show()
      return@launch
    }
    // The access check comes before every open path, volume lists included.
    if (!book.allowedFor(viewer)) {
      Toast.makeText(context, "এই পিডিএফ আপনার জন্য খোলা নয়", Toast.LENGTH_SHORT).show()
      return@launch
    }

    val key = book.bookGroupKey
    // Both a volume flag of 1 and a non-empty group key are required; otherwise the book opens as
    // a single file.
    if (book.isVolume == 1 && !key.isNullOrEmpty()) {
      onOpenVolumes(key, name)
      return@launch
    }

    // The PDF is looked up by book id in the app's private files directory, so a book counts as
    // local only if book_<id>.pdf exists there.
    val local = context.getFileStreamPath("book_${book.bookId}.pdf")
    if (local.exists()) {
      onOpenPdf(local, name, book.bookId)
    } else if (openDetailWhenMissing && onOpenDetail != null) {
      onOpenDetail(book)
    } else {
      // Reached only when no local file exists, so availability is passed as false and deletion
      // has nothing to act on.
      handleBookDownloadAction(
        context = context,
        book = book,
        isFileAvailable = false,
        onDownload = { onDownload(book) },
        onDeleteRequested = { }
      )
    }
  }
}

private var MutableState<Book?>.storedBook: Book?
  get() = value
  set(value) { this.value = value }

private var MutableState<Boolean>.isFilePresent: Boolean
  get() = value
  set(value) { this.value = value }

private var MutableState<Boolean>.showDelete: Boolean
  get() = value
  set(value) { this.value = value }

private fun onBookClick(
  context: Context,
  hasVolumes: Boolean,
  onOpenVolumes: (String, String) -> Unit,
  name: String,
  storedBook: MutableState<Book?>,
  isFilePresent: MutableState<Boolean>,
  onDownload: (Book) -> Unit,
  showDelete: MutableState<Boolean>
) {
  val b = storedBook.storedBook
  val gk = b?.bookGroupKey
  when {
    b == null -> Toast.makeText(context, "বইটি ফোনের তালিকায় নেই", Toast.LENGTH_SHORT).show()
    // Volume routing relies on the caller's hasVolumes, not the stored book's flag.
    hasVolumes && !gk.isNullOrEmpty() -> onOpenVolumes(gk, name)
    else -> handleBookDownloadAction(
      context = context,
      book = b,
      isFileAvailable = isFilePresent.isFilePresent,
      onDownload = { onDownload(b) },
      onDeleteRequested = { showDelete.showDelete = true }
    )
  }
}

private fun onNotesClick(
  onOpenNotes: (Int, String) -> Unit,
  name: String,
  context: Context,
  storedBook: MutableState<Book?>
) {
  // A missing book or a null parent id both become 0, meaning no notes.
  val pid = storedBook.storedBook?.parentBookId ?: 0
  if (pid != 0) {
    onOpenNotes(pid, name)
  } else {
    Toast.makeText(context, "এই বইয়ের নোট নেই", Toast.LENGTH_SHORT).show()
  }
}

private fun onPrintClick(
  showPrintIcon: Boolean,
  onOpenPrintEditions: (Int, String) -> Unit,
  name: String,
  context: Context,
  storedBook: MutableState<Book?>
) {
  val b = storedBook.storedBook
  // A zero print key falls back to the book's own id.
  val key = b?.printKey?.takeIf { it != 0 } ?: b?.bookId ?: 0

  // A key of 0 means neither the print key nor the book id was usable.
  if (showPrintIcon && key != 0) {
    onOpenPrintEditions(key, name)
  } else {
    Toast.makeText(
      context,
      context.getString(R.string.print_editions_none),
      Toast.LENGTH_SHORT
    ).show()
  }
}

private fun onAddToDocsClick(
  context: Context,
  onAddToMyDocs: (Book, String) -> Unit,
  name: String,
  storedBook: MutableState<Book?>
) {
  val b = storedBook.storedBook
  if (b == null) {
    Toast.makeText(context, "বইটি ফোনের তালিকায় নেই", Toast.LENGTH_SHORT).show()
  } else {
    onAddToMyDocs(b, name)
  }
}
