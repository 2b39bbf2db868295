/*
 * Renders a column with a grey hint line and one full-width button for each translate-explain
 * mode. A click passes the held state holders, the book id and that button's mode to
 * requestPdfTranslate. The class keeps only what it was built with, and translateBusy is the only
 * state it reads itself, which it uses to disable every button while that flag is true. All other
 * state is handed on unchanged.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prinetro.fununialibrary.AppText
import com.prinetro.fununialibrary.TranslateExplainMode

import kotlinx.coroutines.CoroutineScope

/**
 * Holds references to Compose state rather than values, so requestPdfTranslate can write to the
 * caller's state and the reads in invoke track the latest values.
 */
class PdfViewerTranslateContent(
    private val context: Context,
    private val scope: CoroutineScope,
    private val bookId: Int,
    private val translateBusy: MutableState<Boolean>,
    private val copyBusy: MutableState<Boolean>,
    private val copyLastJpeg: MutableState<ByteArray?>,
    private val copyText: MutableState<String>,
    private val copyCanSave: MutableState<Boolean>,
    private val translateBillLine: MutableState<String>,
    private val translateModeAsk: MutableState<Boolean>,
    private val pendingTranslateMode: MutableState<TranslateExplainMode?>,
    private val translateBangla: MutableState<String?>,
    private val translateCostLine: MutableState<String>,
    private val translateSource: MutableState<String>,
) {
    /**
     * Because invoke is an operator, an instance is called like a composable function, for example
     * content() inside a parent layout.
     */
    @Composable
    operator fun invoke() {
        Column {
            AppText(
                "\u09af\u09c7 \u09ae\u09c2\u09b2\u09a8\u09c0\u09a4\u09bf \u09a6\u09bf\u09df\u09c7 \u09ac\u09cd\u09af\u09be\u0996\u09cd\u09af\u09be \u099a\u09be\u0987 \u09b8\u09c7\u099f\u09bf \u09ac\u09c7\u099b\u09c7 \u09a8\u09bf\u09a8\u0964",
                modifier = Modifier.padding(bottom = 8.dp),
                color = Color(0xFF616161),
                fontSize = 13.sp,
            )
            // Buttons appear in the enum's declaration order, and a new entry gets its own button
            // with no change here.
            for (mode in TranslateExplainMode.entries) {
                // The lambda captures the loop's mode, so each click sends the mode its own label
                // shows. Reading translateBusy.value here makes a busy change recompose the
                // buttons and toggle enabled.
                TextButton(
                    onClick = {
                        requestPdfTranslate(
                            context = context,
                            scope = scope,
                            translateBusy = translateBusy,
                            copyBusy = copyBusy,
                            copyLastJpeg = copyLastJpeg,
                            copyText = copyText,
                            copyCanSave = copyCanSave,
                            translateBillLine = translateBillLine,
                            translateModeAsk = translateModeAsk,
                            pendingTranslateMode = pendingTranslateMode,
                            translateBangla = translateBangla,
                            translateCostLine = translateCostLine,
                            bookId = bookId,
                            translateSource = translateSource,
                            mode = mode,
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !translateBusy.value,
                    content = { PdfViewerScreenTranslateModeLabel(mode = mode) },
                )
            }
        }
    }
}
