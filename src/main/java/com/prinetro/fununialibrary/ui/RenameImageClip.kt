package com.prinetro.fununialibrary.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.PageImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Rename an uploaded image clip. Blank input keeps the clip's current title, or takes
 * nextSerialTitle when that is blank too. The rename runs off the main thread; afterwards
 * the image revision is bumped and the matching clip's title is replaced in the clip list.
 */
internal suspend fun renameImageClip(
    typed: String,
    context: Context,
    clip: PageImage.Clip,
    ownMarkId: Int,
    imageRev: MutableIntState,
    imageClips: MutableState<List<PageImage.Clip>>,
    id: Long
) {
    val t = withContext(Dispatchers.IO) {
        // Fallback order is typed, then the current title, then a serial title. nextSerialTitle is
        // only called when both are blank.
        val name = typed.ifBlank { clip.title.ifBlank { PageImage.nextSerialTitle(context, ownMarkId) } }
        PageImage.rename(context, clip, name)
        name
    }
    imageRev.intValue = imageRev.intValue + 1
    // Stores the same name passed to PageImage.rename, so the list matches the renamed clip.
    imageClips.value = imageClips.value.map { if (it.id == id) it.copy(title = t) else it }
}
