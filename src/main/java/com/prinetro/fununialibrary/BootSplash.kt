package com.prinetro.fununialibrary

import android.app.Activity
import android.widget.TextView
import java.lang.ref.WeakReference

/**
 * اسپلش راه‌اندازی: متن وضعیت را نمایش می‌دهد و با [dismiss] بسته (finish) می‌شود.
 */
object BootSplash {

    /**
     * Weak so the singleton does not keep the activity alive; volatile since callers may run off
     * the UI thread.
     */
    @Volatile private var host: WeakReference<Activity>? = null

    /** اسپلش چسبیده به همین اکتیویتی (برای به‌روزرسانی متن + بستن). */
    fun attach(activity: Activity) { host = WeakReference(activity) }

    /** به‌روزرسانی متن وضعیت. */
    fun setStatus(text: String) {
        val a = host?.get() ?: return
        a.runOnUiThread { a.findViewById<TextView>(R.id.splash_status)?.text = text }
    }

    /** بستن اسپلش. */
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
