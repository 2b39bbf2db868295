/*
 * renders one book request as a card: a header with the request number and its status, an optional
 * creation time, ten labelled detail lines, a reject reason when there is one, and an edit button.
 * the class keeps the row together with twelve MutableState holders for the request form. these
 * holders are never read while drawing; they are only passed, with the row, to editRow when edit
 * is tapped. because invoke is composable, the instance must be called from inside a composition.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Mosque
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Store
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** one request card; the edit button shows unless the request is approved. */
private class RequestRowContent(
    private val row: BookRequestRow,
    private val context: Context,
    private val number: Int,
    private val editingId: MutableState<Int?>,
    private val bookName: MutableState<String>,
    private val authorName: MutableState<String>,
    private val translator: MutableState<String>,
    private val language: MutableState<String>,
    private val subject: MutableState<String>,
    private val picked: MutableState<Set<String>>,
    private val pdfLink: MutableState<String>,
    private val publisher: MutableState<String>,
    private val extra: MutableState<String>,
    private val agreed: MutableState<Boolean>,
    private val showForm: MutableState<Boolean>,
) {
    /**
     * the invoke operator lets callers draw the card by calling the instance like a function, as
     * RequestRowContent(...)().
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the number all spare width, so the status label sits at the
                // row's right end.
                AppText(
                    stringResource(R.string.pdfreq_number, number),
                    modifier = Modifier.weight(1f),
                    color = RequestTeal,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                // both the text and the colour of the status come from the same row.status string.
                AppText(
                    statusLabel(context, row.status),
                    color = statusColor(row.status),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // a blank timestamp skips this text altogether, so no empty line with its 6dp spacing
            // appears.
            if (row.createdAt.isNotBlank()) {
                AppText(row.createdAt, color = Color(0xFF8A8F93), fontSize = 12.sp)
            }
            // the leading number is each line's position, running 1 to 10 in the order shown.
            RequestLine(1, Icons.Filled.MenuBook, stringResource(R.string.ownlib_book_name), row.bookName)
            RequestLine(2, Icons.Filled.Person, stringResource(R.string.pdfreq_author), row.authorName)
            RequestLine(3, Icons.Filled.Translate, stringResource(R.string.pdfreq_translator), row.translatorName)
            // the stored language value goes through pdfLangLabel with the context instead of
            // being shown as stored.
            RequestLine(4, Icons.Filled.Language, stringResource(R.string.pdfreq_language), pdfLangLabel(context, row.bookLang))
            RequestLine(5, Icons.Filled.Category, stringResource(R.string.pdfreq_subject), row.subjectName)
            // this line always shows the fixed islam string; no field of the row is read here.
            RequestLine(6, Icons.Filled.Mosque, stringResource(R.string.profile_religion), stringResource(R.string.pdfreq_islam))
            // the row's mazhabs are joined into one label by pdfMazhabListLabel.
            RequestLine(7, Icons.Filled.Groups, stringResource(R.string.pdfreq_mazhab_short), pdfMazhabListLabel(context, row.mazhabs))
            RequestLine(8, Icons.Filled.Link, stringResource(R.string.pdfreq_link), row.pdfLink)
            RequestLine(9, Icons.Filled.Store, stringResource(R.string.pdfreq_publisher_short), row.publisher)
            RequestLine(10, Icons.Filled.Notes, stringResource(R.string.pdfreq_extra), row.extraInfo)
            // the reason shows only when status is exactly "rejected" and the reason is not blank;
            // a rejected row with a blank reason shows no line.
            if (row.status == "rejected" && row.rejectReason.isNotBlank()) {
                AppText(
                    stringResource(R.string.pdfreq_reject, row.rejectReason),
                    color = Color(0xFFC62828),
                    fontSize = 13.sp,
                )
            }
            // only the exact string "approved" hides the button, so any other status, including
            // unknown ones, keeps edit available.
            if (row.status != "approved") {
                // the click passes every form holder and the row to editRow, in the same order as
                // the constructor lists them.
                TextButton(
                    onClick = {
                        editRow(
                            editingId, bookName, authorName, translator, language, subject, picked,
                            pdfLink, publisher, extra, agreed, showForm, row,
                        )
                    },
                    content = { AppText(stringResource(R.string.pdfreq_edit), color = RequestTeal, fontSize = 14.sp, fontWeight = FontWeight.SemiBold) },
                )
            }
        }
    }
}
