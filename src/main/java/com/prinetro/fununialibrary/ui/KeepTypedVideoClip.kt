package com.prinetro.fununialibrary.ui

import android.content.Context
import com.prinetro.fununialibrary.PageVideo
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps [file] as a video clip named [typed] at [spot], off the main thread.
 * Returns the saved [PageVideo.Clip], or null when it could not be saved.
 */
internal suspend fun keepTypedVideoClip(
    context: Context,
    ownMarkId: Int,
    spot: PageVideo.Spot,
    file: File,
    typed: String
): PageVideo.Clip? = withContext(Dispatchers.IO) {
    // Runs on Dispatchers.IO, so callers need not switch threads. A null result from keepNamed is
    // passed back unchanged.
    PageVideo.keepNamed(context, ownMarkId, spot.page, spot.x, spot.y, file, typed)
}
