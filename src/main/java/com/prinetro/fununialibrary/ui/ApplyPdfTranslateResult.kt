/*
 * Writes a translation result into Compose state. On failure it picks a message by code, puts it
 * in the bill line, shows it in a long Toast and returns. On success it fills the source, bangla
 * and cost lines.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.prinetro.fununialibrary.TranslateResult

internal fun applyPdfTranslateResult(
    result: TranslateResult,
    context: Context,
    plain: String,
    translateBusy: MutableState<Boolean>,
    translateBillLine: MutableState<String>,
    translateSource: MutableState<String>,
    translateBangla: MutableState<String?>,
    translateCostLine: MutableState<String>,
    copyCanSave: MutableState<Boolean>,
    copyText: MutableState<String>
) {
    translateBusy.value = false
    // This is set before the ok check, so a failure overwrites it below, and on success it is
    // copied into the cost line.
    translateBillLine.value = result.formatTranslateBill().ifBlank { result.message }
    if (!result.ok) {
        val failMsg = when (result.code) {
            "need_pay" -> "টাকা লোড করুন"
            "need_login" -> "অনুবাদের জন্য লগইন করুন"
            "support" -> result.message.ifBlank {
                "আপনি সাপোর্ট টিমের সাথে যোগাযোগ করুন: support@mail.example"
            }
            "network" -> "নেটওয়ার্ক সমস্যা। পরে আবার চেষ্টা করুন।"
            else -> result.message.ifBlank {
                if (result.reached) "অনুবাদ হয়নি" else "নেটওয়ার্ক সমস্যা। পরে আবার চেষ্টা করুন।"
            }
        }
        translateBillLine.value = failMsg
        Toast.makeText(context, failMsg, Toast.LENGTH_LONG).show()
        return
    }
    // A blank source falls back to the plain text passed in.
    translateSource.value = result.source.ifBlank { plain }
    translateBangla.value = result.bangla
    translateCostLine.value = translateBillLine.value
    // The copy text is replaced only when nothing saveable exists yet or plain is blank, so
    // existing copy text survives a translation.
    if (result.source.isNotBlank() && (!copyCanSave.value || plain.isBlank())) {
        copyText.value = result.source
        copyCanSave.value = true
    }
}
