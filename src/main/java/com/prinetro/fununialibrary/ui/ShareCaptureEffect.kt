package com.prinetro.fununialibrary.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay

/**
 * বর্তমান পেজে স্ক্রল করে গ্যালারি ক্যাপচার চালু করে।
 * ৪ সেকেন্ডের মধ্যে ক্যাপচার শেষ না হলে তা বাতিল করে একটি টোস্ট দেখায়।
 */
suspend fun shareCaptureEffect(
    listState: LazyListState,
    context: Context,
    currentPage: State<Int>,
    shareCaptureAction: MutableState<String?>,
    shareCaptureTicket: MutableIntState,
    shareBusy: MutableState<Boolean>
) {
    // Page numbers start at 1 and list indices at 0, so page 3 scrolls to index 2; page 0 is
    // clamped to index 0.
    val startAnchorPage = (currentPage.value - 1).coerceAtLeast(0)

    // পেজ নম্বর ১ থেকে শুরু, লিস্টের ইনডেক্স ০ থেকে
    val pageToRender = startAnchorPage

    listState.scrollToItem(pageToRender)
    // A short pause lets the scrolled page lay out before capture is requested.
    delay(120)
    shareCaptureAction.value = "gallery"
    // Bumping the ticket marks a new request even when the action text is unchanged.
    shareCaptureTicket.intValue = shareCaptureTicket.intValue + 1
    delay(4000)
    // Still busy with an action set after four seconds means the capture did not finish.
    if (shareBusy.value && shareCaptureAction.value != null) {
        shareBusy.value = false
        shareCaptureAction.value = null
        Toast.makeText(
            context,
            "\u09b8\u09cd\u0995\u09cd\u09b0\u09bf\u09a8\u09b6\u099f \u09a8\u09c7\u0993\u09af\u09bc\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf",
            Toast.LENGTH_SHORT
        ).show()
    }
}
