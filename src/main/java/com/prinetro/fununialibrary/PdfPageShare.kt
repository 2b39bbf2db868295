package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SharePageOptionsDialog(
    busy: Boolean,
    onDismiss: () -> Unit,
    onShare: () -> Unit,
    onSaveGallery: () -> Unit,
) {
    // While busy, back presses, outside taps and Cancel are all ignored, so the dialog stays open
    // until the work ends. The confirm slot is empty because both actions sit in the body instead.
    AlertDialog(
        containerColor = Color.White,
        onDismissRequest = { if (!busy) onDismiss() },
        shape = RoundedCornerShape(18.dp),
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !busy) {
                Text(LibraryTexts.MY_BOOKS_SHARE_CANCEL)
            }
        },
        title = { Text(LibraryTexts.MY_BOOKS_SHARE_DIALOG_TITLE, fontWeight = FontWeight.SemiBold) },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                Text(
                    "\u09ac\u09b0\u09cd\u09a4\u09ae\u09be\u09a8 \u09aa\u09c7\u099c\u09c7\u09b0 \u09b8\u09cd\u0995\u09cd\u09b0\u09bf\u09a8\u09b6\u099f \u09b8\u09c7\u09ad \u09ac\u09be \u09b6\u09c7\u09df\u09be\u09b0 \u0995\u09b0\u09c1\u09a8\u0964",
                    fontSize = 14.sp,
                    color = Color(0xFF4B5563),
                )
                Spacer(modifier = Modifier.height(16.dp))
                // Showing a spinner in place of both buttons means no second share or save can
                // start while one is already running.
                if (busy) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .padding(vertical = 8.dp)
                            .align(Alignment.CenterHorizontally),
                        color = Color(0xFF2E7D32),
                    )
                } else {
                    Button(
                        onClick = onShare,
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFF2E7D32),
                        ),
                        shape = RoundedCornerShape(12.dp),
                    ) {
                        Text(LibraryTexts.MY_BOOKS_SHARE_MODE_SHARE)
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    Button(
                        onClick = onSaveGallery,
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFF1565C0),
                        ),
                        shape = RoundedCornerShape(12.dp),
                    ) {
                        Text(LibraryTexts.MY_BOOKS_SHARE_MODE_GALLERY)
                    }
                }
            }
        },
    )
}
