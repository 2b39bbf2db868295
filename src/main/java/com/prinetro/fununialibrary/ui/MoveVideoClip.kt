/*
 * Moves an existing video clip to point x, y by handing it to PageVideo.move.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context

import com.prinetro.fununialibrary.PageVideo

internal suspend fun moveVideoClip(
    context: Context,
    clip: PageVideo.Clip,
    x: Float,
    y: Float,
) {
    PageVideo.move(context, clip, x, y)
}
