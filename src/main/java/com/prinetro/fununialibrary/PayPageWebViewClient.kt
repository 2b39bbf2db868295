/*
 * Intercepts every navigation in a WebView: each URL first goes to gateUrl, then to
 * payChromeMenuUrl, and otherwise is loaded into the held view. After each page finishes,
 * PAY_CHROME_BLOCK_JS is evaluated in it.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlin.jvm.internal.Ref

internal class PayPageWebViewClient(
    private val context: Context,
    private val view: WebView,
    private val done: Ref.BooleanRef,
    private val onResult: (String) -> Unit,
) : WebViewClient() {

    // Every navigation is handled here: gated or blocked URLs are not loaded, the rest go to [view].
    override fun shouldOverrideUrlLoading(webView: WebView, request: WebResourceRequest): Boolean {
        // A missing URL becomes an empty string and still runs through every check.
        val u = request.url?.toString().orEmpty()
        return when {
            gateUrl(context, done, onResult, u) -> true
            payChromeMenuUrl(u) -> {
                toastPayPageBlocked(context)
                true
            }
            else -> {
                view.loadUrl(u)
                // Every branch returns true, which stops the WebView's default loading, so
                // navigation happens only through view.loadUrl.
                true
            }
        }
    }

    override fun onPageFinished(webView: WebView?, url: String?) {
        webView?.evaluateJavascript(PAY_CHROME_BLOCK_JS, null)
    }
}
