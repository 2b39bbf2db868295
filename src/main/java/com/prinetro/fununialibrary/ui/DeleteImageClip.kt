package com.prinetro.fununialibrary.ui

import android.content.Context
import com.prinetro.fununialibrary.PageImage

/**
 * Delete an uploaded image clip.
 */
internal fun deleteImageClip(context: Context, clip: PageImage.Clip) {
    // No dispatcher switch here, unlike the renames, so the caller picks the thread.
    PageImage.delete(context, clip)
}
