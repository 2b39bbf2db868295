/*
 * Builds the request screen's top bar: a Column padded below the status bar holds one TopAppBar.
 * The bar has a title, a back icon wired only to onBack, and an actions slot. The form and list
 * state go only to the actions slot, which is the one place that changes them.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope

/**
 * statusBarsPadding shifts the bar below the system status bar, while the teal Surface behind it
 * can still reach the top edge.
 */
@Composable
internal fun PdfRequestScreen4_1(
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
) = Column(Modifier.statusBarsPadding(), Arrangement.Top, Alignment.Start) {
    // The container is made transparent so the RequestTeal of the enclosing Surface shows through;
    // the default bar color would hide it.
    TopAppBar(
        title = { PdfRequestScreenTitle() },
        navigationIcon = { PdfRequestScreen4_1_1_1(onBack) },
        actions = { PdfRequestScreen4_1_1_2(scope,email,editingId,bookName,authorName,translator,language,subject,picked,pdfLink,publisher,extra,agreed,showForm,rows) },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
    )
}
