/*
 * Saves a recorded video file at a spot's page and position on the IO dispatcher. It then either
 * reports failure or bumps a revision counter, and finally clears the placement state.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.prinetro.fununialibrary.PageVideo

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveVideoClip(
    context: Context,
    ownMarkId: Int,
    spot: PageVideo.Spot,
    recorded: File,
    videoRev: MutableIntState,
    videoSpot: MutableState<PageVideo.Spot?>,
    videoForm: MutableState<String?>,
) {
    val saved = withContext(Dispatchers.IO) {
        PageVideo.keepNamed(context, ownMarkId, spot.page, spot.x, spot.y, recorded, "")
    }
    // A null result means the save failed and shows a long toast; otherwise videoRev is
    // incremented.
    if (saved == null) Toast.makeText(context, "ভিডিও সেভ হয়নি। ১০০০ জিবি মধ্যে রাখুন।", Toast.LENGTH_LONG).show()
    else videoRev.intValue++
    videoSpot.value = null
    videoForm.value = null
}
