package com.prinetro.fununialibrary.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.PageVideo
import com.prinetro.fununialibrary.PdfToolPass
import java.io.File

/**
 * Saves [file] as a clip named [typed]. On failure shows a toast; on success
 * consumes a "video" use and bumps [videoRev]. [videoSpot] and [videoForm]
 * are cleared either way.
 */
internal suspend fun saveTypedVideo(
    context: Context,
    ownMarkId: Int,
    spot: PageVideo.Spot,
    file: File,
    typed: String,
    videoRev: MutableIntState,
    videoSpot: MutableState<PageVideo.Spot?>,
    videoForm: MutableState<String?>
) {
    val clip = keepTypedVideoClip(context, ownMarkId, spot, file, typed)
    if (clip == null) {
        Toast.makeText(
            context,
            "ভিডিও সেভ হয়নি। ১০০০ জিবি মধ্যে রাখুন।",
            Toast.LENGTH_LONG
        ).show()
        // Clearing on failure too means neither state keeps the failed spot or form.
        videoSpot.value = null
        videoForm.value = null
        return
    }
    // Consumed only after a successful keep. Unlike saveSpotVideo, the saved clip is not opened
    // here.
    PdfToolPass.consume(context, "video")
    videoRev.intValue++
    videoSpot.value = null
    videoForm.value = null
}
