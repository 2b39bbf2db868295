/*
 * Takes over once a page JPEG is ready for translation. It settles the copy state, keeps the
 * image, and then hands every shared state holder to beginPdfTranslateFlow, which carries on from
 * there. The caller owns all of these MutableState objects, and this function only writes to them.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.prinetro.fununialibrary.TranslateExplainMode

import kotlinx.coroutines.CoroutineScope

fun pdfViewerCopyTranslate(
    jpeg: ByteArray,
    copyBusy: MutableState<Boolean>,
    copyLastJpeg: MutableState<ByteArray?>,
    copyThenTranslate: MutableState<Boolean>,
    copyCanSave: MutableState<Boolean>,
    copyText: MutableState<String>,
    context: Context,
    translateBusy: MutableState<Boolean>,
    translateBillLine: MutableState<String>,
    translateModeAsk: MutableState<Boolean>,
    scope: CoroutineScope,
    pendingTranslateMode: MutableState<TranslateExplainMode?>,
    translateBangla: MutableState<String?>,
    translateCostLine: MutableState<String>,
    bookId: Int,
    translateSource: MutableState<String>
) {
    setCopyBusy(copyBusy, false)
    // The image is stored before beginPdfTranslateFlow is called, so the copyLastJpeg holder it
    // receives already holds this page.
    setCopyLastJpeg(copyLastJpeg, jpeg)
    setCopyThenTranslate(copyThenTranslate, false)
    // Saving is turned off while the mode choice is pending. The same holder is passed on to the
    // flow below.
    setCopyCanSave(copyCanSave, false)
    setCopyText(copyText, "ব্যাখ্যার ধরন বেছে নিন…")
    // This call comes last, so the flow always starts from the copy state set just above.
    beginPdfTranslateFlow(
        context = context,
        translateBusy = translateBusy,
        copyBusy = copyBusy,
        copyLastJpeg = copyLastJpeg,
        copyText = copyText,
        copyCanSave = copyCanSave,
        translateBillLine = translateBillLine,
        translateModeAsk = translateModeAsk,
        scope = scope,
        pendingTranslateMode = pendingTranslateMode,
        translateBangla = translateBangla,
        translateCostLine = translateCostLine,
        bookId = bookId,
        translateSource = translateSource
    )
}
