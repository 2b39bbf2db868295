/*
 * Places an image from a URL at a spot in three steps: it resolves a style and size from the
 * design and size states, creates the clip off the main thread through clipLink, then passes the
 * result to finishImageClip with the image UI states.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.runtime.MutableState

/* Image clip: default design/size niye link clip kora, tarpor finishImageClip. */
suspend fun imageClip(
    imageDesign: MutableState<String>,
    imageSizePct: MutableState<String>,
    context: android.content.Context,
    ownMarkId: Int,
    spot: com.prinetro.fununialibrary.PageImage.Spot,
    url: String,
    scope: kotlinx.coroutines.CoroutineScope,
    imageSpot: MutableState<com.prinetro.fununialibrary.PageImage.Spot?>,
    imageForm: MutableState<String?>,
    imageRev: androidx.compose.runtime.MutableIntState,
    imageNameId: androidx.compose.runtime.MutableLongState,
    imageNameText: MutableState<String>,
    imageNameAsk: MutableState<Boolean>,
    openImageId: androidx.compose.runtime.MutableLongState
) {
    // imageDefaults turns the two string states into a style and an integer size percentage.
    val (style, size) = imageDefaults(imageDesign, imageSizePct)
    // Suspends until clipLink's IO work returns.
    val clip = clipLink(context, ownMarkId, spot, url, style, size)
    // The clip is forwarded unchecked, so any null handling rests with finishImageClip.
    finishImageClip(context, scope, imageSpot, imageForm, imageRev, imageNameId, imageNameText, imageNameAsk, openImageId, clip)
}
