/*
 * Shows a modal confirmation after a book download finishes, offering to open the book or close.
 * DownloadCompletedDialog resolves the displayed title from dbLang and sets up a wide Dialog with
 * a rounded Surface. It then builds a DownloadCompletedDialogContent and calls it at once to draw
 * the body. The content class holds only the title and the two callbacks, and lays out a badge,
 * three texts and two full-width buttons from top to bottom. Dismissing the dialog and pressing
 * Close both end in the same onClose callback.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.prinetro.fununialibrary.data.Book

/** Body of the DownloadCompletedDialog with a success icon, title, book name and buttons. */
private class DownloadCompletedDialogContent(
    private val bookNameToShow: String,
    private val onOpenClick: () -> Unit,
    private val onCloseClick: () -> Unit,
) {
    /**
     * The invoke operator lets an instance be called like a composable function, and it reads only
     * its constructor values.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Surface(
                modifier = Modifier.size(60.dp),
                shape = CircleShape,
                color = Color(0xFFE8F5E9),
            ) {
                // Surface passes its 60dp minimum size down to its content, so this Column fills
                // the circle and its centered arrangement places the icon in the middle.
                Column(
                    modifier = Modifier.background(Color(0xFFE8F5E9)),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The content description is a fixed literal that accessibility services read
                    // aloud.
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = "Επιτυχία",
                        tint = Color(0xFF4CAF50),
                        modifier = Modifier.size(32.dp),
                    )
                }
            }
            Spacer(modifier = Modifier.height(20.dp))
            // The title and the prompt come from string resources and follow the app locale, while
            // the book name follows dbLang.
            SmartText(
                text = stringResource(R.string.download_success),
                baseFontSize = 22f,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(8.dp))
            // At most two lines are shown, and a longer title ends in an ellipsis.
            SmartText(
                text = bookNameToShow,
                baseFontSize = 18f,
                color = Color(0xFF2E7D32),
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(modifier = Modifier.height(12.dp))
            SmartText(
                text = stringResource(R.string.read_now_question),
                baseFontSize = 15f,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(32.dp))
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The Open button only calls onOpenClick and does not dismiss the dialog itself,
                // so any closing is left to the caller.
                Button(
                    onClick = onOpenClick,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E7D32)),
                ) {
                    SmartText(
                        text = stringResource(R.string.open_book),
                        baseFontSize = 16f,
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                }
                Spacer(modifier = Modifier.height(12.dp))
                // Both this button and a dismiss request (back press or outside tap) go to the
                // same caller callback.
                OutlinedButton(
                    onClick = onCloseClick,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    shape = RoundedCornerShape(12.dp),
                    border = BorderStroke(1.dp, Color.Gray.copy(alpha = 0.5f)),
                ) {
                    SmartText(
                        text = stringResource(R.string.close),
                        baseFontSize = 16f,
                        color = Color.Gray,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}

/** The dialog shown when a book's download has finished: open the book, or close. */
@Composable
fun DownloadCompletedDialog(book: Book, dbLang: String, onOpen: () -> Unit, onClose: () -> Unit) {
    // The fallback string is read up front, while still in composable scope, so that the elvis
    // below can use it.
    val unknownBook = stringResource(R.string.unknown_book)
    // Any dbLang other than "ar" or "en", including an empty one, selects bookTitle_bn. A missing
    // title does not fall back to another language: with dbLang "en" and a null bookTitle_en, the
    // unknownBook text is shown even if bookTitle_ar is set.
    val bookNameToShow = when (dbLang) {
        "ar" -> book.bookTitle_ar
        "en" -> book.bookTitle_en
        else -> book.bookTitle_bn
    } ?: unknownBook
    // With the platform default width turned off, the Surface spans the screen width minus 15dp on
    // each side.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            shape = RoundedCornerShape(24.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 8.dp,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp),
        ) {
            // The trailing () calls invoke on the instance just built, which draws the body with
            // the current title and callbacks.
            DownloadCompletedDialogContent(bookNameToShow, onOpen, onClose)()
        }
    }
}
