package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material.icons.filled.LibraryBooks
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
    val title = phoneBookTitle(book, dbLang)
    val writer = phoneBookWriter(book, dbLang)
    // Keyed only on bookId, so a refresh keeps the previous record on screen until the effect
    // below replaces it. It is null until the first load finishes, and the note, print and volume
    // states read as off until then.
    val localBookState = remember(
        book.bookId
    ) { mutableStateOf<Book?>(null) }
    // Checked during composition so the file icon is right on the first frame, before the database
    // read. refreshTrigger is in the key so a refresh checks the disk again.
    val filePresentState = remember(
        book.bookId,
        refreshTrigger
    ) { mutableStateOf(context.getFileStreamPath("book_${book.bookId}.pdf").exists()) }
    val confirmDeleteState = remember(book.bookId) { mutableStateOf(false) }

    // Restarts whenever the book or refreshTrigger changes. The DAO read runs on IO, and the state
    // writes happen after withContext returns to the effect's dispatcher.
    LaunchedEffect(
        book.bookId,
        refreshTrigger
    ) {
        val item = withContext(Dispatchers.IO) {
            loadStoredBook(libraryDao, book)
        }
        localBookState.value = item
        // The file is checked again after the load because a download or delete may have finished
        // while the record was loading.
        filePresentState.value = context.getFileStreamPath("book_${book.bookId}.pdf").exists()
    }

    val localBook = localBookState.value
    // A volume set needs both the flag and a non-empty group key. A null record gives false.
    val hasVolumes = localBook?.isVolume == 1 && !localBook?.bookGroupKey.isNullOrEmpty()
    val ownUrl = remember(book.bookId, refreshTrigger) {
        UserOwnBook.sourceUrl(
            context,
            book.bookId
        )
    }
    val hasNote = localBook?.isNote == 1
    val hasMultiPrint = localBook?.isMultiPrint == 1

    Column(
        modifier = modifier
            .width(coverWidth)
            .clickable {
                openBook(
                    scope = scope,
                    context = context,
                    viewer = viewer,
                    onOpenVolumes = onOpenVolumes,
                    name = title,
                    onOpenPdf = onOpenPdf,
                    openDetailWhenMissing = openDetailWhenMissing,
                    onOpenDetail = onOpenDetail,
                    libraryDao = libraryDao,
                    book = book,
                    onDownload = onDownload
                )
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A blank link is passed as null rather than as an empty string.
        BookCoverImage(
            imageLink = book.image.takeIf { !it.isBlank() },
            hasVolumes = hasVolumes,
            loadFullImage = true,
            refreshTrigger = refreshTrigger,
            modifier = Modifier
                .width(coverWidth)
                .height(coverHeight),
            contentScale = coverScale
        )
        Spacer(modifier = Modifier.height(4.dp))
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
        // The writer line is left out when blank, so the tile height depends on the book.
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
        if (showActions) {
            Row(
                modifier = Modifier.padding(top = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                BookListActionIcon(
                    hasVolumes = hasVolumes,
                    ownUrl = ownUrl,
                    isFilePresent = filePresentState.value,
                    tint = Color(0xFF2E7D32),
                    size = 18.dp,
                    modifier = Modifier.clickable {
                        // The state holders are passed in, not their values, so the handler can
                        // change the file flag, the loaded record and the delete dialog.
                        onFileActionClick(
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
                Icon(
                    painter = painterResource(R.drawable.ic_note),
                    contentDescription = null,
                    tint = if (hasNote) Color(0xFFF57C00) else Color(0xFFBDBDBD),
                    modifier = Modifier
                        .size(18.dp)
                        .clickable {
                            onNoteClick(onOpenNotes, title, context, localBookState)
                        }
                )
                Spacer(modifier = Modifier.width(6.dp))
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
                Icon(
                    imageVector = Icons.Filled.CreateNewFolder,
                    contentDescription = null,
                    tint = Color(0xFF2E7D32),
                    modifier = Modifier
                        .size(18.dp)
                        .clickable {
                            onAddToFolderClick(context, onAddToMyDocs, title, localBookState)
                        }
                )
            }
        }
    }
    if (confirmDeleteState.value) {
        AlertDialog(
            onDismissRequest = { confirmDeleteState.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        val item = localBookState.value
                        val file = context.getFileStreamPath("book_${book.bookId}.pdf")
                        if (item != null && file.exists() && file.delete()) {
                            // The cover and the file flag are cleared at once, while the record
                            // removal runs later on IO in the caller's scope. The toast can
                            // therefore appear before the record is gone.
                            deleteLocalBookCover(context, item.book_image_link)
                            filePresentState.value = false
                            scope.launch(Dispatchers.IO) {
                                removeBookRecord(libraryDao, item)
                            }
                            Toast.makeText(
                                context,
                                "\u09ac\u0987\u099f\u09bf \u09a1\u09bf\u09b2\u09bf\u099f \u0995\u09b0\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        confirmDeleteState.value = false
                    }
                ) {}
            },
            dismissButton = {
                TextButton(
                    onClick = { confirmDeleteState.value = false }
                ) {}
            },
            title = {},
            text = {}
        )
    }
}
