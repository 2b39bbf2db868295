/*
 * Hands the given video clip and context to PageVideo.delete as a suspending call.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context

import com.prinetro.fununialibrary.PageVideo

suspend fun deleteVideoClip(context: Context, clip: PageVideo.Clip) {
    PageVideo.delete(context, clip)
}
