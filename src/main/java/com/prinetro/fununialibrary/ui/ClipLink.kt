/*
 * Creates an image clip from a link by calling PageImage.keepLink on the IO dispatcher, so the
 * calling coroutine suspends rather than blocks.
 */
package com.prinetro.fununialibrary.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/* Link theke image clip — IO thread-e spot-er page/x/y te keepLink. */
suspend fun clipLink(
    context: android.content.Context,
    ownMarkId: Int,
    spot: com.prinetro.fununialibrary.PageImage.Spot,
    url: String,
    style: String,
    sizePct: Int
): com.prinetro.fununialibrary.PageImage.Clip? = withContext(Dispatchers.IO) {
    // The spot is unpacked into page, x and y; keepLink's result, null included, is returned
    // unchanged.
    com.prinetro.fununialibrary.PageImage.keepLink(
        context, ownMarkId, spot.page, spot.x, spot.y, url, style, sizePct
    )
}
