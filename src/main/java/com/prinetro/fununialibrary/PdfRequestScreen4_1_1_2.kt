/*
 * Adds two action buttons that switch the screen between the request form and the list of earlier
 * requests. Both write showForm and pass it to their icon, and the history icon uses it for its
 * tint. The first resets the fields through clearForm and then shows the form. The second hides
 * the form and reloads rows for email on scope.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun RowScope.PdfRequestScreen4_1_1_2(
    scope: CoroutineScope,
    email: String,
    editingId: MutableState<Int?>,
    bookName: MutableState<String>,
    authorName: MutableState<String>,
    translator: MutableState<String>,
    language: MutableState<String>,
    subject: MutableState<String>,
    picked: MutableState<Set<String>>,
    pdfLink: MutableState<String>,
    publisher: MutableState<String>,
    extra: MutableState<String>,
    agreed: MutableState<Boolean>,
    showForm: MutableState<Boolean>,
    rows: MutableState<List<BookRequestRow>>
) {
    // Opens an empty form for a new request
    val pdfLink_1 = remember {
        {
            // Clearing comes before showForm is set, so in one click the fields are reset before
            // the form appears.
            clearForm(editingId,bookName,authorName,translator,language,subject,picked,pdfLink,publisher,extra,agreed)
            showForm.value=true
        }
    }
    IconButton(onClick = pdfLink_1,content = {PdfRequestScreen4_1_1_2_2(showForm)})

    // Switches to the list of earlier requests and reloads it
    val pdfLink_2 = remember(scope, email) {
        {
            showForm.value=false
            // The lambda is remembered with scope and email as keys, so a new account or scope
            // gives it fresh values for this call.
            loadResults(scope,email,rows)
        }
    }
    // Toggles to history. When the form is shown, its icon is a pale teal; otherwise it is white.
    IconButton(onClick = pdfLink_2,content = {PdfRequestScreen4_1_1_2_4(showForm)})
}
