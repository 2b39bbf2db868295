package com.prinetro.fununialibrary

import android.app.Activity
import android.widget.TextView
import java.lang.ref.WeakReference

/**
 * Startup splash: shows the status text and is closed (finish) by [dismiss].
 */
object BootSplash {

    /**
     * Weak so the singleton does not keep the activity alive; volatile since callers may run off
     * the UI thread.
     */
    @Volatile private var host: WeakReference<Activity>? = null

    /** Splash attached to this activity (for updating the text + closing). */
    fun attach(activity: Activity) { host = WeakReference(activity) }

    /** Updates the status text. */
    fun setStatus(text: String) {
        val a = host?.get() ?: return
        a.runOnUiThread { a.findViewById<TextView>(R.id.splash_status)?.text = text }
    }

    /** Closes the splash. */
    fun dismiss() {
        val a = host?.get() ?: return
        // Cleared first so repeat dismiss and later setStatus calls do nothing.
        host = null
        a.runOnUiThread {
            if (a.isFinishing) return@runOnUiThread
            a.finish()
            a.overridePendingTransition(0, 0)
        }
    }
}
