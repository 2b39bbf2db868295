package com.prinetro.fununialibrary.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.prinetro.fununialibrary.PdfPageShare
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Share dialog, first button: captures the current page and sends it as a picture. */
internal fun shareAsImage(
    scope: CoroutineScope,
    shareBusy: MutableState<Boolean>,
    showShareDialog: MutableState<Boolean>,
    listState: LazyListState,
    context: Context,
    currentPage: State<Int>,
    shareCaptureAction: MutableState<String?>,
    shareCaptureTicket: MutableIntState,
) {
    if (shareBusy.value) return
    shareBusy.value = true
    showShareDialog.value = false
    scope.launch { shareCaptureFlow(listState, context, currentPage, shareCaptureAction, shareCaptureTicket, shareBusy) }
}

/** Share dialog, second button: captures the current page into the gallery (Pictures/FununiaLibrary). */
internal fun shareAsPdf(
    scope: CoroutineScope,
    shareBusy: MutableState<Boolean>,
    showShareDialog: MutableState<Boolean>,
    listState: LazyListState,
    context: Context,
    currentPage: State<Int>,
    shareCaptureAction: MutableState<String?>,
    shareCaptureTicket: MutableIntState,
) {
    if (shareBusy.value) return
    shareBusy.value = true
    showShareDialog.value = false
    scope.launch { shareCaptureEffect(listState, context, currentPage, shareCaptureAction, shareCaptureTicket, shareBusy) }
}

/** The captured page file is written: hand it to the share sheet, titled with book and page. */
internal fun onShareFileReady(context: Context, file: File, bookTitle: String, idx: Int) {
    PdfPageShare.shareImageFile(context, file, "$bookTitle — পাতা ${idx + 1}")
}
