/*
 * Finishes the audio recording for a mark at the spot's page and coordinates; a null spot returns
 * null and records nothing.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context

import com.prinetro.fununialibrary.PageAudio

internal suspend fun loadAudioClip(
    context: Context, ownMarkId: Int, spot: PageAudio.Spot?
): PageAudio.Clip? =
    spot?.let { PageAudio.finishRecord(
        context, ownMarkId, spot.page, spot.x, spot.y
    ) }
