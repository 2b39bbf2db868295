package com.prinetro.fununialibrary

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/** JavaScript bridge: lets the pay page report that it was blocked, shown as a toast. */
internal class PayChromeBridge(private val context: Context) {
    @JavascriptInterface
    fun blocked() {
        // Bridge calls arrive off the main thread, so the toast is posted to the main looper.
        Handler(Looper.getMainLooper()).post { toastPayPageBlocked(context) }
    }
}
