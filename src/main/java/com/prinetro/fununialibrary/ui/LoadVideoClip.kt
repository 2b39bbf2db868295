/*
 * Downloads a video clip on the IO dispatcher, then updates Compose state back on the caller's
 * context. A null clip shows a long toast and stops there. A real clip consumes a "video" pass,
 * opens the clip by id and clears the spot and form.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.prinetro.fununialibrary.PageVideo
import com.prinetro.fununialibrary.PdfToolPass

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// IO থ্রেডে ভিডিও আনা হয়; ব্যর্থ হলে টোস্ট, সফল হলে পাস খরচ করে ভিডিও খোলা ও ফর্ম বন্ধ করা হয়।
suspend fun loadVideoClip(
    context: Context,
    ownMarkId: Int,
    spot: PageVideo.Spot,
    url: String,
    typed: String,
    videoProgress: MutableFloatState,
    videoBusy: MutableState<Boolean>,
    videoRev: MutableIntState,
    openVideoId: MutableLongState,
    videoSpot: MutableState<PageVideo.Spot?>,
    videoForm: MutableState<String?>
) {
    // Only the fetch runs on Dispatchers.IO, so the state writes below happen after withContext
    // returns.
    val clip = withContext(Dispatchers.IO) {
        fetchVideoClip(context, ownMarkId, spot, url, typed, videoProgress)
    }
    // Cleared before the null check, so a failed fetch also ends the busy state.
    videoBusy.value = false
    if (clip == null) {
        Toast.makeText(
            context,
            "ভিডিও ডাউনলোড হয়নি। mp4 লিংক ও ৪০ মেগাবাইটের মধ্যে রাখুন।",
            Toast.LENGTH_LONG
        ).show()
        return
    }
    // Reached only with a non-null clip, so a failed download never uses up a pass.
    PdfToolPass.consume(context, "video")
    // Goes up by one on each success, e.g. from 3 to 4.
    videoRev.intValue = videoRev.intValue + 1
    openVideoId.longValue = clip.id
    videoSpot.value = null
    videoForm.value = null
}
