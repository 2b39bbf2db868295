/*
 * Renders one book entry in two forms: a composable that draws either a tall card (cover, up to
 * five text lines, a column of side icons) or a compact row whose trailing icons can collapse into
 * one overflow button, and a class that draws the same four actions as a vertical list of labelled
 * rows. All data, labels, tints and click handlers come from the caller. The only state written
 * here is the MutableState flags: the compact row sets useMenu and showActions to true, and every
 * row in the class's list sets showActions to false before it acts. A download icon shows a green
 * check only when the book has no volumes, ownUrl is non-blank and isFilePresent is true.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.prinetro.fununialibrary.data.Book

import kotlin.text.trim
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Store
import androidx.compose.runtime.remember
import androidx.compose.ui.res.painterResource

/**
 * BookCardContent: content of the BookCard card in the large or compact list layout.
 * - Data and events come from the parent composable.
 */
@Composable
fun BookCardContent(
    largeList: Boolean,
    openBook: () -> Unit,
    book: Book,
    hasVolumes: Boolean,
    refreshTrigger: Int,
    bookNameToShow: String,
    writerLabel: String,
    publisherLabel: String,
    languageLabel: String,
    ownCategory: String,
    categoryName: String,
    openDownload: () -> Unit,
    openPrint: () -> Unit,
    openNote: () -> Unit,
    openDetail: () -> Unit,
    ownUrl: String,
    primaryGreen: Color,
    isFilePresent: MutableState<Boolean>,
    canPrint: Boolean,
    absentTint: Color,
    printLabel: String,
    canNote: Boolean,
    noteLabel: String,
    canDetail: Boolean,
    detailLabel: String,
    useMenu: MutableState<Boolean>,
    onAddToMyDocs: ((Book, String) -> Unit)?,
    onOpenDetail: ((Book) -> Unit)?,
    showActions: MutableState<Boolean>,
) {
    // largeList picks the layout, and in both layouts the whole row opens the book through
    // openBook. The icon buttons inside the row take their own clicks.
    if (largeList) {
        // IntrinsicSize.Min sizes the row to its children's minimum intrinsic height. That lets
        // fillMaxHeight on the cover stretch to the height of the text column instead of an
        // unbounded height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .clickable(onClick = openBook)
                .padding(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The cover has a fixed width of 100dp and takes the height measured above. hasVolumes
            // and refreshTrigger are passed through unchanged.
            BookCoverImage(book.book_image_link, hasVolumes, true, refreshTrigger, Modifier.fillMaxHeight().width(100.dp))
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column whatever width is left after the cover, the spacer
            // and the side icons, so long text is ellipsized instead of pushing the icons off the
            // row.
            Column(modifier = Modifier.weight(1f)) {
                SmartText(text = bookNameToShow, baseFontSize = 16f, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                SmartText(text = writerLabel, baseFontSize = 14f, color = Color.Gray, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (publisherLabel.isNotBlank()) {
                    SmartText(text = publisherLabel, baseFontSize = 14f, color = Color(0xFF6A1B9A), maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                // A language label that is blank or exactly the single dash "—" is treated as
                // absent and gets no line.
                if (languageLabel.isNotBlank() && languageLabel != "—") {
                    SmartText(text = languageLabel, baseFontSize = 14f, color = Color.Gray, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                // The category falls back and is then trimmed. For example, ownCategory "  " is
                // blank, so categoryName is used; ownCategory " Poetry " is used and becomes
                // "Poetry"; categoryName " " trims to "" and the line is hidden.
                val categoryText = (ownCategory.ifBlank { categoryName }).trim()
                if (categoryText.isNotBlank()) {
                    SmartText(text = categoryText, baseFontSize = 14f, color = Color.Gray, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            // Side buttons at the end of the row
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // All three conditions must hold for the check mark. For example, with hasVolumes
                // true the icon is always a gray arrow, whatever the file state.
                BookSideIcon(openDownload) {
                    val downloaded = !hasVolumes && ownUrl.isNotBlank() && isFilePresent.value
                    Icon(
                        imageVector = if (downloaded) Icons.Default.CheckCircle else Icons.Default.KeyboardArrowDown,
                        contentDescription = null,
                        tint = if (downloaded) primaryGreen else Color.Gray
                    )
                }
                // canPrint only changes the tint. openPrint is called on every tap, so the handler
                // itself must deal with the case where printing is unavailable.
                BookSideIcon(openPrint) {
                    Icon(Icons.Default.Share, contentDescription = printLabel, tint = if (canPrint) primaryGreen else absentTint)
                }
                BookSideIcon(openNote) {
                    Icon(Icons.Default.Edit, contentDescription = noteLabel, tint = if (canNote) primaryGreen else absentTint)
                }
                BookSideIcon(openDetail) {
                    Icon(Icons.Default.Info, contentDescription = detailLabel, tint = if (canDetail) primaryGreen else absentTint)
                }
            }
        }
    } else {
        // Here padding comes before clickable, so the 12dp margin lies outside the touch area. In
        // the large layout the padding is inside it.
        Row(
            modifier = Modifier
                .padding(12.dp)
                .fillMaxWidth()
                .clickable(onClick = openBook),
            verticalAlignment = Alignment.CenterVertically
        ) {
            BookCoverImage(book.book_image_link, hasVolumes, false, refreshTrigger, Modifier.size(50.dp))
            Spacer(Modifier.width(15.dp))
            Column(modifier = Modifier.weight(1f)) {
                // The title is limited to one line. When it overflows, onTextLayout sets useMenu
                // to true, and this composable never sets it back to false, so the row stays in
                // menu mode for as long as that state lives.
                SmartText(
                    text = bookNameToShow,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    // If the title does not fit, the buttons move into the menu
                    onTextLayout = { result -> if (result.hasVisualOverflow) useMenu.value = true }
                )
                SmartText(text = writerLabel, color = Color.Gray, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // In menu mode a single button replaces every action icon and only sets
                // showActions to true. Showing the actions is left to whatever observes that flag.
                if (useMenu.value) {
                    IconButton(onClick = { showActions.value = true }) { Icon(Icons.Default.MoreVert, contentDescription = "Actions", tint = primaryGreen) }
                } else {
                    IconButton(onClick = openDetail) { Icon(Icons.Default.Info, contentDescription = detailLabel, tint = if (canDetail) primaryGreen else absentTint) }
                    // The person button appears only when an add callback is supplied and no
                    // detail callback is. It passes the book together with the displayed title,
                    // and its content description is a fixed string rather than a caller label.
                    if (onAddToMyDocs != null && onOpenDetail == null) {
                        IconButton(onClick = { onAddToMyDocs(book, bookNameToShow) }) { Icon(Icons.Default.Person, contentDescription = "افزودن به کتابخانه من", tint = primaryGreen) }
                    }
                    // The compact order is info, person, edit, share, download. That is the
                    // reverse of the large layout's side column, apart from the extra person
                    // button.
                    IconButton(onClick = openNote) { Icon(Icons.Default.Edit, contentDescription = noteLabel, tint = if (canNote) primaryGreen else absentTint) }
                    IconButton(onClick = openPrint) { Icon(Icons.Default.Share, contentDescription = printLabel, tint = if (canPrint) primaryGreen else absentTint) }
                    IconButton(onClick = openDownload) {
                        val downloaded = !hasVolumes && ownUrl.isNotBlank() && isFilePresent.value
                        Icon(
                            imageVector = if (downloaded) Icons.Default.CheckCircle else Icons.Default.KeyboardArrowDown,
                            contentDescription = null,
                            tint = if (downloaded) primaryGreen else Color.Gray
                        )
                    }
                }
            }
        }
    }
}

/**
 * Holds the labels, flags and handlers for the action list. Content draws four rows in a fixed
 * order: download, print, note, detail.
 */
class BookCardContent(
    private val downloadLabel: String,
    private val openDownload: () -> Unit,
    private val printLabel: String,
    private val canPrint: Boolean,
    private val onOpenPrintEditions: ((Int, String) -> Unit)?,
    private val printKey: Int?,
    private val bookNameToShow: String,
    private val context: Context,
    private val noteLabel: String,
    private val canNote: Boolean,
    private val onOpenNotes: (Int, String) -> Unit,
    private val noteKey: Int?,
    private val detailLabel: String,
    private val openDetail: () -> Unit,
    private val showActions: MutableState<Boolean>,
    private val hasVolumes: Boolean,
    private val ownUrl: String,
    private val primaryGreen: Color,
    private val isFilePresent: MutableState<Boolean>,
    private val absentTint: Color,
    private val canDetail: Boolean,
) {
    @Composable
    fun Content() {
        Column(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The wrapped handler is kept by remember and rebuilt only when openDownload changes.
            // It clears showActions before calling openDownload.
            val downloadAction = remember(openDownload) {
                {
                    showActions.value = false
                    openDownload()
                }
            }
            SearchActionRow(
                label = downloadLabel,
                onClick = downloadAction,
            ) {
                // isFilePresent is read here, and the plain Boolean is passed on together with
                // hasVolumes and ownUrl.
                BookListActionIcon(
                    hasVolumes = hasVolumes,
                    ownUrl = ownUrl,
                    filePresent = isFilePresent.value,
                    tint = primaryGreen,
                    size = 22.dp,
                )
            }

            // When canPrint is true, the non-null assertions require the caller to supply both
            // onOpenPrintEditions and printKey; a null in either throws NullPointerException on
            // tap. When canPrint is false, a short toast is shown instead and no handler runs.
            val printAction = remember(canPrint, onOpenPrintEditions, printKey, bookNameToShow, context) {
                {
                    showActions.value = false
                    if (canPrint) onOpenPrintEditions!!(printKey!!, bookNameToShow)
                    else Toast.makeText(context, "অন্য পাবলিশার নেই", Toast.LENGTH_SHORT).show()
                }
            }
            SearchActionRow(
                label = printLabel,
                onClick = printAction,
            ) {
                // This row uses the Store icon where the card uses Share. Only the tint reflects
                // canPrint.
                Icon(
                    imageVector = Icons.Default.Store,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = if (canPrint) primaryGreen else absentTint,
                )
            }

            // This follows the print pattern: noteKey must be non-null whenever canNote is true.
            // onOpenNotes is non-nullable, so only the key is asserted.
            val noteAction = remember(canNote, onOpenNotes, noteKey, bookNameToShow, context) {
                {
                    showActions.value = false
                    if (canNote) onOpenNotes(noteKey!!, bookNameToShow)
                    else Toast.makeText(context, "নোট নেই", Toast.LENGTH_SHORT).show()
                }
            }
            SearchActionRow(
                label = noteLabel,
                onClick = noteAction,
            ) {
                // The note icon is the drawable resource ic_note rather than a Material vector.
                Icon(
                    painter = painterResource(id = R.drawable.ic_note),
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = if (canNote) primaryGreen else absentTint,
                )
            }

            // Unlike print and note, there is no capability check here: openDetail runs whatever
            // canDetail is, and canDetail only affects the tint below.
            val detailAction = remember(openDetail) {
                {
                    showActions.value = false
                    openDetail()
                }
            }
            SearchActionRow(
                label = detailLabel,
                onClick = detailAction,
            ) {
                Icon(
                    imageVector = Icons.Default.MenuBook,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = if (canDetail) primaryGreen else absentTint,
                )
            }
        }
    }
}
