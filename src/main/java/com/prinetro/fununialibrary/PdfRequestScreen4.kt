/*
 * Fills the full width with a RequestTeal Surface and draws the request screen's header inside it.
 * Every argument passes unchanged to PdfRequestScreen4_1, so state changes made further down land
 * in holders the caller owns.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

/**
 * Nothing is read here. Because the holders are passed through, not copied, clicks deeper in the
 * bar update the same state the caller reads.
 */
@Composable
internal fun PdfRequestScreen4(
    onBack: () -> Unit,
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
) = Surface(Modifier.fillMaxWidth(), color = RequestTeal, content = { PdfRequestScreen4_1(onBack,scope,email,editingId,bookName,authorName,translator,language,subject,picked,pdfLink,publisher,extra,agreed,showForm,rows) })
