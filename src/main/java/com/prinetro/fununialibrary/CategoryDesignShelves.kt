/*
 * Renders one category shelf of books in one of ten layouts picked by the category's design id,
 * and ties every book to the phone's catalogue and its downloaded PDF. CategoryDesignShelf cuts
 * the list to six books and hands it to a design function, which draws a title row or banner and
 * then places book cells, list rows or tiles. Each cell loads its catalogue row on the IO
 * dispatcher and checks whether "book_<id>.pdf" exists in app storage, and reloads both whenever
 * bookId or refreshTrigger changes. Taps go through openBook or the small click handlers, which
 * choose between the volume list, the local PDF, a detail screen, the download action, notes,
 * print editions and adding to docs, with toasts for missing rows. The delete dialog removes the
 * PDF and cover first, then marks the row not downloaded in a background coroutine.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import java.io.File
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material.icons.filled.LibraryBooks
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.compose.runtime.MutableState
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.foundation.border
import androidx.compose.ui.graphics.Brush

/**
 * Entry point for one shelf. Every design receives the same context and the same scope from
 * rememberCoroutineScope, so coroutines started by taps inside the cells are cancelled when this
 * shelf leaves composition. Only design 7 receives onOpenDetail, so a detail screen can open only
 * from that carousel; the other designs fall back to the download action for books with no local
 * PDF. Only design 10 receives the uncut book count.
 */
@Composable
fun CategoryDesignShelf(
    category: PhoneCategory,
    books: List<PhoneCategoryBook>,
    title: String,
    dbLang: String,
    viewer: String,
    libraryDao: LibraryDao,
    refreshTrigger: Int,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onOpenVolumes: (String, String) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit = { _, _ -> },
    onAddToMyDocs: (Book, String) -> Unit,
    onSeeMore: () -> Unit,
    onOpenDetail: ((Book) -> Unit)? = null
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // At most six books are drawn, whichever design is picked; for example, 9 books give limited
    // of size 6 and hasMore true.
    val limited = books.take(6)
    // Exactly 6 books give hasMore false, so the "see more" link is hidden even though the shelf
    // is full.
    val hasMore = books.size > 6

    // Clamping maps out-of-range ids to the nearest end: 0 or a negative id becomes 1 and falls to
    // the two-column default, and 15 becomes 10, the banner. Id 1 has no branch of its own and
    // also lands in else.
    when (category.designId.coerceIn(1, 10)) {
        2 -> Design02Horizontal(title, limited, hasMore, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf, onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, onSeeMore)
        3 -> Design03Grid(title, limited, hasMore, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf, onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, onSeeMore)
        4 -> Design04Featured(title, limited, hasMore, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf, onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, onSeeMore)
        5 -> Design05Magazine(title, limited, hasMore, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf, onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, onSeeMore)
        6 -> Design06Compact(title, limited, hasMore, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf, onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, onSeeMore)
        7 -> Design07Carousel(title, limited, hasMore, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf, onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, onSeeMore, onOpenDetail)
        8 -> Design08ShelfBar(title, limited, hasMore, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf, onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, onSeeMore)
        9 -> Design09Dark(title, limited, hasMore, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf, onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, onSeeMore)
        // The banner gets books.size rather than limited.size, so with 9 books it reports 9 while
        // it shows 6.
        10 -> Design10Banner(title, limited, hasMore, books.size, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf, onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, onSeeMore)
        else -> Design01TwoColumn(title, limited, hasMore, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf, onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, onSeeMore)
    }
}

/**
 * Title row shared by most designs: a coloured accent bar, a single-line ellipsized title, and a
 * "see more" link on the right when showMore is true. The 40dp top padding is the gap between
 * shelves; Design10Banner does not use this row and adds its own 24dp spacer instead. dark swaps
 * to lighter greens and white text for the dark design.
 */
@Composable
private fun CategoryTitleRow(
    title: String,
    showMore: Boolean,
    onSeeMore: () -> Unit,
    dark: Boolean = false,
) {
        Row(
        Modifier.fillMaxWidth().padding(start = 16.dp, top = 40.dp, end = 16.dp, bottom = 0.dp),
        Arrangement.SpaceBetween,
        Alignment.CenterVertically,
    ) {
        // Accent bar and title share the remaining width so the "see more" link keeps its place.
        Row(Modifier.weight(1f), Arrangement.Start, Alignment.CenterVertically) {
            Box(
                Modifier
                    .width(4.dp)
                    .height(18.dp)
                    .background(
                        if (dark) Color(0xFF81C784) else Color(0xFF2E7D32),
                        RoundedCornerShape(4.dp)
                    )
            )

            Spacer(Modifier.width(8.dp))

            AppText(
                text = title,
                color = if (dark) Color.White else Color(0xFF1A1A1A),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        // The link is the only way this row calls onSeeMore; with showMore false the row has no
        // click target at all.
        if (showMore) {
            AppText(
                "আরো দেখুন",
                Modifier.clickable { onSeeMore() },
                if (dark) Color(0xFFA5D6A7) else Color(0xFF2E7D32),
                14.sp,
                fontWeight = FontWeight.Medium
            )

        }
    }
}

/**
 * Picks the title for "ar" or "en"; any other code, including an empty one, uses the Bengali
 * title. If the chosen title is blank, the Bengali title is tried and then a fixed label, so the
 * result is never blank. Example: dbLang "en", titleEn blank, titleBn "X" gives "X".
 */
fun phoneBookTitle(book: PhoneCategoryBook, dbLang: String): String {
    val value = when (dbLang) {
        "ar" -> book.titleAr
        "en" -> book.titleEn
        else -> book.titleBn
    }
    // Falls back to the Bengali title, then to a generic label.
    return value.ifBlank { book.titleBn.ifBlank { "বই" } }
}

/**
 * Same language choice as phoneBookTitle but without a fallback, so the result can be blank. The
 * cell and tile composables hide the writer line when it is blank. Design05Magazine draws it
 * regardless.
 */
private fun phoneBookWriter(book: PhoneCategoryBook, dbLang: String): String {
    return when (dbLang) {
        "ar" -> book.writerAr
        "en" -> book.writerEn
        else -> book.writerBn
    }
}

/** One book tile: cover, title, writer line and action icons, with a delete confirmation dialog. */
@Composable
fun PhoneCategoryBookCell(
    book: PhoneCategoryBook,
    dbLang: String,
    viewer: String,
    libraryDao: LibraryDao,
    context: Context,
    scope: CoroutineScope,
    refreshTrigger: Int,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onOpenVolumes: (String, String) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit = { _, _ -> },
    onAddToMyDocs: (Book, String) -> Unit,
    onOpenDetail: ((Book) -> Unit)? = null,
    openDetailWhenMissing: Boolean = false,
    modifier: Modifier = Modifier,
    coverWidth: Dp = 74.dp,
    coverHeight: Dp = 108.dp,
    showActions: Boolean = true,
    titleLines: Int = 1,
    dark: Boolean = false,
    coverScale: ContentScale = ContentScale.Crop
) {
    // Title and writer are recomputed on each recomposition from the shelf row, not from the
    // stored catalogue row, so they stay available before the load finishes.
    val title = phoneBookTitle(book, dbLang)
    val writer = phoneBookWriter(book, dbLang)
    // Keyed only on bookId, so a refresh keeps showing the previously loaded row until the new
    // load replaces it. It starts null, and until the first load completes every action handler
    // treats the book as missing from the phone's list.
    val localBookState = remember(
        book.bookId
    ) { mutableStateOf<Book?>(null) }
    // Keyed on bookId and refreshTrigger, so each new trigger value rebuilds the state with a
    // fresh existence check. The first frame then shows the right download or delete icon before
    // the effect below runs.
    val filePresentState = remember(
        book.bookId,
        refreshTrigger
    ) { mutableStateOf(context.getFileStreamPath("book_${book.bookId}.pdf").exists()) }
    // Kept per book so the dialog survives recomposition. It is set by the action icon's delete
    // request and cleared by either dialog button or by dismissal.
    val confirmDeleteState = remember(book.bookId) { mutableStateOf(false) }

    // Restarts, cancelling any load in progress, whenever the book or the refresh counter changes.
    // A caller bumps refreshTrigger after a download or delete to make every cell reread.
    LaunchedEffect(
        book.bookId,
        refreshTrigger
    ) {
        // The DAO call runs on the IO dispatcher; the assignments after it run back on the
        // composition's main thread.
        val item = withContext(Dispatchers.IO) {
            loadStoredBook(libraryDao, book)
        }
        localBookState.value = item
        // The file is checked again after the load, so a download that finished between the
        // state's creation and the end of the load still flips the icon.
        filePresentState.value = context.getFileStreamPath("book_${book.bookId}.pdf").exists()
    }

    val localBook = localBookState.value
    // A book counts as a volume set only when its stored row has isVolume 1 and a non-empty group
    // key; with no row loaded the value is false.
    val hasVolumes = localBook?.isVolume == 1 && !localBook?.bookGroupKey.isNullOrEmpty()
    // The own-source URL is looked up once per book and refresh and only passed to
    // BookListActionIcon for drawing.
    val ownUrl = remember(book.bookId, refreshTrigger) {
        UserOwnBook.sourceUrl(
            context,
            book.bookId
        )
    }
    // Both flags only pick icon tints. The click handlers read the stored row themselves, and
    // onPrintClick also receives hasMultiPrint as its gate.
    val hasNote = localBook?.isNote == 1
    val hasMultiPrint = localBook?.isMultiPrint == 1

    // The whole cell opens the book; the action icons below have their own clickables, so a tap on
    // an icon runs its handler rather than openBook.
    Column(
        modifier = modifier
            .width(coverWidth)
            .clickable {
                // name is the language-resolved title, which reaches the volume list and the PDF
                // viewer as their display title.
                book.openBook(
                    scope = scope,
                    context = context,
                    viewer = viewer,
                    onOpenVolumes = onOpenVolumes,
                    name = title,
                    onOpenPdf = onOpenPdf,
                    openDetailWhenMissing = openDetailWhenMissing,
                    onOpenDetail = onOpenDetail,
                    libraryDao = libraryDao,
                    onDownload = onDownload
                )
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A blank image link is passed as null.
        BookCoverImage(
            link = book.image.takeIf { !it.isBlank() },
            hasVolumes = hasVolumes,
            large = true,
            refreshTrigger = refreshTrigger,
            modifier = Modifier
                .width(coverWidth)
                .height(coverHeight),
            contentScale = coverScale
        )
        Spacer(modifier = Modifier.height(4.dp))
        // Wrapping is turned on only when more than one line is allowed; with titleLines 1 a long
        // title stays on one line and ends in an ellipsis.
        AppText(
            text = title,
            color = if (dark) Color.White else Color(0xFF1A1A1A),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = titleLines,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.fillMaxWidth(),
            softWrap = titleLines > 1
        )
        // Books with no writer in the chosen language get no writer line, so the cell is shorter.
        if (writer.isNotBlank()) {
            AppText(
                text = writer,
                color = if (dark) Color(0xFFB0B0B0) else Color(0xFF757575),
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.fillMaxWidth(),
                softWrap = false
            )
        }
        // With showActions false the icon row is absent, but a tap on the cell still runs
        // openBook.
        if (showActions) {
            Row(
                modifier = Modifier.padding(top = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon gets plain values for drawing, but its click handler gets the state
                // holders themselves, so it can read the newest row and file flag at tap time and
                // raise the delete dialog.
                BookListActionIcon(
                    hasVolumes = hasVolumes,
                    ownUrl = ownUrl,
                    filePresent = filePresentState.value,
                    tint = Color(0xFF2E7D32),
                    size = 18.dp,
                    modifier = Modifier.clickable {
                        onBookClick(
                            context,
                            hasVolumes,
                            onOpenVolumes,
                            title,
                            localBookState,
                            filePresentState,
                            onDownload,
                            confirmDeleteState
                        )
                    }
                )
                Spacer(modifier = Modifier.width(6.dp))
                // The notes icon stays clickable even when grey; onNotesClick shows a toast if
                // there is no parent id.
                Icon(
                    painter = painterResource(R.drawable.ic_note),
                    contentDescription = null,
                    tint = if (hasNote) Color(0xFFF57C00) else Color(0xFFBDBDBD),
                    modifier = Modifier
                        .size(18.dp)
                        .clickable {
                            onNotesClick(onOpenNotes, title, context, localBookState)
                        }
                )
                Spacer(modifier = Modifier.width(6.dp))
                // Purple only when the row has isMultiPrint 1; a grey icon still reacts to taps
                // but always ends in the "no editions" toast.
                Icon(
                    imageVector = Icons.Filled.LibraryBooks,
                    contentDescription = null,
                    tint = if (hasMultiPrint) Color(0xFF6A1B9A) else Color(0xFFBDBDBD),
                    modifier = Modifier
                        .size(18.dp)
                        .clickable {
                            onPrintClick(hasMultiPrint, onOpenPrintEditions, title, context, localBookState)
                        }
                )
                Spacer(modifier = Modifier.width(6.dp))
                // The folder icon has a fixed tint because adding to docs depends only on whether
                // the row is loaded.
                Icon(
                    imageVector = Icons.Filled.CreateNewFolder,
                    contentDescription = null,
                    tint = Color(0xFF2E7D32),
                    modifier = Modifier
                        .size(18.dp)
                        .clickable {
                            onAddToDocsClick(context, onAddToMyDocs, title, localBookState)
                        }
                )
            }
        }
    }
    // Confirming deletes only when the row is loaded, the PDF exists and File.delete succeeds; in
    // any other case the dialog just closes and nothing changes.
    if (confirmDeleteState.value) {
        AlertDialog(
            onDismissRequest = { confirmDeleteState.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        val item = localBookState.value
                        val file = context.getFileStreamPath("book_${book.bookId}.pdf")
                        if (item != null && file.exists() && file.delete()) {
                            // The cover file and the file flag change at once on the main thread,
                            // so the icon switches back to download before the database write has
                            // run.
                            deleteLocalBookCover(context, item.book_image_link)
                            filePresentState.value = false
                            // The catalogue update runs in the shelf's scope on the IO dispatcher;
                            // if the shelf leaves composition first, the coroutine can be
                            // cancelled before the row is marked not downloaded.
                            scope.launch(Dispatchers.IO) {
                                removeBookRecord(libraryDao, item)
                            }
                            // The toast appears only after a successful delete.
                            Toast.makeText(
                                context,
                                "\u09ac\u0987\u099f\u09bf \u09a1\u09bf\u09b2\u09bf\u099f \u0995\u09b0\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        confirmDeleteState.value = false
                    }
                ) { Text("ডিলিট") }
            },
            dismissButton = {
                TextButton(
                    onClick = { confirmDeleteState.value = false }
                ) { Text("বাতিল") }
            },
            title = { Text("বই ডিলিট") },
            text = { Text("এই বইটির ফাইল ডিভাইস থেকে ডিলিট করতে চান?") }
        )
    }
}

// Loads the stored book and opens it: as a volume list, as a local PDF,
// as the detail screen, or by offering a download.
private fun PhoneCategoryBook.openBook(
  scope: CoroutineScope,
  context: Context,
  libraryDao: LibraryDao,
  viewer: String,
  onOpenVolumes: (String, String) -> Unit,
  name: String,
  onOpenPdf: (File, String, Int) -> Unit,
  onOpenDetail: ((Book) -> Unit)?,
  openDetailWhenMissing: Boolean,
  onDownload: (Book) -> Unit
) {
  // The catalogue read switches to the IO dispatcher, and every toast and callback after it runs
  // back on the scope's own dispatcher.
  scope.launch {
    val book = withContext(Dispatchers.IO) {
      loadStoredBook(libraryDao, this@openBook)
    }
    // A shelf book with no row in the phone's catalogue cannot be opened or downloaded from here;
    // the user gets a toast.
    if (book == null) {
      Toast.makeText(context, "বইটি ফোনের তালিকায় নেই", Toast.LENGTH_SHORT).show()
      return@launch
    }
    // Access is checked before anything opens, so a book refused for this viewer is blocked even
    // when its PDF is on the device.
    if (!book.allowedFor(viewer)) {
      Toast.makeText(context, "এই পিডিএফ আপনার জন্য খোলা নয়", Toast.LENGTH_SHORT).show()
      return@launch
    }

    val key = book.bookGroupKey
    // The volume check comes before the file check, so a volume book opens its volume list even if
    // a PDF with its id also exists.
    if (book.isVolume == 1 && !key.isNullOrEmpty()) {
      onOpenVolumes(key, name)
      return@launch
    }

    // getFileStreamPath resolves the name inside the app's private files directory, the same place
    // every cell in this file checks and deletes.
    val local = context.getFileStreamPath("book_${book.bookId}.pdf")
    if (local.exists()) {
      onOpenPdf(local, name, book.bookId)
    } else if (openDetailWhenMissing && onOpenDetail != null) {
      onOpenDetail(book)
    } else {
      // isFileExists is false here because the file was just found missing, so only the download
      // branch of the action can apply and the empty delete request never matters.
      handleBookDownloadAction(
        context = context,
        book = book,
        isFileExists = false,
        onDownload = { onDownload(book) },
        onDeleteRequest = { }
      )
    }
  }
}

/** The phone's catalogue row of a shelf book, or null when the catalogue lacks it. */
private suspend fun loadStoredBook(libraryDao: LibraryDao, book: PhoneCategoryBook): Book? =
  libraryDao.getBookByIdSync(book.bookId)

/** After its PDF is deleted, the book's row no longer counts as downloaded. */
private suspend fun removeBookRecord(libraryDao: LibraryDao, item: Book) =
  libraryDao.updateDownloadStatus(item.bookId, 0)

/**
 * The three extension properties just read and write value; they give the click handlers readable
 * names for the state holders they receive.
 */
private var MutableState<Book?>.storedBook: Book?
  get() = value
  set(value) { this.value = value }

private var MutableState<Boolean>.isFilePresent: Boolean
  get() = value
  set(value) { this.value = value }

private var MutableState<Boolean>.showDelete: Boolean
  get() = value
  set(value) { this.value = value }

/**
 * Reads the stored row at tap time, not at composition. A missing row gives a toast; a volume book
 * with a group key opens its volume list; anything else goes to the download action with the
 * current file flag. A delete request only raises the dialog flag, and the composable that owns
 * the flag draws the dialog.
 */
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
  // The row is read once into b so that the null check and the later uses see the same value.
  val b = storedBook.storedBook
  val gk = b?.bookGroupKey
  when {
    b == null -> Toast.makeText(context, "বইটি ফোনের তালিকায় নেই", Toast.LENGTH_SHORT).show()
    // hasVolumes is the caller's composition-time flag, but the group key is re-read from the
    // current row, so both must agree for the volume list to open.
    hasVolumes && !gk.isNullOrEmpty() -> onOpenVolumes(gk, name)
    else -> handleBookDownloadAction(
      context = context,
      book = b,
      isFileExists = isFilePresent.isFilePresent,
      onDownload = { onDownload(b) },
      onDeleteRequest = { showDelete.showDelete = true }
    )
  }
}

/**
 * Notes are opened by the row's parentBookId, not by its bookId. Example: parentBookId 42 calls
 * onOpenNotes(42, name), while a missing row or a parent id of 0 gives a toast.
 */
private fun onNotesClick(
  onOpenNotes: (Int, String) -> Unit,
  name: String,
  context: Context,
  storedBook: MutableState<Book?>
) {
  val pid = storedBook.storedBook?.parentBookId ?: 0
  if (pid != 0) {
    onOpenNotes(pid, name)
  } else {
    Toast.makeText(context, "এই বইয়ের নোট নেই", Toast.LENGTH_SHORT).show()
  }
}

/**
 * Opens print editions only when the caller's flag is set and a non-zero key exists; otherwise it
 * shows the "no print editions" string resource.
 */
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

/**
 * Adding to docs needs the stored row; the title is passed as the second argument alongside it.
 */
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

// Helpers used below, declared elsewhere in this file:
//   fun phoneBookTitle(book: PhoneCategoryBook, dbLang: String): String
//   fun phoneBookWriter(book: PhoneCategoryBook, dbLang: String): String
//   fun findBookForTile(libraryDao: LibraryDao, book: PhoneCategoryBook): Book?
//   fun openBookTile(scope: CoroutineScope, context: Context, viewer: String, onOpenVolumes: (String, String) -> Unit, name: String, onOpenPdf: (File, String, Int) -> Unit, libraryDao: LibraryDao, book: PhoneCategoryBook, onDownload: (Book) -> Unit)
//   fun bookListAction(context: Context, isVolumeBook: Boolean, onOpenVolumes: (String, String) -> Unit, title: String, storedBook: MutableState<Book?>, filePresent: MutableState<Boolean>, onDownload: (Book) -> Unit, showDeleteDialog: MutableState<Boolean>)
//   fun noteAction(onOpenNotes: (Int, String) -> Unit, name: String, context: Context, stored: MutableState<Book?>)
//   fun printAction(showPrintIcon: Boolean, onOpenPrintEditions: (Int, String) -> Unit, name: String, context: Context, stored: MutableState<Book?>)
//   fun addToMyDocsAction(context: Context, onAddToMyDocs: (Book, String) -> Unit, name: String, stored: MutableState<Book?>)
//   suspend fun deleteBookRecord(libraryDao: LibraryDao, item: Book)

// Book tile with cover, title, writer and action icons, plus the delete confirmation dialog.
@Composable
internal fun Design01BookTile(
    book: PhoneCategoryBook,
    dbLang: String,
    viewer: String,
    libraryDao: LibraryDao,
    context: Context,
    scope: CoroutineScope,
    refreshTrigger: Int,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onOpenVolumes: (folderKey: String, title: String) -> Unit,
    onOpenNotes: (categoryId: Int, title: String) -> Unit,
    onOpenPrintEditions: (categoryId: Int, title: String) -> Unit = { _, _ -> },
    onAddToMyDocs: (Book, sourceUrl: String) -> Unit,
    modifier: Modifier = Modifier
) {
    // This tile repeats the cell's loading and action logic but lays the cover on the left and the
    // text and icons on the right, with a fixed 74×108 cover and 20dp icons.
    val title = phoneBookTitle(book, dbLang)
    val writer = phoneBookWriter(book, dbLang)
    // As in the cell, keyed on bookId alone so an old row stays shown while a refresh reloads it.
    val storedBook = remember(book.bookId) { mutableStateOf<Book?>(null) }
    // Rebuilt with a fresh file check each time refreshTrigger changes.
    val filePresent = remember(book.bookId, refreshTrigger) {
        mutableStateOf(context.getFileStreamPath("book_${book.bookId}.pdf").exists())
    }
    val showDeleteDialog = remember(book.bookId) { mutableStateOf(false) }
    // The stored row and the file flag reload together whenever the book or the refresh counter
    // changes.
    LaunchedEffect(book.bookId, refreshTrigger) {
        storedBook.value = withContext(Dispatchers.IO) { loadStoredBook(libraryDao, book) }
        filePresent.value = context.getFileStreamPath("book_${book.bookId}.pdf").exists()
    }
    // A null row makes this false, so the tile shows as a single book until the load finishes.
    val isVolumeBook = storedBook.value?.isVolume == 1 && !storedBook.value?.bookGroupKey.isNullOrEmpty()
    val cloudUrl = remember(book.bookId, refreshTrigger) { UserOwnBook.sourceUrl(context, book.bookId) }
    val showNoteIcon = storedBook.value?.isNote == 1
    val showPrintEditionsIcon = storedBook.value?.isMultiPrint == 1
    // The lambda is remembered against everything it captures, so the clickable keeps the same
    // onClick across recompositions unless one of those inputs changes. It passes no detail
    // callback, so a book with no local PDF goes to the download action.
    val openTile: () -> Unit = remember(scope, context, viewer, onOpenVolumes, title, onOpenPdf, libraryDao, book, onDownload) {
        {
            book.openBook(scope, context, libraryDao, viewer, onOpenVolumes, title, onOpenPdf, null, false, onDownload)
        }
    }
    Row(
        modifier = modifier.clickable(onClick = openTile),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // large is false here, unlike the cell, which always passes true.
        BookCoverImage(
            link = book.image?.takeIf { it.isNotBlank() },
            hasVolumes = isVolumeBook,
            large = false,
            refreshTrigger = refreshTrigger,
            modifier = Modifier
                .width(74.dp)
                .height(108.dp),
            contentScale = ContentScale.Crop
        )
        // The weighted column takes all the width left after the cover and its 8dp gap, so long
        // titles ellipsize instead of pushing the icons off screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AppText(
                title,
                color = Color(0xFF1A1A1A),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            if (writer.isNotBlank()) {
                AppText(
                    writer,
                    modifier = Modifier.padding(top = 4.dp),
                    color = Color(0xFF757575),
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            Row(
                modifier = Modifier.padding(top = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The click handler gets the state holders so it can raise showDeleteDialog, which
                // the block at the end of this function watches.
                BookListActionIcon(
                    hasVolumes = isVolumeBook,
                    ownUrl = cloudUrl,
                    filePresent = filePresent.value,
                    tint = Color(0xFF2E7D32),
                    size = 20.dp,
                    modifier = Modifier.clickable {
                        onBookClick(
                            context = context,
                            hasVolumes = isVolumeBook,
                            onOpenVolumes = onOpenVolumes,
                            name = title,
                            storedBook = storedBook,
                            isFilePresent = filePresent,
                            onDownload = onDownload,
                            showDelete = showDeleteDialog
                        )
                    }
                )
                Spacer(Modifier.width(8.dp))
                Icon(
                    painter = painterResource(R.drawable.ic_note),
                    contentDescription = null,
                    modifier = Modifier
                        .size(20.dp)
                        .clickable {
                            // The notes lookup uses whatever row is stored at tap time.
                            onNotesClick(onOpenNotes, title, context, storedBook)
                        },
                    tint = Color(if (showNoteIcon) 0xFFF57C00 else 0xFFBDBDBD)
                )
                Spacer(Modifier.width(8.dp))
                Icon(
                    imageVector = Icons.Filled.LibraryBooks,
                    contentDescription = null,
                    modifier = Modifier
                        .size(20.dp)
                        .clickable {
                            // showPrintEditionsIcon acts as the gate, so a grey icon always ends
                            // in the toast.
                            onPrintClick(
                                showPrintEditionsIcon,
                                onOpenPrintEditions,
                                title,
                                context,
                                storedBook
                            )
                        },
                    tint = Color(if (showPrintEditionsIcon) 0xFF6A1B9A else 0xFFBDBDBD)
                )
                Spacer(Modifier.width(8.dp))
                Icon(
                    imageVector = Icons.Filled.CreateNewFolder,
                    contentDescription = null,
                    modifier = Modifier
                        .size(20.dp)
                        .clickable {
                            onAddToDocsClick(context, onAddToMyDocs, title, storedBook)
                        },
                    tint = Color(0xFF2E7D32)
                )
            }
        }
    }
    // Same rule as the cell's dialog: file removal, cover removal and the flag change happen only
    // after a successful delete, and the catalogue update follows on the IO dispatcher.
    if (showDeleteDialog.value) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = false },
            confirmButton = {
                TextButton(onClick = {
                    val row = storedBook.value
                    val f = context.getFileStreamPath("book_${book.bookId}.pdf")
                    if (row != null && f.exists() && f.delete()) {
                        deleteLocalBookCover(context, row.book_image_link)
                        filePresent.value = false
                        scope.launch(Dispatchers.IO) {
                            removeBookRecord(libraryDao, row)
                        }
                        Toast.makeText(context, "\u09ac\u0987\u099f\u09bf \u09a1\u09bf\u09b2\u09bf\u099f \u0995\u09b0\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7", Toast.LENGTH_SHORT).show()
                    }
                    showDeleteDialog.value = false
                }) { Text("ডিলিট") }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog.value = false }) { Text("বাতিল") }
            },
            title = { Text("বই ডিলিট") },
            text = { Text("এই বইটির ফাইল ডিভাইস থেকে ডিলিট করতে চান?") }
        )
    }
}

// Horizontal shelf design: a title row followed by a lazy row of books.
@Composable
private fun Design02Horizontal(
    title: String,
    head: List<PhoneCategoryBook>,
    showMore: Boolean,
    dbLang: String,
    viewer: String,
    libraryDao: LibraryDao,
    context: Context,
    scope: CoroutineScope,
    refreshTrigger: Int,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onOpenVolumes: (String, String) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit = { _, _ -> },
    onAddToMyDocs: (Book, String) -> Unit,
    onSeeMore: () -> Unit
) {
    // The title row and the LazyRow are emitted straight into the caller's layout, one after the
    // other.
    CategoryTitleRow(title = title, showMore = showMore, onSeeMore = onSeeMore)
    // LazyRow composes only the items on screen, so a cell's load effect starts when it scrolls
    // into view and is cancelled when it scrolls out.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Keys let each cell's remembered state follow its book when the order changes; bookIds
        // must be unique within head, because LazyRow rejects duplicate keys.
        items(head, key = { it.bookId }) { book ->
            Design02HorizontalItem(
                book, dbLang, viewer, libraryDao, context, scope,
                refreshTrigger, onDownload, onOpenPdf, onOpenVolumes, onOpenNotes,
                onOpenPrintEditions, onAddToMyDocs
            )
        }
    }
}

// Title row followed by rows of up to three category book cells; short rows are padded
// with empty weighted spacers so every cell keeps the same width.
@Composable
private fun Design03Grid(
    title: String,
    head: List<PhoneCategoryBook>,
    showMore: Boolean,
    dbLang: String,
    viewer: String,
    libraryDao: LibraryDao,
    context: Context,
    scope: CoroutineScope,
    refreshTrigger: Int,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onOpenVolumes: (String, String) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit = { _, _ -> },
    onAddToMyDocs: (Book, String) -> Unit,
    onSeeMore: () -> Unit
) {
    // dark is false, so the row uses the light colours.
    CategoryTitleRow(title, showMore, onSeeMore, dark = false)
    Column(
        Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        // Example: 5 books give rows of 3 and 2; 6 books give two full rows.
        head.chunked(3).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Each cell takes weight 1, so the cells of a full row share the width minus two
                // 10dp gaps.
                row.forEach { book ->
                    PhoneCategoryBookCell(
                        book = book, dbLang = dbLang, viewer = viewer, libraryDao = libraryDao,
                        context = context, scope = scope, refreshTrigger = refreshTrigger,
                        onDownload = onDownload, onOpenPdf = onOpenPdf,
                        onOpenVolumes = onOpenVolumes,
                        onOpenNotes = onOpenNotes, onOpenPrintEditions = onOpenPrintEditions,
                        onAddToMyDocs = onAddToMyDocs, modifier = Modifier.weight(1f),
                        coverWidth = 96.dp, coverHeight = 140.dp,
                        titleLines = 2
                    )
                }
                // Adds 0, 1 or 2 weighted spacers so that a short last row keeps cells at one
                // third of the width; a row of 2 gets one spacer.
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
            // Every row, including the last, is followed by a 12dp gap.
            Spacer(Modifier.height(12.dp))
        }
    }
}

// Lays out a featured book followed by a horizontally scrolling row of the remaining books.
@Composable
private fun Design04Featured(
    title: String, head: List<PhoneCategoryBook>, showMore: Boolean,
    dbLang: String, viewer: String, libraryDao: LibraryDao, context: Context, scope: CoroutineScope, refreshTrigger: Int,
    onDownload: (Book) -> Unit, onOpenPdf: (File, String, Int) -> Unit, onOpenVolumes: (String, String) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit = { _, _ -> },
    onAddToMyDocs: (Book, String) -> Unit, onSeeMore: () -> Unit
) {
    // The title row is drawn even for an empty list; the early return then skips the rest.
    CategoryTitleRow(title, showMore, onSeeMore)
    // With no books nothing follows the title.
    val hero = head.firstOrNull() ?: return
    // Since head holds at most six, rest holds at most five.
    val rest = head.drop(1)

    // A large featured book on a white background, then the rest as small covers in a horizontal scroll.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(14.dp)).background(Color.White).padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Only the hero gets the larger 110×160 cover and withList = true; the scrolling cells
        // pass showActions = false.
        PhoneCategoryBookCell(hero, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf,
            onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, coverWidth = 110.dp, coverHeight = 160.dp, showActions = true,
            titleLines = 2)
    }
    // With a single book the scrolling row is left out altogether.
    if (rest.isNotEmpty()) {
        Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // These cells hide the action icons but keep the open-on-tap behaviour, so a download
            // or delete is only reachable from the hero.
            rest.forEach { b ->
                PhoneCategoryBookCell(b, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf,
                    onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs, modifier = Modifier.width(72.dp), coverWidth = 72.dp, coverHeight = 104.dp,
                    showActions = false, titleLines = 2)
            }
        }
    }
}

// Magazine layout: a title row, a large first book and a vertical list of up to four
// books that follow it.
@Composable
private fun Design05Magazine(
    title: String,
    head: List<PhoneCategoryBook>,
    showMore: Boolean,
    dbLang: String,
    viewer: String,
    libraryDao: LibraryDao,
    context: Context,
    scope: CoroutineScope,
    refreshTrigger: Int,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onOpenVolumes: (String, String) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit = { _, _ -> },
    onAddToMyDocs: (Book, String) -> Unit,
    onSeeMore: () -> Unit
) {
    // The title row comes first so it appears even when head is empty.
    CategoryTitleRow(title, showMore, onSeeMore)
    val hero = head.firstOrNull() ?: return
    // The list shows at most four books after the hero; with six books the sixth is never drawn.
    // Example: books 1 to 6 give hero 1 and rows 2 to 5.
    val rest = head.drop(1).take(4)
    // The fixed 220dp height bounds both the hero cell and the text list beside it.
    Row(
        Modifier
            .fillMaxWidth()
            .height(220.dp)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Only the hero is a full cell with action icons; the list rows below can only open their
        // book.
        PhoneCategoryBookCell(
            hero,
            dbLang,
            viewer,
            libraryDao,
            context,
            scope,
            refreshTrigger,
            onDownload,
            onOpenPdf,
            onOpenVolumes,
            onOpenNotes,
            onOpenPrintEditions,
            onAddToMyDocs,
            coverWidth = 130.dp,
            coverHeight = 190.dp,
            titleLines = 2
        )
        Spacer(Modifier.width(12.dp))
        // fillMaxHeight makes the list use the row's full height, with 10dp between entries.
        Column(
            Modifier.weight(1f).fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Each row's click lambda is remembered against the values it captures, including b,
            // so each row keeps a stable handler that opens its own book.
            rest.forEach { b ->
                val onRowClick = remember(
                    scope, libraryDao, b, context, viewer, dbLang, onOpenVolumes, onOpenPdf, onDownload
                ) {
                    {
                        // Each row opens its own book b, titled in the chosen language.
                        b.openBook(scope, context, libraryDao, viewer, onOpenVolumes, phoneBookTitle(b, dbLang), onOpenPdf, null, false, onDownload)
                    }
                }
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onRowClick),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The small dot is a bullet marker only and has no click of its own beyond the
                    // row's.
                    Box(
                        Modifier.size(8.dp).clip(CircleShape).background(Color(0xFF2E7D32))
                    )
                    Spacer(Modifier.width(8.dp))
                    Column(Modifier.weight(1f)) {
                        AppText(
                            phoneBookTitle(b, dbLang),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // Unlike the cells, this line is drawn even when the writer is blank,
                        // leaving an empty line under the title.
                        AppText(
                            phoneBookWriter(b, dbLang),
                            color = Color.Gray,
                            fontSize = 11.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }
    }
}

/* Compact layout: one book per row, each on its own white card */
@Composable
private fun Design06Compact(
    title: String,
    head: List<PhoneCategoryBook>,
    showMore: Boolean,
    dbLang: String,
    viewer: String,
    libraryDao: LibraryDao,
    context: Context,
    scope: CoroutineScope,
    refreshTrigger: Int,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onOpenVolumes: (String, String) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit = { _, _ -> },
    onAddToMyDocs: (Book, String) -> Unit,
    onSeeMore: () -> Unit
) {
    // Light title row, then one card per book.
    CategoryTitleRow(title, showMore, onSeeMore)
    Column(Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) {
        // Every book in head gets its own card, so this design has no "lone book" case.
        head.forEach { book ->
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp),
                shape = RoundedCornerShape(8.dp),
                color = Color.White
            ) {
                Row(
                    Modifier.padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A small 40×56 cover, with the action icons still shown below it.
                    PhoneCategoryBookCell(
                        book = book, dbLang = dbLang, viewer = viewer, libraryDao = libraryDao,
                        context = context, scope = scope, refreshTrigger = refreshTrigger,
                        onDownload = onDownload, onOpenPdf = onOpenPdf,
                        onOpenVolumes = onOpenVolumes, onOpenNotes = onOpenNotes,
                        onOpenPrintEditions = onOpenPrintEditions, onAddToMyDocs = onAddToMyDocs,
                        modifier = Modifier.fillMaxWidth(),
                        coverWidth = 40.dp, coverHeight = 56.dp
                    )
                }
            }
        }
    }
}

// Title row followed by a horizontal row of book cards.
@Composable
private fun Design07Carousel(
    title: String,
    head: List<PhoneCategoryBook>,
    showMore: Boolean,
    dbLang: String,
    viewer: String,
    libraryDao: LibraryDao,
    context: Context,
    scope: CoroutineScope,
    refreshTrigger: Int,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onOpenVolumes: (String, String) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit = { _, _ -> },
    onAddToMyDocs: (Book, String) -> Unit,
    onSeeMore: () -> Unit,
    onOpenDetail: ((Book) -> Unit)? = null
) {
    // Title row in the light style.
    CategoryTitleRow(
        title = title,
        showMore = showMore,
        onSeeMore = onSeeMore
    )
    // Spacing here is 14dp, wider than the 12dp of Design02Horizontal.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // Keyed by bookId, so each card's loaded row and file flag follow the book and bookIds
        // must be unique within head.
        items(head, key = { it.bookId }) { book ->
            Design07CarouselBookCard(
                book = book,
                dbLang = dbLang,
                viewer = viewer,
                libraryDao = libraryDao,
                context = context,
                scope = scope,
                refreshTrigger = refreshTrigger,
                onDownload = onDownload,
                onOpenPdf = onOpenPdf,
                onOpenVolumes = onOpenVolumes,
                onOpenNotes = onOpenNotes,
                onOpenPrintEditions = onOpenPrintEditions,
                onAddToMyDocs = onAddToMyDocs,
                onOpenDetail = onOpenDetail
            )
        }
    }
}

// Draws a title row above a horizontally scrolling strip of book cells with a bottom bar.
@Composable
private fun Design08ShelfBar(
    title: String,
    head: List<PhoneCategoryBook>,
    showMore: Boolean,
    dbLang: String,
    viewer: String,
    libraryDao: LibraryDao,
    context: Context,
    scope: CoroutineScope,
    refreshTrigger: Int,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onOpenVolumes: (String, String) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit = { _, _ -> },
    onAddToMyDocs: (Book, String) -> Unit,
    onSeeMore: () -> Unit,
) {
    // Light title row above the shelf box.
    CategoryTitleRow(title = title, showMore = showMore, onSeeMore = onSeeMore)
    // The Box stacks the scrolling books and the board bar, with the bar aligned to its bottom
    // edge.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The 18dp bottom padding leaves room for the 14dp board below the covers, with a 4dp gap;
        // with the books bottom-aligned, the covers line up as if standing on it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(start = 8.dp, end = 8.dp, bottom = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Bottom
        ) {
            // Each cell is fixed at 70dp so the row scrolls once the books are wider than the
            // screen.
            head.forEach { item ->
                PhoneCategoryBookCell(
                    book = item,
                    dbLang = dbLang,
                    viewer = viewer,
                    libraryDao = libraryDao,
                    context = context,
                    scope = scope,
                    refreshTrigger = refreshTrigger,
                    onDownload = onDownload,
                    onOpenPdf = onOpenPdf,
                    onOpenVolumes = onOpenVolumes,
                    onOpenNotes = onOpenNotes,
                    onOpenPrintEditions = onOpenPrintEditions,
                    onAddToMyDocs = onAddToMyDocs,
                    modifier = Modifier.width(70.dp),
                    coverWidth = 70.dp,
                    coverHeight = 100.dp,
                    titleLines = 1
                )
            }
        }
        // The board is drawn after the row, so it sits in front of anything that reaches into the
        // bottom 14dp of the box.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(14.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(Color(0xFF8D6E63)) // brown shelf board
        )
    }
}

/**
 * Dark card grid: a near-black column containing the dark title row and the books two per row,
 * each on a darker rounded box with a 48×68 cover, two-line title and no action icons. The 24dp
 * top padding comes before the background in the modifier chain, so that gap stays outside the
 * dark area, while the 16dp bottom padding comes after it and is painted dark.
 */
@Composable
private fun Design09Dark(
    title: String,
    head: List<PhoneCategoryBook>,
    showMore: Boolean,
    dbLang: String,
    viewer: String,
    libraryDao: LibraryDao,
    context: Context,
    scope: CoroutineScope,
    refreshTrigger: Int,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onOpenVolumes: (String, String) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit = { _, _ -> },
    onAddToMyDocs: (Book, String) -> Unit,
    onSeeMore:            () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp)
            .background(Color(0xFF1C1C1E))
            .padding(bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // dark = true switches the title row to white text and lighter greens so it reads on the
        // dark background.
        CategoryTitleRow(title, showMore, onSeeMore, dark = true)
        // Inner padding keeps the cards 12dp from the dark area's edges.
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Two books per row
            head.chunked(2).forEach { row ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each card takes weight 1, so two cards split the width minus the 10dp gap.
                    row.forEach { item ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(10.dp))
                                .background(Color(0xFF2C2C2E))
                                .padding(8.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // dark = true turns the cell's title white and its writer line light
                            // grey.
                            PhoneCategoryBookCell(
                                book = item,
                                dbLang = dbLang,
                                viewer = viewer,
                                libraryDao = libraryDao,
                                context = context,
                                scope = scope,
                                refreshTrigger = refreshTrigger,
                                onDownload = onDownload,
                                onOpenPdf = onOpenPdf,
                                onOpenVolumes = onOpenVolumes,
                                onOpenNotes = onOpenNotes,
                                onOpenPrintEditions = onOpenPrintEditions,
                                onAddToMyDocs = onAddToMyDocs,
                                coverWidth = 48.dp,
                                coverHeight = 68.dp,
                                showActions = false,
                                titleLines = 2,
                                dark = true,
                            )
                        }
                    }
                    // Keep a lone book at half width
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

// Banner with title and book count, a horizontally scrolled chip row and the books in rows of two.
@Composable
private fun Design10Banner(
    title: String,
    head: List<PhoneCategoryBook>,
    showMore: Boolean,
    totalBooks: Int,
    dbLang: String,
    viewer: String,
    libraryDao: LibraryDao,
    context: Context,
    scope: CoroutineScope,
    refreshTrigger: Int,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onOpenVolumes: (String, String) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit = { _, _ -> },
    onAddToMyDocs: (Book, String) -> Unit,
    onSeeMore: () -> Unit
) {
    // This spacer stands in for the top padding that CategoryTitleRow would give, as this design
    // draws its own banner instead.
    Spacer(Modifier.height(24.dp))
    // গ্রেডিয়েন্ট ব্যানার: শিরোনাম, মোট বইয়ের সংখ্যা ও "আরো দেখুন"।
    Box(
        modifier = Modifier.fillMaxWidth().height(110.dp).background(
            Brush.horizontalGradient(listOf(Color(0xFF1B5E20), Color(0xFF43A047)))
        ).padding(16.dp),
        contentAlignment = Alignment.BottomStart
    ) {
        // Title and count sit at the banner's bottom-left because of the Box's BottomStart
        // alignment.
        Column {
            AppText(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
            // totalBooks is the full category size, so the count can exceed the number of books
            // drawn below; for example, "9" above six cells.
            AppText("${totalBooks}টি বই", color = Color.White.copy(alpha = 0.85f), fontSize = 13.sp)
        }
        // The link is aligned to the top-right corner independently of the bottom-aligned column.
        if (showMore) {
            AppText("আরো দেখুন", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Medium,
                modifier = Modifier.align(Alignment.TopEnd).clickable(onClick = onSeeMore).padding(4.dp))
        }
    }
    // ব্যানারের নিচে সাব-শেলফ ফিল্টার-ট্যাব ("সব/নতুন/জনপ্রিয়/সংক্ষিপ্ত")।
    // এগুলো শুধু দেখনগত ট্যাব — "সব"-ই active ভিউ, বাকি ট্যাবগুলোর কোনো সত্যিকার ফিল্টারিং ফাংশন নেই।
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        listOf("সব", "নতুন", "জনপ্রিয়", "সংক্ষিপ্ত").forEachIndexed { index, label ->
            val selected = index == 0
            AppText(
                label,
                color = if (selected) Color.White else Color(0xFF2E7D32),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(if (selected) Color(0xFF2E7D32) else Color(0xFFE8F5E9))
                    .border(1.dp, Color(0xFF2E7D32), RoundedCornerShape(20.dp))
                    .padding(horizontal = 12.dp, vertical = 6.dp)
            )
        }
    }
    // Books follow in rows of two under the chip row; example: 5 books give rows of 2, 2 and 1.
    head.chunked(2).forEach { rowItems ->
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Only coverHeight is set, so the cover keeps the default 74dp width while the cell
            // takes half the row.
            rowItems.forEach { book ->
                PhoneCategoryBookCell(
                    book = book,
                    dbLang = dbLang,
                    viewer = viewer,
                    libraryDao = libraryDao,
                    context = context,
                    scope = scope,
                    refreshTrigger = refreshTrigger,
                    modifier = Modifier.weight(1f),
                    coverHeight = 140.dp,
                    titleLines = 2,
                    onDownload = onDownload,
                    onOpenPdf = onOpenPdf,
                    onOpenVolumes = onOpenVolumes,
                    onOpenNotes = onOpenNotes,
                    onOpenPrintEditions = onOpenPrintEditions,
                    onAddToMyDocs = onAddToMyDocs
                )
            }
            // A lone last book gets a matching weighted spacer so it stays half width rather than
            // filling the row.
            if (rowItems.size == 1) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}

// Design 1 (the default): title row, then the books two to a row as book tiles.
@Composable
private fun Design01TwoColumn(
    title: String,
    head: List<PhoneCategoryBook>,
    showMore: Boolean,
    dbLang: String,
    viewer: String,
    libraryDao: LibraryDao,
    context: Context,
    scope: CoroutineScope,
    refreshTrigger: Int,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onOpenVolumes: (String, String) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit = { _, _ -> },
    onAddToMyDocs: (Book, String) -> Unit,
    onSeeMore: () -> Unit
) {
    // Light title row above the two-column grid.
    CategoryTitleRow(title = title, showMore = showMore, onSeeMore = onSeeMore)
    Column(Modifier.padding(horizontal = 8.dp)) {
        // Example: 3 books give one full row and one row holding a single book.
        head.chunked(2).forEach { row ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                // Each book sits in a weight-1 Box, so two books split the padded width evenly.
                row.forEach { book ->
                    Box(Modifier.weight(1f)) {
                        Design01TwoColumnItem(
                            book, dbLang, viewer, libraryDao, context, scope, refreshTrigger,
                            onDownload, onOpenPdf, onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs
                        )
                    }
                }
                // A lone book keeps half the row.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

// One book of Design02Horizontal's row: a fixed-width cell with a tall cover.
@Composable
private fun Design02HorizontalItem(
    book: PhoneCategoryBook,
    dbLang: String,
    viewer: String,
    libraryDao: LibraryDao,
    context: Context,
    scope: CoroutineScope,
    refreshTrigger: Int,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onOpenVolumes: (String, String) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit,
    onAddToMyDocs: (Book, String) -> Unit
) {
    // Fixed 90×130 cover with a two-line title; the action icons stay on because showActions keeps
    // its default.
    PhoneCategoryBookCell(
        book, dbLang, viewer, libraryDao, context, scope, refreshTrigger, onDownload, onOpenPdf,
        onOpenVolumes, onOpenNotes, onOpenPrintEditions, onAddToMyDocs,
        coverWidth = 90.dp, coverHeight = 130.dp, titleLines = 2
    )
}

// One card of Design07Carousel: a large cover; a book not on the phone opens its details.
@Composable
private fun Design07CarouselBookCard(
    book: PhoneCategoryBook,
    dbLang: String,
    viewer: String,
    libraryDao: LibraryDao,
    context: Context,
    scope: CoroutineScope,
    refreshTrigger: Int,
    onDownload: (Book) -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    onOpenVolumes: (String, String) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    onOpenPrintEditions: (Int, String) -> Unit,
    onAddToMyDocs: (Book, String) -> Unit,
    onOpenDetail: ((Book) -> Unit)?
) {
    // openDetailWhenMissing is true only when a detail callback exists, so openBook takes the
    // detail branch for a missing PDF only in that case and otherwise falls back to the download
    // action.
    PhoneCategoryBookCell(
        book = book, dbLang = dbLang, viewer = viewer, libraryDao = libraryDao,
        context = context, scope = scope, refreshTrigger = refreshTrigger,
        onDownload = onDownload, onOpenPdf = onOpenPdf, onOpenVolumes = onOpenVolumes,
        onOpenNotes = onOpenNotes, onOpenPrintEditions = onOpenPrintEditions, onAddToMyDocs = onAddToMyDocs,
        onOpenDetail = onOpenDetail, openDetailWhenMissing = onOpenDetail != null,
        coverWidth = 110.dp, coverHeight = 160.dp, titleLines = 2
    )
}
