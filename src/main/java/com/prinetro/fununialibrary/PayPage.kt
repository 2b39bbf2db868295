package com.prinetro.fununialibrary

import android.content.Context
import android.net.Uri
import android.widget.Toast
import kotlin.jvm.internal.Ref

/** Where the payment page sends the phone when it ends; its `status` is the result. */
const val PAY_RETURN_URL = "https://shop.example/student_api/pay_return.php"

/**
 * The pay page's end: a return URL is not loaded; its status goes to [onResult] once
 * ([done] keeps a second return from reporting again). Returns true when [url] was the return.
 */
fun gateUrl(context: Context, done: Ref.BooleanRef, onResult: (String) -> Unit, url: String): Boolean {
    if (!url.startsWith(PAY_RETURN_URL)) return false
    if (!done.element) {
        done.element = true
        onResult(Uri.parse(url).getQueryParameter("status").orEmpty())
    }
    return true
}

/** Links that would take the pay page out of the app (browser menus, other apps, stores). */
fun payChromeMenuUrl(url: String): Boolean {
    val u = url.trim().lowercase()
    return u.startsWith("intent:") || u.startsWith("chrome:") || u.startsWith("googlechrome:") ||
        u.startsWith("market:") || u.startsWith("about:") || u.startsWith("file:")
}

/** Run on every pay page: links that open a new window are stopped and reported to PayChromeBridge. */
const val PAY_CHROME_BLOCK_JS = """
(function() {
  window.open = function() { if (window.PayChromeBridge) PayChromeBridge.blocked(); return null; };
  var links = document.querySelectorAll('a[target="_blank"]');
  for (var i = 0; i < links.length; i++) {
    links[i].addEventListener('click', function(e) { e.preventDefault(); if (window.PayChromeBridge) PayChromeBridge.blocked(); });
  }
})();
"""

fun toastPayPageBlocked(context: Context) {
    Toast.makeText(context, "পেমেন্ট পেজ থেকে বাইরে যাওয়া যাবে না", Toast.LENGTH_SHORT).show()
}
