package com.prinetro.fununialibrary.ui

import android.content.Context

import com.prinetro.fununialibrary.PageImage

/* Clip-ke notun x/y te sorano. */
fun moveClip(context: Context, clip: PageImage.Clip, x: Float, y: Float) {
    // No clamping happens here. x and y go to PageImage.move as given.
    PageImage.move(context, clip, x, y)
}
