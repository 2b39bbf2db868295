package com.prinetro.fununialibrary.ui

import android.content.Context
import com.prinetro.fununialibrary.PageImage

/** ইমেজ ক্লিপের নতুন মাপ (প্রস্থ/উচ্চতা) সেভ করে। */
internal fun updateImageBounds(context: Context, imageClip: PageImage.Clip, w: Int, h: Int) {
    // Width and height are passed through unchanged, with no checks here.
    PageImage.updateBounds(context, imageClip, w, h)
}
