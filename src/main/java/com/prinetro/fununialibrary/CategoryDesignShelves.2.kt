package com.prinetro.fununialibrary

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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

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

            // One line with an ellipsis, so a long title shrinks within its weighted share instead
            // of pushing the link off the row.
            AppText(
                text = title,
                color = if (dark) Color.White else Color(0xFF1A1A1A),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        // When showMore is false, no clickable link is composed at all.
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
 * With dbLang "en" and a blank titleEn, this returns titleBn. If that is also blank, it returns
 * the fixed label.
 */
fun phoneBookTitle(book: PhoneCategoryBook, dbLang: String): String {
    // Any code other than "ar" or "en", including an empty one, selects the Bengali fields.
    val value = when (dbLang) {
        "ar" -> book.titleAr
        "en" -> book.titleEn
        else -> book.titleBn
    }
    // Falls back to the Bengali title, then to a generic label.
    return value.ifBlank { book.titleBn.ifBlank { "বই" } }
}

/**
 * Unlike the title, this has no fallback: a blank writer field in the chosen language is returned
 * blank.
 */
private fun phoneBookWriter(book: PhoneCategoryBook, dbLang: String): String {
    return when (dbLang) {
        "ar" -> book.writerAr
        "en" -> book.writerEn
        else -> book.writerBn
    }
}
