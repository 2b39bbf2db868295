/*
 * Shows a read-only summary of a PDF book request and either returns to the form or submits it.
 * The class holds the form's MutableState objects, which are shared with whatever builds it, and
 * reads their values during composition to list ten numbered fields. The back button only clears
 * preview, while the send button sets sending and launches submitRequest in the supplied scope
 * with the same state objects so that it can update them. Both buttons read sending, so they stay
 * disabled while a submission is running.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every field is a reference, not a copy, so edits made elsewhere to these MutableState values
 * show up here on recomposition. email is a plain String and is fixed for the life of the
 * instance.
 */
private class PdfRequestScreenBody(
    private val context: Context,
    private val bookName: MutableState<String>,
    private val authorName: MutableState<String>,
    private val translator: MutableState<String>,
    private val language: MutableState<String>,
    private val subject: MutableState<String>,
    private val picked: MutableState<Set<String>>,
    private val pdfLink: MutableState<String>,
    private val publisher: MutableState<String>,
    private val extra: MutableState<String>,
    private val scope: CoroutineScope,
    private val email: String,
    private val preview: MutableState<Boolean>,
    private val sending: MutableState<Boolean>,
    private val editingId: MutableState<Int?>,
    private val agreed: MutableState<Boolean>,
    private val showForm: MutableState<Boolean>,
    private val rows: MutableState<List<BookRequestRow>>
) {

    @Composable
    fun Content() {
        // Scrolling is needed because the two header texts, the ten value rows and the button row
        // together can be taller than the screen.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            AppText(
                stringResource(R.string.pdfreq_preview),
                color = RequestTeal,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            AppText(
                stringResource(R.string.profile_preview_hint),
                color = Color(0xFF5D6B63),
                fontSize = 13.sp
            )

            RequestValue(1, Icons.Filled.MenuBook, stringResource(R.string.ownlib_book_name), bookName.value)
            RequestValue(2, Icons.Filled.Person, stringResource(R.string.pdfreq_author), authorName.value)
            RequestValue(3, Icons.Filled.Translate, stringResource(R.string.pdfreq_translator), translator.value)
            // The raw language value is not shown directly; it goes through pdfLangLabel with the
            // context, which produces the display text.
            RequestValue(4, Icons.Filled.Language, stringResource(R.string.pdfreq_language), pdfLangLabel(context, language.value))
            RequestValue(5, Icons.Filled.Category, stringResource(R.string.pdfreq_subject), subject.value)
            // Row 6 does not come from any state, so it shows the same string resource for every
            // request.
            RequestValue(6, Icons.Filled.Mosque, stringResource(R.string.profile_religion), stringResource(R.string.pdfreq_islam))
            // The picked set is joined into one comma-separated string before labelling, so an
            // empty set passes an empty string. The order of the entries follows the set's own
            // iteration order.
            RequestValue(
                7,
                Icons.Filled.Groups,
                stringResource(R.string.pdfreq_mazhab_short),
                pdfMazhabListLabel(context, picked.value.joinToString(", "))
            )
            RequestValue(8, Icons.Filled.Link, stringResource(R.string.pdfreq_link), pdfLink.value)
            RequestValue(9, Icons.Filled.Store, stringResource(R.string.pdfreq_publisher_short), publisher.value)
            RequestValue(10, Icons.Filled.Notes, stringResource(R.string.pdfreq_extra), extra.value)

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Going back only sets preview to false and leaves every field state untouched, so
                // the form reopens with the user's input still there.
                TextButton(
                    onClick = { preview.value = false },
                    enabled = !sending.value
                ) { AppText(stringResource(R.string.form_back), color = Color(0xFF455A64)) }
                Spacer(Modifier.width(8.dp))
                // sending is set to true synchronously, before the coroutine starts, so that both
                // buttons become disabled on the next recomposition.
                Button(
                    onClick = {
                        sending.value = true
                        scope.launch {
                            // The MutableState objects are passed themselves rather than their
                            // values, so submitRequest can write results back into them. Nothing
                            // in this code sets sending back to false, so that is left to
                            // submitRequest.
                            submitRequest(
                                context,
                                email,
                                editingId,
                                bookName,
                                authorName,
                                translator,
                                language,
                                subject,
                                picked,
                                pdfLink,
                                publisher,
                                extra,
                                sending,
                                preview,
                                agreed,
                                showForm,
                                scope,
                                rows
                            )
                        }
                    },
                    enabled = !sending.value,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = RequestTeal)
                ) {
                    // The label receives the sending state itself, so it can change its content
                    // while a submission is in progress.
                    SendButtonLabel(sending)
                }
            }
        }
    }
}
