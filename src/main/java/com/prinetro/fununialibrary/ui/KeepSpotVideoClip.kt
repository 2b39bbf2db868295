package com.prinetro.fununialibrary.ui

import android.content.Context
import com.prinetro.fununialibrary.PageVideo
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps [file] as a video clip named [name] at [spot], off the main thread.
 * Returns the saved [PageVideo.Clip], or null when it could not be saved.
 */
internal suspend fun keepSpotVideoClip(
    context: Context,
    ownMarkId: Int,
    spot: PageVideo.Spot,
    file: File,
    name: String
): PageVideo.Clip? = withContext(Dispatchers.IO) {
    // Runs on Dispatchers.IO, so the main thread may call this. Only the spot's page and x/y reach
    // keepNamed.
    PageVideo.keepNamed(context, ownMarkId, spot.page, spot.x, spot.y, file, name)
}
