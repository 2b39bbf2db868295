package com.prinetro.fununialibrary.ui

import android.content.Context
import com.prinetro.fununialibrary.PageAudio

/**
 * Picks the name for an audio clip: [typed] if not blank, else the clip's
 * current title if not blank, else the next serial title for [ownMarkId].
 * Renames the clip to that name and returns it.
 */
internal fun resolveAudioName(
    typed: String,
    context: Context,
    clip: PageAudio.Clip,
    ownMarkId: Int
): String {
    // nextSerialTitle is only called when both typed and the clip's current title are blank.
    val name = typed.ifBlank { clip.title.ifBlank { PageAudio.nextSerialTitle(context, ownMarkId) } }
    // The rename happens even when the name already equals the current title.
    PageAudio.rename(context, clip, name)
    return name
}
