package com.prinetro.fununialibrary.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.PageAudio
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Rename an audio clip. The name is resolved off the main thread, then the matching clip's
 * title is replaced in the clip list and the audio revision is bumped.
 */
internal suspend fun renameAudioClip(
    typed: String,
    context: Context,
    clip: PageAudio.Clip,
    ownMarkId: Int,
    audioClips: MutableState<List<PageAudio.Clip>>,
    id: Long,
    audioRev: MutableIntState
) {
    // resolveAudioName runs on Dispatchers.IO. The list and the revision are written only after
    // withContext returns, back on the caller's dispatcher.
    val name = withContext(Dispatchers.IO) { resolveAudioName(typed, context, clip, ownMarkId) }
    // Matches by id. If no clip has this id, the list is unchanged but audioRev is still bumped.
    audioClips.value = audioClips.value.map { if (it.id == id) it.copy(title = name) else it }
    audioRev.intValue = audioRev.intValue + 1
}
