package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material.icons.filled.LibraryBooks
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
    val title = phoneBookTitle(book, dbLang)
    val writer = phoneBookWriter(book, dbLang)
    // Keyed only on bookId, so a refreshTrigger change keeps the previous row on screen until the
    // lookup below replaces it. A new bookId starts again from null.
    val storedBook = remember(book.bookId) { mutableStateOf<Book?>(null) }
    // Keyed on refreshTrigger too, so each refresh re-reads the file check during composition
    // instead of waiting for the effect.
    val filePresent = remember(book.bookId, refreshTrigger) {
        mutableStateOf(context.getFileStreamPath("book_${book.bookId}.pdf").exists())
    }
    val showDeleteDialog = remember(book.bookId) { mutableStateOf(false) }
    // Runs once per bookId/refreshTrigger pair. The row lookup runs on IO, and the file check is
    // repeated after it so a download or delete that finished during the lookup is picked up.
    LaunchedEffect(book.bookId, refreshTrigger) {
        storedBook.value = withContext(Dispatchers.IO) { findBookForTile(libraryDao, book) }
        filePresent.value = context.getFileStreamPath("book_${book.bookId}.pdf").exists()
    }
    // Both conditions must hold: isVolume == 1 and a non-empty group key. While storedBook is
    // still null this is false, so the tile acts as a single book until the lookup completes.
    val isVolumeBook = storedBook.value?.isVolume == 1 && !storedBook.value?.bookGroupKey.isNullOrEmpty()
    val cloudUrl = remember(book.bookId, refreshTrigger) { UserOwnBook.sourceUrl(context, book.bookId) }
    // A null row greys out the note and print icons. Their clicks still go to the action helpers,
    // which get storedBook as it stands.
    val showNoteIcon = storedBook.value?.isNote == 1
    val showPrintEditionsIcon = storedBook.value?.isMultiPrint == 1
    // Remembered so the click lambda is rebuilt only when one of these inputs changes, not on
    // every recomposition.
    val openTile: () -> Unit = remember(scope, context, viewer, onOpenVolumes, title, onOpenPdf, libraryDao, book, onDownload) {
        {
            openBookTile(scope, context, viewer, onOpenVolumes, title, onOpenPdf, libraryDao, book, onDownload)
        }
    }
    Row(
        modifier = modifier.clickable(onClick = openTile),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // A blank image string is passed as null rather than as an empty URL.
        BookCoverImage(
            imageUrl = book.image?.takeIf { it.isNotBlank() },
            showVolumePaperStack = isVolumeBook,
            designThumb = true,
            refreshTrigger = refreshTrigger,
            modifier = Modifier
                .width(74.dp)
                .height(108.dp),
            contentScale = ContentScale.Crop
        )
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
            // With no writer the line is skipped, and the action row sits directly under the
            // title.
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
                BookListActionIcon(
                    hasVolumeGroup = isVolumeBook,
                    cloudUrl = cloudUrl,
                    filePresent = filePresent.value,
                    iconColor = Color(0xFF2E7D32),
                    iconSize = 20.dp,
                    modifier = Modifier.clickable {
                        bookListAction(
                            context = context,
                            isVolumeBook = isVolumeBook,
                            onOpenVolumes = onOpenVolumes,
                            title = title,
                            storedBook = storedBook,
                            filePresent = filePresent,
                            onDownload = onDownload,
                            showDeleteDialog = showDeleteDialog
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
                            noteAction(onOpenNotes, title, context, storedBook)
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
                            printAction(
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
                            addToMyDocsAction(context, onAddToMyDocs, title, storedBook)
                        },
                    tint = Color(0xFF2E7D32)
                )
            }
        }
    }
    if (showDeleteDialog.value) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = false },
            confirmButton = {
                TextButton(onClick = {
                    val row = storedBook.value
                    val f = context.getFileStreamPath("book_${book.bookId}.pdf")
                    if (row != null && f.exists() && f.delete()) {
                        deleteLocalBookCover(context, row.book_image_link)
                        // Cleared right away so the list icon updates without waiting for a
                        // refreshTrigger change.
                        filePresent.value = false
                        // The record delete runs on IO in the caller's scope and is not awaited.
                        // The toast below appears before it finishes, and a failure there leaves
                        // the record with no local file.
                        scope.launch(Dispatchers.IO) {
                            deleteBookRecord(libraryDao, row)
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
