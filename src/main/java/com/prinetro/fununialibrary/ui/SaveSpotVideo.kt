package com.prinetro.fununialibrary.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.PageVideo
import com.prinetro.fununialibrary.PdfToolPass
import java.io.File

/**
 * Saves [file] as a clip named [name]. On failure shows a toast; on success
 * consumes a "video" use, bumps [videoRev] and opens the new clip.
 * [videoSpot] and [videoForm] are cleared either way.
 */
internal suspend fun saveSpotVideo(
    context: Context,
    ownMarkId: Int,
    spot: PageVideo.Spot,
    file: File,
    name: String,
    videoRev: MutableIntState,
    openVideoId: MutableLongState,
    videoSpot: MutableState<PageVideo.Spot?>,
    videoForm: MutableState<String?>
) {
    val clip = keepSpotVideoClip(context, ownMarkId, spot, file, name)
    if (clip == null) {
        Toast.makeText(
            context,
            "ভিডিও সেভ হয়নি। ১০০০ জিবি মধ্যে রাখুন।",
            Toast.LENGTH_LONG
        ).show()
        // Spot and form are cleared on failure too, so neither stays set after a failed save.
        videoSpot.value = null
        videoForm.value = null
        return
    }
    // A use is consumed only after the clip was kept, so a failed save never costs a "video" use.
    PdfToolPass.consume(context, "video")
    // The bump marks a new clip, and openVideoId then selects it.
    videoRev.intValue++
    openVideoId.longValue = clip.id
    videoSpot.value = null
    videoForm.value = null
}
