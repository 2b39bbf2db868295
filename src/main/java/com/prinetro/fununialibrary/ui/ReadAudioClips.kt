/*
 * Returns the audio clips that PageAudio.read gives for ownMarkId, passing the context through.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context

import com.prinetro.fununialibrary.PageAudio

suspend fun readAudioClips(context: Context, ownMarkId: Int): List<PageAudio.Clip> =
    PageAudio.read(context, ownMarkId)
