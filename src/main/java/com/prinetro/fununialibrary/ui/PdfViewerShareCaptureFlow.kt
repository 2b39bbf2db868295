/*
 * Scrolls to the current page and then asks for a share capture by setting the action to "share"
 * and advancing a ticket counter. It then waits four seconds. If shareBusy is still true and the
 * action has not been cleared by then, it clears both and shows a short toast.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.delay

suspend fun shareCaptureFlow(listState: LazyListState, context: Context, currentPage: State<Int>, shareCaptureAction: MutableState<String?>, shareCaptureTicket: MutableIntState, shareBusy: MutableState<Boolean>) {
    // Page 1 and any value below it both map to item 0, and page 3 maps to item 2.
    val pageIdx = (currentPage.value - 1).coerceAtLeast(0)
    listState.scrollToItem(pageIdx)
    // The action is only set 120 ms after the scroll returns.
    delay(120L)
    shareCaptureAction.value = "share"
    // Incrementing the ticket changes the value even when the action was already "share", so
    // readers of the ticket can tell one request from the next.
    val i = shareCaptureTicket.intValue
    shareCaptureTicket.intValue = i + 1
    delay(4000L)
    // If the capture still hasn't completed, reset and tell the user.
    if (shareBusy.value && shareCaptureAction.value != null) {
        shareBusy.value = false
        shareCaptureAction.value = null
        Toast.makeText(context, "\u09b8\u09cd\u0995\u09cd\u09b0\u09bf\u09a8\u09b6\u099f \u09a8\u09c7\u0993\u09af\u09bc\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf", Toast.LENGTH_SHORT).show()
    }
}
