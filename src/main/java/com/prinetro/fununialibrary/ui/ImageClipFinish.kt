package com.prinetro.fununialibrary.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.PageImage
import com.prinetro.fununialibrary.PdfToolPass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The current image settings: (style, long-edge px of the size preset). */
internal fun imageDefaults(imageDesign: MutableState<String>, imageSizePreset: MutableState<String>): Pair<String, Int> =
    imageDesign.value to PageImage.presetOf(imageSizePreset.value).side

/**
 * Ends an image placement: a kept [clip] uses one image pass, reloads the clips and asks for its
 * name; a failed one only tells the user. The spot and form close either way.
 */
internal fun finishImageClip(
    context: Context,
    scope: CoroutineScope,
    imageSpot: MutableState<PageImage.Spot?>,
    imageForm: MutableState<String?>,
    imageRev: MutableIntState,
    imageNameId: MutableLongState,
    imageNameText: MutableState<String>,
    imageNameAsk: MutableState<Boolean>,
    openImageId: MutableLongState,
    clip: PageImage.Clip?,
) {
    imageSpot.value = null
    imageForm.value = null
    if (clip == null) {
        Toast.makeText(context, "ইমেজ যুক্ত হয়নি। ছবি বা লিংক দেখে আবার চেষ্টা করুন।", Toast.LENGTH_LONG).show()
        return
    }
    scope.launch { PdfToolPass.consume(context, "image") }
    imageRev.intValue++
    openImageId.longValue = 0L
    imageNameId.longValue = clip.id
    imageNameText.value = clip.title
    imageNameAsk.value = true
}

/** New size of a shown image: the list changes at once, the row on the IO dispatcher. */
internal fun resizeImageClip(
    scope: CoroutineScope,
    imageClips: MutableState<List<PageImage.Clip>>,
    imageClip: PageImage.Clip,
    context: Context,
    width: Int,
    height: Int,
) {
    imageClips.value = imageClips.value.map {
        if (it.id == imageClip.id) it.copy(widthPx = width.coerceIn(120, 900), heightPx = height.coerceIn(80, 900)) else it
    }
    scope.launch(Dispatchers.IO) { PageImage.updateBounds(context, imageClip, width, height) }
}
