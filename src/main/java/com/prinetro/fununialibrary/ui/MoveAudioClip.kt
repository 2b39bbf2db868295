package com.prinetro.fununialibrary.ui

import android.content.Context

import com.prinetro.fununialibrary.PageAudio

// Move an audio clip to a new point on its page.
internal fun moveAudioClip(ctx: Context, clip: PageAudio.Clip, x: Float, y: Float) {
    // Only the new x and y are passed; no page index is given here.
    PageAudio.move(ctx, clip, x, y)
}
