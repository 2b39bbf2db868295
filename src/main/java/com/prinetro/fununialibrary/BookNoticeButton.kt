/*
 * Fills a row with the read button's content for a library notice: a small white book icon, a 4 dp
 * gap, then a bold one-line white label.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Declared on RowScope, so it can only be placed inside a Row, where the icon, spacer and label
 * sit side by side.
 */
@Composable
fun RowScope.BookNoticeButton(notice: LibraryNotice) {
    // A null content description lets accessibility services skip the icon and read only the
    // label.
    Icon(
        imageVector = Icons.Default.MenuBook,
        contentDescription = null,
        modifier = Modifier.size(15.dp),
        tint = Color.White
    )

    Spacer(Modifier.width(4.dp))

    // Falls back to a default label when the notice has no button text
    AppText(
        text = notice.buttonText.ifBlank { "বইটি পড়ুন" },
        color = Color.White,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1
    )
}
