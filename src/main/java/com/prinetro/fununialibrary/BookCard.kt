/*
 * Builds one book entry for a list. BookCard turns a Book, the search query and the database
 * language into localized title, writer, publisher and language labels. It also works out whether
 * the book is a phone-only own book, whether it has volumes, notes or other print editions, and
 * whether a PDF for it is on disk. Each action is wrapped in a remembered lambda, and these
 * lambdas, labels and state objects are handed to BookCardContent inside a Card. Two local flags
 * drive an action dialog, which shows a second BookCardContent, and a delete confirmation that
 * removes the internal PDF copy.
 */
package com.prinetro.fununialibrary

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.detectLanguage
import java.io.File

/**
 * Draws "label: " followed by a bold link text in one row; only the link text is tappable and
 * calls onView.
 */
@Composable
private fun BookViewLink(label: String, onView: () -> Unit) {
    Row(
        modifier = Modifier.padding(top = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            label + ": ",
            fontSize = 13.sp,
            color = Color(0xFF455A64),
            fontWeight = FontWeight.Medium,
            maxLines = 1
        )
        // Clipping before clickable keeps the press ripple inside the 4dp rounded corners, and the
        // padding placed after clickable sits inside the tap area.
        Text(
            stringResource(R.string.author_view_link),
            modifier = Modifier
                .clip(RoundedCornerShape(4.dp))
                .clickable(onClick = onView)
                .padding(horizontal = 2.dp, vertical = 1.dp),
            fontSize = 13.sp,
            color = Color(0xFF2E7D32),
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Labels are recomputed on every recomposition from the parameters. refreshTrigger is the input
 * that forces ownUrl and the on-disk check to be redone for the same bookId. When onOpenDetail or
 * onOpenPrintEditions is null, the matching action shows a toast instead. onAddToMyDocs is passed
 * through unchanged.
 */
@Composable
fun BookCard(
    book: Book,
    onStartDownload: (Book) -> Unit,
    onDeleted: () -> Unit,
    onOpenPdf: (File, String, Int) -> Unit, // bookName + bookId
    onOpenVolumes: (String, String) -> Unit,
    onOpenNotes: (Int, String) -> Unit,
    refreshTrigger: Int,
    searchQuery: String,
    dbLang: String,
    largeList: Boolean = false,
    categoryName: String = "",
    onAddToMyDocs: ((Book, String) -> Unit)? = null,
    onOpenDetail: ((Book) -> Unit)? = null,
    onOpenPrintEditions: ((Int, String) -> Unit)? = null
)
 { val context = LocalContext.current

    val primaryGreen = Color(0xFF2E7D32)
    val bookIdStr = book.bookId.toString()
    // ownCategory is looked up only for phone-only books; library books get "".
    val ownBook = com.prinetro.fununialibrary.UserOwnBook.phoneOnlyBook(book.bookId)
    val ownCategory =
        if (ownBook) com.prinetro.fununialibrary.UserOwnBook.categoryFor(context, book.bookId) else ""
    // ফোনে থাকা নিজের বইয়ের জন্য গ্রুপ কী লাগে না
    val hasVolumes = if (ownBook) {
        book.isVolume == 1
    } else {
        // A library book needs both isVolume == 1 and a non-empty bookGroupKey, the key passed to
        // onOpenVolumes. For example, isVolume = 1 with a null key gives false, so the book is
        // handled as a single PDF.
        book.isVolume == 1 && !book.bookGroupKey.isNullOrEmpty()
    }

    val showDeleteDialog = remember { mutableStateOf(false) }
    // These are only the raw database markers; canNote and canPrint below also require a usable
    // key.
    val showNoteIcon = book.isNote == 1

    val showPrintIcon = book.isMultiPrint == 1

    // With a query, the labels follow the language detected in the typed text rather than dbLang.
    val inputLang = detectLanguage(searchQuery)

    // With no query, "ar" and "en" pick those columns and any other dbLang falls back to Bengali.
    // With a query, "ar" and "bn" pick those columns and anything else falls back to English. Only
    // a null title is replaced by unknown_book. For example, dbLang "fr" with an empty query gives
    // bookTitle_bn.
    val bookTitle = if (searchQuery.isEmpty()) {
        when (dbLang) {
            "ar" -> book.bookTitle_ar
            "en" -> book.bookTitle_en
            else -> book.bookTitle_bn
        }
    } else {
        when (inputLang) {
            "ar" -> book.bookTitle_ar
            "bn" -> book.bookTitle_bn
            else -> book.bookTitle_en
        }
    }?: stringResource(id = R.string.unknown_book)

    // Uses the same language choice as the title; null becomes "", so the ifBlank below covers
    // both null and whitespace-only names.
    val writerLabelRaw = if (searchQuery.isEmpty()) {
        when (dbLang) {
            "ar" -> book.writerName_ar
            "en" -> book.writerName_en
            else -> book.writerName_bn
        }
    } else {
        when (inputLang) {
            "ar" -> book.writerName_ar
            "bn" -> book.writerName_bn
            else -> book.writerName_en
        }
    } ?: ""

    // লেবেল যদি খালি/null হয় তাহলে unknown_writter দেখানো হবে
    val writerLabel = writerLabelRaw.ifBlank {
        stringResource(id = R.string.unknown_writter)
    }

    // The single language used for both the publisher name and the language label.
    val uiLangForName = if (searchQuery.isEmpty()) dbLang else inputLang
    // Takes the chosen column trimmed, then tries Bengali, English and Arabic in turn while the
    // result is still blank. For example, ui "ar" with a blank Arabic name and Bengali "X" gives
    // "X". If every name is blank, the result is "".
    val publisherLabel = when (uiLangForName) {
        "ar" -> book.publisherName_ar
        "en" -> book.publisherName_en
        else -> book.publisherName_bn // বাংলা/অন্য ভাষায় বাংলা ফেরত দেবে
    }
        .orEmpty()
        .trim()
        .ifBlank { book.publisherName_bn?.trim().orEmpty() }
        .ifBlank { book.publisherName_en?.trim().orEmpty() }
        .ifBlank { book.publisherName_ar?.trim().orEmpty() }

    // --- ভাষা লেবেল: বইয়ের মূল ভাষা UI ভাষায় দেখাবে ---

    val languageLabel: String = run {
        // Trimming and lowercasing mean " English " and "ENGLISH" both map to "english";
        // lowercasing leaves Bengali and Arabic script as it is.
        val raw = book.bookLang?.trim().orEmpty()
        if (raw.isNotEmpty()) {
            val normalized = raw.lowercase()

            // 1) ক্যানোনিকাল ভাষা কোড বানাও
            val code = when (normalized) {
                // ইংরেজি সমতুল্য
                "english", "en", "ইংরেজি" -> "english"

                // আরবি সমতুল্য
                "arabic", "ar", "আরবী", "আরবি", "العربية", "عربي" -> "arabic"

                // বাংলা সমতুল্য
                "bangla", "bengali", "bn", "বাংলা" -> "bangla"

                // উর্দু সমতুল্য
                "urdu", "ur", "উর্দু" -> "urdu"

                // ফারসি সমতুল্য
                "farsi", "persian", "fa", "ফারসি" -> "farsi"

                else -> ""
            }

            // An unrecognised value is shown as book.bookLang as stored, not the normalized text;
            // a null or blank bookLang reaches the outer else and shows "—".
            if (code.isEmpty()) {
                // অচেনা ভাষা — মূল টেক্সট দেখাও
                book.bookLang ?: "—"
            } else {
                // 2) এখন UI ভাষা অনুযায়ী লেবেল লিখে দাও
                if (uiLangForName == "en") {
                    // Only "en" and "ar" get their own names, and every other UI language uses the
                    // Bengali names. Example: bookLang "BN" with uiLangForName "en" becomes code
                    // "bangla" and then "Bangla".
                    when (code) {
                        "english" -> "English"
                        "arabic" -> "Arabic"
                        "bangla" -> "Bangla"
                        "urdu" -> "Urdu"
                        "farsi" -> "Farsi"
                        else -> book.bookLang ?: "—"
                    }
                } else if (uiLangForName == "ar") {
                    // The same five canonical codes, named in Arabic.
                    when (code) {
                        "english" -> "الإنجليزية"
                        "arabic" -> "العربية"
                        "bangla" -> "البنغالية"
                        "urdu" -> "الأردية"
                        "farsi" -> "الفارسية"
                        else -> book.bookLang ?: "—"
                    }
                } else {
                    // bn/অন্য ভাষা → বাংলা তেই দেখাও
                    when (code) {
                        "english" -> "ইংরেজি"
                        "arabic" -> "আরবি"
                        "bangla" -> "বাংলা"
                        "urdu" -> "উর্দু"
                        "farsi" -> "ফারসি"
                        else -> book.bookLang ?: "—"
                    }
                }
            }
        } else {
            "—"
        }
    }




    // ইউজার-অনলি বইয়ের ফাইল
    val ownFile: File? =
        if (com.prinetro.fununialibrary.UserOwnBook.phoneOnlyBook(book.bookId))
            // Null for library books. For own books, the code below checks isFile before opening
            // this path.
            com.prinetro.fununialibrary.UserOwnBook.fileFor(context, book.bookId) else null

    // Cached per bookId and refreshTrigger; a null URL is passed on as "".
    val ownUrl = remember(book.bookId, refreshTrigger) {
        com.prinetro.fununialibrary.UserOwnBook.sourceUrl(context, book.bookId)
    }

    // ডাউনলোড স্ট্যাটাস চেক
    val isFileDownloaded = remember(book.bookId, refreshTrigger, ownFile?.absolutePath) {
        // True when the own file exists as a file or the internal "book_<id>.pdf" exists. The keys
        // include refreshTrigger and the own file path, so a change in any key creates a fresh
        // state and re-reads the disk. Between such changes, confirmDelete sets the value
        // directly.
        mutableStateOf(
            (ownFile != null && ownFile.isFile) || context.getFileStreamPath("book_${bookIdStr}.pdf").exists()
        )
    }

    // A stored 0 counts as no key, so a book with isNote == 1 but parentBookId 0 has canNote false
    // and its note action only shows a toast.
    val parentUniqueKey = book.parentBookId?.takeIf { it != 0 }
    val printKeyOpt = book.printKey?.takeIf { it != 0 }
    val canNote = showNoteIcon && parentUniqueKey != null
    // Needs the callback, the isMultiPrint flag and a non-zero printKey together.
    val canPrint = onOpenPrintEditions != null && showPrintIcon && printKeyOpt != null
    val absentIconTint = Color(0xFFBDBDBD)

    // Every value the lambda reads is a remember key, so a new lambda is made only when one of
    // them changes. The !! holds because canNote is true only when parentUniqueKey is non-null.
    val openNotes: () -> Unit = remember(canNote, onOpenNotes, parentUniqueKey, bookTitle, context) {
        {
            if (canNote) {
                onOpenNotes(parentUniqueKey!!, bookTitle)
            } else {
                Toast.makeText(context, "নোট নেই", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // The null check is repeated inside so Kotlin can call the nullable captured parameter, even
    // though canPrint already implies it is set.
    val openPrintEditions: () -> Unit = remember(canPrint, onOpenPrintEditions, printKeyOpt, bookTitle, context) {
        {
            if (canPrint && onOpenPrintEditions != null) {
                onOpenPrintEditions(printKeyOpt!!, bookTitle)
            } else {
                Toast.makeText(context, "অন্য পাবলিশার নেই", Toast.LENGTH_SHORT).show()
            }
        }
    }

    val canDetail = onOpenDetail != null
    // With no onOpenDetail callback, the detail action only shows a toast.
    val openDetail: () -> Unit = remember(canDetail, onOpenDetail, book, context) {
        {
            if (canDetail && onOpenDetail != null) {
                onOpenDetail(book)
            } else {
                Toast.makeText(context, "বিস্তারিত নেই", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Starts false and is reset whenever bookId or the shown title changes; here it is only handed
    // to BookCardContent as useMenu.
    val useActionMenu = remember(book.bookId, bookTitle) { mutableStateOf(false) }
    // Passed to BookCardContent as showActions; when it turns true, the dialog near the end of
    // BookCard opens.
    val showActionDialog = remember { mutableStateOf(false) }

    val openBook: () -> Unit = remember(onOpenVolumes, hasVolumes, book, bookTitle, ownFile, onOpenPdf, isFileDownloaded, context, bookIdStr) {
        {
            // Volume books never open a PDF here. They go to the volume list with the group key,
            // or "" when it is null, which an own book can have because hasVolumes skips the key
            // check for it.
            if (hasVolumes) {
                onOpenVolumes(book.bookGroupKey.orEmpty(), bookTitle)
            } else {
                // views: আগে ownFile দিয়ে কাজ চালাও, যদি না থাকে তাহলে internal কপি
                if (ownFile != null && ownFile.isFile) {
                    onOpenPdf(ownFile, bookTitle, book.bookId)
                } else if (isFileDownloaded.value) {
                    // The internal copy is looked up by the same name the download check used.
                    val f = context.getFileStreamPath("book_${bookIdStr}.pdf")
                    onOpenPdf(f, bookTitle, book.bookId)
                } else {
                    // Shown when neither the own file nor an internal copy is present.
                    Toast.makeText(context, "বইটি আগে ডাউনলোড করুন", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    val openDownload: () -> Unit = remember(
        hasVolumes,
        onOpenVolumes,
        book,
        bookTitle,
        ownFile,
        openBook,
        context,
        isFileDownloaded,
        onStartDownload
    ) {
        {
            if (hasVolumes) {
                onOpenVolumes(book.bookGroupKey.orEmpty(), bookTitle)
            } else {
                // An own book with a known path never downloads or deletes; the action opens it
                // through openBook, which still shows the toast if the path is not a file.
                if (ownFile != null) {
                    openBook()
                } else {
                    // Other books go to handleBookDownloadAction with the current on-disk flag, a
                    // callback that starts this book's download and one that opens the delete
                    // confirmation.
                    handleBookDownloadAction(
                        context,
                        book,
                        isFileDownloaded.value,
                        { onStartDownload(book) },
                        { showDeleteDialog.value = true }
                    )
                }
            }
        }
    }

    // Mirrors openDownload's branches. The volumes label wins, the delete label appears only for a
    // downloaded library copy, and an own book keeps the download label.
    val downloadActionLabel = when {
        hasVolumes -> stringResource(id = R.string.popular_books_volumes)
        isFileDownloaded.value && ownFile == null ->
            stringResource(id = R.string.content_desc_delete)
        else -> stringResource(id = R.string.content_desc_download)
    }

    val noteActionLabel = stringResource(id = R.string.author_note)
    val printActionLabel = stringResource(id = R.string.author_other_publisher)
    // A fixed literal, unlike the other labels, which come from string resources.
    val detailActionLabel = "বিস্তারিত"

    // The 12dp side margin applies only to the plain list; search results and large lists span the
    // full width.
    val horizontalMargin = if (searchQuery.isEmpty() && !largeList) 12.dp else 0.dp
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = horizontalMargin, vertical = 6.dp),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        // The state objects themselves (isFilePresent, useMenu, showActions) are passed, so the
        // content reads the live values and can change them.
        BookCardContent(
            largeList = largeList,
            openBook = openBook,
            book = book,
            hasVolumes = hasVolumes,
            refreshTrigger = refreshTrigger,
            bookNameToShow = bookTitle,
            writerLabel = writerLabel,
            publisherLabel = publisherLabel,
            languageLabel = languageLabel,
            ownCategory = ownCategory,
            categoryName = categoryName,
            openDownload = openDownload,
            openPrint = openPrintEditions,
            openNote = openNotes,
            openDetail = openDetail,
            ownUrl = ownUrl.orEmpty(),
            primaryGreen = primaryGreen,
            isFilePresent = isFileDownloaded,
            canPrint = canPrint,
            absentTint = absentIconTint,
            printLabel = printActionLabel,
            canNote = canNote,
            noteLabel = noteActionLabel,
            canDetail = canDetail,
            detailLabel = detailActionLabel,
            useMenu = useActionMenu,
            onAddToMyDocs = onAddToMyDocs,
            onOpenDetail = onOpenDetail,
            showActions = showActionDialog
        )
    }

    if (showActionDialog.value) {
        // Needs no keys because it only touches showActionDialog, which is remembered for the life
        // of the card.
        val dismissActions = remember { { showActionDialog.value = false } }
        Dialog(onDismissRequest = dismissActions) {
            // The surface takes 86% of the available width.
            Surface(
                modifier = Modifier.fillMaxWidth(0.86f),
                shape = RoundedCornerShape(16.dp),
                color = Color.White
            ) {
                // This second BookCardContent gets the raw note and print callbacks with their
                // keys, plus the download label, and its Content() is drawn inside the surface.
                BookCardContent(
                    downloadLabel = downloadActionLabel,
                    openDownload = openDownload,
                    printLabel = printActionLabel,
                    canPrint = canPrint,
                    onOpenPrintEditions = onOpenPrintEditions,
                    printKey = printKeyOpt,
                    bookNameToShow = bookTitle,
                    context = context,
                    noteLabel = noteActionLabel,
                    canNote = canNote,
                    onOpenNotes = onOpenNotes,
                    noteKey = parentUniqueKey,
                    detailLabel = detailActionLabel,
                    openDetail = openDetail,
                    showActions = showActionDialog,
                    hasVolumes = hasVolumes,
                    ownUrl = ownUrl.orEmpty(),
                    primaryGreen = primaryGreen,
                    isFilePresent = isFileDownloaded,
                    absentTint = absentIconTint,
                    canDetail = canDetail
                ).Content()
            }
        }
    }

    // Delete confirmation dialog
    if (showDeleteDialog.value) {
        val dismissDelete = remember { { showDeleteDialog.value = false } }
        val confirmDelete = remember(book, context, isFileDownloaded, onDeleted) {
            {
                // Only the internal copy is deleted; an own book's file is never touched here.
                val bookFile = context.getFileStreamPath("book_${book.bookId}.pdf")
                if (bookFile.exists()) {
                    val deleted = bookFile.delete()
                    // Removing the cover, resetting the state, calling onDeleted and showing the
                    // toast all happen only after a successful delete. A missing file or a failed
                    // delete just closes the dialog.
                    if (deleted) {
                        deleteLocalBookCover(context, book.book_image_link)
                        isFileDownloaded.value = false
                        onDeleted()
                        Toast.makeText(context, "বইটি ডিলিট করা হয়েছে", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                // Runs on every path, so the confirmation always closes after Confirm.
                showDeleteDialog.value = false
            }
        }

        // Tapping outside or Cancel only closes the dialog; Confirm runs confirmDelete.
        AlertDialog(
            onDismissRequest = dismissDelete,
            title = { Text(stringResource(R.string.dl_delete_title)) },
            text = { Text(stringResource(R.string.dl_delete_msg)) },
            confirmButton = {
                TextButton(onClick = confirmDelete) { Text(stringResource(R.string.dl_delete)) }
            },
            dismissButton = {
                TextButton(onClick = dismissDelete) { Text(stringResource(R.string.dl_cancel)) }
            }
        )
    }
}


/**
 * A full-width row in which the whole area is clickable, clipped to 10dp corners so the ripple
 * stays rounded, laid out as icon, then a 12dp gap, then the label.
 */
@Composable
fun SearchActionRow(
    label: String,
    onClick: () -> Unit,
    icon: @Composable () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        icon()
        Spacer(Modifier.width(12.dp))
        Text(label, fontSize = 16.sp, color = Color(0xFF212121))
    }
}

@Composable
fun BookSideIcon(
    onClick: () -> Unit,
    icon: @Composable () -> Unit
) {
    // Fixes the button at a 36dp square, so the tap target is that size whatever the icon draws.
    IconButton(
        onClick = onClick,
        modifier = Modifier.size(36.dp)
    ) {
        icon()
    }
}
