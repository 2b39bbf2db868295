/*
 * Turns off focus for the view and its children at construction and refuses later focus requests.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.graphics.Rect
import android.webkit.WebView

/** WebView that never takes focus. */
internal class QuietWebView(context: Context) : WebView(context) {
    init {
        isFocusable = false
        isFocusableInTouchMode = false
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    /**
     * Returning false refuses directional focus requests even if the focus flags are changed after
     * construction.
     */
    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean = false
}
