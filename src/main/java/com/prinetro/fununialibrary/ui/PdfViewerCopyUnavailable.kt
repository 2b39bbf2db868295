/*
 * Ends the copy step without translating. It keeps the page JPEG, clears the busy and
 * copy-then-translate flags, turns off saving, and writes one fixed message to both the bill line
 * and the copy text.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

fun pdfViewerCopyUnavailable(
    jpeg: ByteArray,
    context: Context,
    copyBusy: MutableState<Boolean>,
    copyLastJpeg: MutableState<ByteArray?>,
    copyThenTranslate: MutableState<Boolean>,
    copyCanSave: MutableState<Boolean>,
    translateBillLine: MutableState<String>,
    copyText: MutableState<String>
) {
    setCopyBusy(copyBusy, false)
    setCopyLastJpeg(copyLastJpeg, jpeg)
    setCopyThenTranslate(copyThenTranslate, false)
    setCopyCanSave(copyCanSave, false)
    setTranslateBillLine(translateBillLine, "অনুবাদের জন্য লগইন করুন")
    setCopyText(copyText, "অনুবাদের জন্য লগইন করুন")
    // Reading back through getTranslateBillLine makes the long toast show the same text just
    // stored.
    Toast.makeText(
        context,
        getTranslateBillLine(translateBillLine),
        Toast.LENGTH_LONG
    ).show()
}
