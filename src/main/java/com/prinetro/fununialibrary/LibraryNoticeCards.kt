/*
 * Draws in-app notice cards in two forms that share one private layout. A book notice shows the
 * book's cover and title and always offers an open button labelled by BookNoticeButton. A tip
 * shows no book details, and offers an open button only when a book was passed in. Both forms
 * always have a close icon and a later button, and each button only calls back to the caller.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.data.Book

/** A notice about one book: its cover and title beside the notice, with read and later buttons. */
@Composable
internal fun BookNoticeCard(
    notice: LibraryNotice,
    book: Book?,
    hint: String,
    onClose: () -> Unit,
    onOpen: () -> Unit,
    onLater: () -> Unit,
) = NoticeCard(notice, book, hint, onClose, onLater, onOpen) { BookNoticeButton(notice) }

/** A tip: the notice's text with a later button; one that names a book can open it too. */
@Composable
internal fun TipNoticeCard(
    notice: LibraryNotice,
    book: Book?,
    hint: String,
    onClose: () -> Unit,
    onOpen: () -> Unit,
    onLater: () -> Unit,
) = NoticeCard(notice, null, hint, onClose, onLater, onOpen.takeIf { book != null }) {
    // Uses a fixed fallback label when the notice's buttonText is blank or only whitespace.
    AppText(notice.buttonText.ifBlank { "খুলুন" }, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

/**
 * Callers pass onLater before onOpen, so keep the argument order in both wrappers in step with
 * this signature. A null onOpen removes the open button entirely; it is not drawn disabled.
 */
@Composable
private fun NoticeCard(
    notice: LibraryNotice,
    book: Book?,
    hint: String,
    onClose: () -> Unit,
    onLater: () -> Unit,
    onOpen: (() -> Unit)?,
    openLabel: @Composable RowScope.() -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFEFF8F2)),
    ) {
        Row(Modifier.padding(12.dp)) {
            // Tips always pass a null book here, so they never get a cover or book title.
            if (book != null) {
                BookCoverImage(book.book_image_link, false, false, 0, Modifier.width(56.dp).height(78.dp))
                Spacer(Modifier.width(10.dp))
            }
            // Weight 1f makes the text column take all the width left after the optional cover and
            // its spacer.
            Column(Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Weighting the title keeps the close icon pinned to the right edge, even when
                    // the title is long.
                    AppText(notice.title, Modifier.weight(1f), color = NoticeGreen, fontWeight = FontWeight.Bold)
                    IconButton(onClick = onClose) {
                        Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.common_close), tint = NoticeGreen)
                    }
                }
                if (book != null) AppText(book.bookTitle_bn, fontWeight = FontWeight.SemiBold)
                // A blank body or hint adds nothing to the layout. The hint is drawn in a red
                // tone.
                if (notice.body.isNotBlank()) AppText(notice.body, color = Color(0xFF1C2B24), fontSize = 13.sp)
                if (hint.isNotBlank()) AppText(hint, color = Color(0xFFB3261E), fontSize = 13.sp)
                Row(Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (onOpen != null) {
                        Button(onClick = onOpen, colors = ButtonDefaults.buttonColors(containerColor = NoticeGreenSoft), content = openLabel)
                    }
                    // The later button is shown on every card, whether or not there is an open
                    // button.
                    TextButton(onClick = onLater) { AppText("পরে দেখব", color = NoticeGreen) }
                }
            }
        }
    }
}
