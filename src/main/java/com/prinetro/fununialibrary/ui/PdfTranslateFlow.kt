/*
 * Starts a translation of the copied area. It closes the mode prompt, keeps the chosen mode and
 * requires a signed-in email. It then sends the saved text, or the captured picture when there is
 * no saved text, to PdfServerTranslate on the IO dispatcher. The result goes to
 * applyPdfTranslateResult together with the text sent and the state it updates.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.PdfServerTranslate
import com.prinetro.fununialibrary.ProfileManager
import com.prinetro.fununialibrary.TranslateExplainMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sends the copied area (its text when there is one, else its picture) for translation with the
 * chosen explain [mode]; only a signed-in account is served.
 */
internal fun requestPdfTranslate(
    context: Context,
    scope: CoroutineScope,
    translateBusy: MutableState<Boolean>,
    copyBusy: MutableState<Boolean>,
    copyLastJpeg: MutableState<ByteArray?>,
    copyText: MutableState<String>,
    copyCanSave: MutableState<Boolean>,
    translateBillLine: MutableState<String>,
    translateModeAsk: MutableState<Boolean>,
    pendingTranslateMode: MutableState<TranslateExplainMode?>,
    translateBangla: MutableState<String?>,
    translateCostLine: MutableState<String>,
    bookId: Int,
    translateSource: MutableState<String>,
    mode: TranslateExplainMode,
) {
    // The chosen mode is kept before the sign-in check, so it stays pending even when the request
    // stops there.
    translateModeAsk.value = false
    pendingTranslateMode.value = mode
    val email = ProfileManager(context).getProfile().first.orEmpty().trim()
    // Any profile value without "@", including an empty one, stops here with a message.
    // translateBusy is never set and no request is made.
    if (!email.contains("@")) {
        setTranslateBillLine(translateBillLine, "অনুবাদের জন্য লগইন করুন")
        return
    }
    // Text the user can save was read already; otherwise the page picture goes.
    val plain = if (copyCanSave.value) copyText.value.trim() else ""
    val jpeg = copyLastJpeg.value
    // Set before launching, so the busy state shows while the IO call runs.
    translateBusy.value = true
    scope.launch {
        val result = withContext(Dispatchers.IO) {
            // With saved text, only the text is sent and jpeg is null. Without it, only the
            // captured picture is sent and text is null.
            PdfServerTranslate.translate(
                jpeg = if (plain.isEmpty()) jpeg else null,
                text = plain.ifEmpty { null },
                bookId = bookId,
                studentId = email,
                explainMode = mode.key
            )
        }
        applyPdfTranslateResult(result, context, plain, translateBusy, translateBillLine, translateSource,
            translateBangla, translateCostLine, copyCanSave, copyText)
    }
}
