package com.prinetro.fununialibrary.ui

import android.content.Context
import android.net.Uri
import com.prinetro.fununialibrary.PageImage

/**
 * Places the picked file ([uri]) at the page's [spot] through [PageImage.keepUri] (source "file").
 */
internal suspend fun filePickerClip(
    context: Context, ownMarkId: Int, spot: PageImage.Spot, uri: Uri,
    style: String, side: Int,
): PageImage.Clip? {
    // The spot is passed as separate page, x and y; "file" records where the image came from.
    return PageImage.keepUri(context, ownMarkId, spot.page, spot.x, spot.y,
        uri, "file", style, side,
    )
}
