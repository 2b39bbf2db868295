/*
 * Turns a captured camera bitmap into a page image clip. The style and side come from the current
 * design and size-preset states. The bitmap is stored through keepCameraBitmap off the main
 * thread, and the result is then handed to finishImageClip, which receives the image UI states
 * passed in here.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.PageImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Attaches a camera photo to the page. With the current image settings ([imageDesign] shape, [imageSizePreset]
 * size), builds the clip on an IO thread, then finishes.
 */
internal suspend fun runImageCamera(
    imageDesign: MutableState<String>, imageSizePreset: MutableState<String>,
    context: Context, ownMarkId: Int, spot: PageImage.Spot, bitmap: Bitmap,
    scope: CoroutineScope,
    imageSpot: MutableState<PageImage.Spot?>, imageForm: MutableState<String?>,
    imageRev: MutableIntState, imageNameId: MutableLongState,
    imageNameText: MutableState<String>, imageNameAsk: MutableState<Boolean>,
    openImageId: MutableLongState,
) {
    // The settings are read once at the start, so later changes to the design or size states do
    // not affect this clip.
    val (style, side) = imageDefaults(imageDesign, imageSizePreset)
    // withContext suspends the caller until the IO block returns, so finishImageClip runs back on
    // the caller's dispatcher.
    val clip = withContext(Dispatchers.IO) {
        keepCameraBitmap(context, ownMarkId, spot, bitmap, style, side)
    }
    finishImageClip(context, scope, imageSpot, imageForm, imageRev, imageNameId,
        imageNameText, imageNameAsk, openImageId, clip)
}
