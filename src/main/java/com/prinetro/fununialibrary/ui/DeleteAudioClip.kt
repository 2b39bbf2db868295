/*
 * Hands the given audio clip and context to PageAudio.delete as a suspending call.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context

import com.prinetro.fununialibrary.PageAudio

suspend fun deleteAudioClip(context: Context, clip: PageAudio.Clip) {
    PageAudio.delete(context, clip)
}
