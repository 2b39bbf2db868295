/*
 * Writes the result of processing a page JPEG into shared Compose state. It clears the busy flags
 * and keeps the JPEG, then either shows a failure message or fills the copy text and the
 * translation fields.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.runtime.MutableState

import com.prinetro.fununialibrary.TranslateResult

private fun applyPdfCopyResult(
    jpeg: ByteArray,
    gemini: TranslateResult,
    thenTranslate: Boolean,
    copyBusy: MutableState<Boolean>,
    copyLastJpeg: MutableState<ByteArray?>,
    copyThenTranslate: MutableState<Boolean>,
    copyText: MutableState<String>,
    copyCanSave: MutableState<Boolean>,
    translateSource: MutableState<String>,
    translateBangla: MutableState<String?>,
    translateBillLine: MutableState<String>,
    translateCostLine: MutableState<String>
) {
    copyBusy.value = false
    copyLastJpeg.value = jpeg
    copyThenTranslate.value = false

    // A result counts as a failure when the call failed or returned neither source nor bangla
    // text, and its message goes to the bill line.
    if (!gemini.ok || (gemini.source.isBlank() && gemini.bangla.isBlank())) {
        copyCanSave.value = false
        translateBillLine.value = gemini.message
        // The codes are checked in order, so a known code wins over reached, and an unknown code
        // with reached false still gets the network text.
        copyText.value = when {
            gemini.code == "need_pay" -> "টাকা লোড করুন"
            gemini.code == "need_login" -> "অনুবাদের জন্য লগইন করুন"
            gemini.code == "support" -> gemini.message.ifBlank {
                "আপনি সাপোর্ট টিমের সাথে যোগাযোগ করুন: support@mail.example"
            }
            gemini.code == "network" || !gemini.reached -> "নেটওয়ার্ক সমস্যা। পরে আবার চেষ্টা করুন।"
            gemini.message.isNotBlank() -> gemini.message
            else -> "এই পাতায় লেখা পাওয়া যায়নি।"
        }
        return
    }

    // Source text is used first, with a fallback to bangla, which the check above guarantees is
    // not blank here.
    copyText.value = gemini.source.ifBlank { gemini.bangla }
    copyCanSave.value = gemini.source.isNotBlank() || gemini.bangla.isNotBlank()
    translateSource.value = gemini.source
    // Example: with thenTranslate false, a blank source and bangla present, the third branch still
    // shows bangla. With thenTranslate true and blank bangla, no branch matches and the
    // translation fields stay as they were.
    if (thenTranslate && gemini.bangla.isNotBlank()) {
        translateBangla.value = gemini.bangla
        translateBillLine.value = gemini.formatTranslateBill()
        translateCostLine.value = translateBillLine.value
    } else if (!thenTranslate && gemini.source.isNotBlank()) {
        translateBangla.value = null
        translateBillLine.value = gemini.formatTranslateBill()
        translateCostLine.value = translateBillLine.value
    } else if (gemini.bangla.isNotBlank()) {
        translateBangla.value = gemini.bangla
        translateBillLine.value = gemini.formatTranslateBill()
        translateCostLine.value = translateBillLine.value
    }
}
