/*
 * Shows the WebView's fullscreen custom view by adding it over the activity's decor view, and
 * removes it again. It keeps the view and its callback between the two calls, and close ends
 * fullscreen the same way.
 */
package com.prinetro.fununialibrary

import android.app.Activity
import android.view.View
import android.webkit.WebChromeClient
import android.widget.FrameLayout

internal class YtChrome(private val activity: Activity) : WebChromeClient() {
    private var custom: View? = null
    private var callback: CustomViewCallback? = null

    override fun onShowCustomView(view: View?, viewCallback: CustomViewCallback?) {
        // With a null view the callback is told at once, and nothing is kept.
        if (view == null) {
            viewCallback?.onCustomViewHidden()
            return
        }
        // Any earlier custom view is removed first, so at most one is attached.
        onHideCustomView()
        val decor = activity.window.decorView as? FrameLayout ?: run {
            viewCallback?.onCustomViewHidden()
            return
        }
        custom = view
        callback = viewCallback
        // -1 by -1 is MATCH_PARENT, so the view fills the decor.
        decor.addView(view, FrameLayout.LayoutParams(-1, -1))
    }

    override fun onHideCustomView() {
        // Does nothing when no view is shown, so repeated hides or close outside fullscreen have
        // no effect.
        val view = custom ?: return
        (activity.window.decorView as? FrameLayout)?.removeView(view)
        // custom is cleared before the callback runs, so a hide triggered from inside the callback
        // returns early.
        custom = null
        callback?.onCustomViewHidden()
        callback = null
    }

    fun close() {
        onHideCustomView()
    }
}
