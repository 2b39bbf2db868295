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
 * 기기에서 고른 파일을 페이지에 붙인다. 현재 이미지 설정으로 IO 스레드에서 조각을 만든 뒤 마무리한다.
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
    // Settings are read once, before switching threads, so this clip uses the values current at
    // pick time.
    val (style, side) = imageDefaults(imageDesign, imageSizePreset)
    // The clip is built on the IO dispatcher; withContext resumes on the caller's context
    // afterward.
    val clip = withContext(Dispatchers.IO) {
        filePickerClip(context, ownMarkId, spot, uri, style, side)
    }
    // Runs back on the caller's context, only after the clip is built.
    finishImageClip(context, scope, imageSpot, imageForm, imageRev, imageNameId,
        imageNameText, imageNameAsk, openImageId, clip)
}
