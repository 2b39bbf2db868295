/*
 * Edits a PDF link through a RequestField bound to caller-owned state and shows a small hint
 * beneath it.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.PdfLinkSection(
    pdfLink: MutableState<String>
) {
    // Every keystroke writes the full text back into pdfLink.
    RequestField(pdfLink.value) { pdfLink.value = it }
    AppText(stringResource(R.string.pdfreq_link_hint), color = Color(4284312419), fontSize = 13.sp)
}
