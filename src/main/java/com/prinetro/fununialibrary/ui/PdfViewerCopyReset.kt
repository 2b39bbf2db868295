/*
 * Returns the copy panel to idle by clearing the busy and copy-then-translate flags and putting a
 * fixed message in the copy text.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.runtime.MutableState

fun pdfViewerCopyReset(
    copyBusy: MutableState<Boolean>,
    copyThenTranslate: MutableState<Boolean>,
    copyText: MutableState<String>
) {
    setCopyBusy(copyBusy, false)
    setCopyThenTranslate(copyThenTranslate, false)
    setCopyText(copyText, "পাতার ছবি তৈরি হয়নি।")
}
