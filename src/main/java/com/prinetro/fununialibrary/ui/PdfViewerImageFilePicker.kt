/*
 * Turns a file picked on the device into a page image clip, following the same steps as
 * runImageCamera. The settings are read first, then filePickerClip reads the Uri on the IO
 * dispatcher, and the result goes to finishImageClip.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.PageImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Attaches a file picked on the device to the page. Builds the clip on an IO thread with the current image settings, then finishes.
 */
internal suspend fun runImageFilePicker(
    imageDesign: MutableState<String>, imageSizePreset: MutableState<String>,
    context: Context, ownMarkId: Int, spot: PageImage.Spot, uri: Uri,
    scope: CoroutineScope,
    imageSpot: MutableState<PageImage.Spot?>, imageForm: MutableState<String?>,
    imageRev: MutableIntState, imageNameId: MutableLongState,
    imageNameText: MutableState<String>, imageNameAsk: MutableState<Boolean>,
    openImageId: MutableLongState,
) {
    val (style, side) = imageDefaults(imageDesign, imageSizePreset)
    val clip = withContext(Dispatchers.IO) {
        // filePickerClip returns a nullable Clip, so clip may be null here.
        filePickerClip(context, ownMarkId, spot, uri, style, side)
    }
    // The possibly null clip is forwarded unchanged, leaving it to finishImageClip to deal with a
    // failed pick.
    finishImageClip(context, scope, imageSpot, imageForm, imageRev, imageNameId,
        imageNameText, imageNameAsk, openImageId, clip)
}
