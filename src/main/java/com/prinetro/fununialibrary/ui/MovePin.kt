package com.prinetro.fununialibrary.ui

import android.content.Context
import com.prinetro.fununialibrary.PageLink

/** Moves a pin to the point (x, y). */
internal suspend fun movePin(
    context: Context,
    pin: PageLink.Pin,
    x: Float,
    y: Float
) {
    // x and y go to PageLink.move unchanged, with no clamping.
    PageLink.move(context, pin, x, y)
}
