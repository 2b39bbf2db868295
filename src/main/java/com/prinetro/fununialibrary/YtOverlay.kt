package com.prinetro.fununialibrary

import android.app.Activity
import android.graphics.Color
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.SurfaceView
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout

/**
 * Hosts a WebView in its own sub-panel window attached to the activity's
 * window, so it can be positioned and sized in screen pixels above the
 * activity content.
 */
internal class YtOverlay(activity: Activity, private val web: WebView) {

    private val window: WindowManager = activity.windowManager
    private val decor: View = activity.window.decorView
    private val holder = FrameLayout(activity).apply {
        setBackgroundColor(Color.BLACK); clipChildren = true
        addView(web, FrameLayout.LayoutParams(-1, -1))
    }
    private val params = WindowManager.LayoutParams().apply {
        type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL
        // Sub-panel windows need the activity's token; before the decor view is attached it is
        // null, addView throws, and place() retries on its next call.
        token = activity.window.decorView.windowToken
        format = PixelFormat.OPAQUE
        // FLAG_NOT_FOCUSABLE: the activity keeps key input focus.
        // FLAG_NOT_TOUCH_MODAL: touches OUTSIDE our window pass through to the app.
        flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        // Placeholder size until place() sets the real bounds.
        gravity = Gravity.TOP or Gravity.START; width = 1; height = 1
    }

    private var added = false
    private var started = false
    private var closed = false

    /** Move/size the overlay window in SCREEN pixels. */
    fun place(x: Int, y: Int, w: Int, h: Int) {
        if (closed) return
        params.x = x; params.y = y; params.width = w; params.height = h
        try {
            if (!added) { params.token = decor.windowToken; window.addView(holder, params); added = true }
            else window.updateViewLayout(holder, params)
        } catch (e: Exception) { return }
        if (!started) {
            started = true
            // Posted so the size check runs after layout; 8 pixels or less in either direction
            // counts as not yet measured.
            holder.post {
                if (closed) return@post
                if (holder.width > 8 && holder.height > 8) {
                    startYoutube(web)
                    // Each delayed task rechecks closed, because close() does not cancel pending
                    // posts.
                    holder.postDelayed({ if (!closed) liftYoutubeSurface(holder) }, 500)
                    holder.postDelayed({ if (!closed) liftYoutubeSurface(holder) }, 1400)
                } else started = false   // view not measured yet → retry on next place()
            }
        }
    }

    /** Shows or hides the overlay window's content without removing the window. */
    fun shown(show: Boolean) {
        if (closed) return
        holder.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun close() {
        // Set first so later place() and shown() calls do nothing, even when the window was never
        // added.
        closed = true
        if (!added) return
        added = false
        // Removal errors are ignored so the WebView is still detached from holder afterwards.
        try { window.removeView(holder) } catch (e: Throwable) {}
        (web.parent as? ViewGroup)?.removeView(web)
    }
}

/** Starts the player page loaded in [web] (its script's playNow). */
private fun startYoutube(web: WebView) {
    web.evaluateJavascript("playNow()", null)
}

/** Puts the video surfaces inside [holder] above the window, so the playing picture is not hidden. */
private fun liftYoutubeSurface(holder: ViewGroup) {
    for (i in 0 until holder.childCount) {
        when (val child = holder.getChildAt(i)) {
            is SurfaceView -> child.setZOrderMediaOverlay(true)
            is ViewGroup -> liftYoutubeSurface(child)
        }
    }
}
