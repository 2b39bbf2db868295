/*
 * Hands a bitmap to PageImage.keepBitmap at the spot's page, x and y, tagged "camera", and returns
 * that call's clip or null.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.graphics.Bitmap
import com.prinetro.fununialibrary.PageImage

suspend fun keepCameraBitmap(
    context: Context,
    ownMarkId: Int,
    spot: PageImage.Spot,
    bitmap: Bitmap,
    style: String,
    side: Int
): PageImage.Clip? {
    return PageImage.keepBitmap(context, ownMarkId, spot.page,
        spot.x, spot.y, bitmap, "camera", style, side)
}
