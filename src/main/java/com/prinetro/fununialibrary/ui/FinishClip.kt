package com.prinetro.fununialibrary.ui

import android.content.Context

import com.prinetro.fununialibrary.PageAudio

/**
 * The clip is tied to ownMarkId and the spot's page and coordinates.
 */
private suspend fun finishClip(
    context: Context, ownMarkId: Int, spot: PageAudio.Spot
): PageAudio.Clip =
    PageAudio.finishRecord(
        context, ownMarkId, spot.page, spot.x, spot.y
    )
