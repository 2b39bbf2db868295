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

/** The payment actions' endpoint (the pay page's host). */
private const val PAY_API_URL = "https://shop.example/student_api/api.php"

/** Posts [fields] with the signed-in account's email and session; null when unreachable. */
private fun payPost(context: Context, vararg fields: Pair<String, String>): org.json.JSONObject? = try {
    val all = listOf(
        "email" to ProfileManager(context).getProfile().first.orEmpty().trim().lowercase(),
        "sessionToken" to AccountSession.token(context)
    ) + fields
    val body = all.joinToString("&") { (k, v) -> k + "=" + java.net.URLEncoder.encode(v, "UTF-8") }
    val conn = java.net.URL(PAY_API_URL).openConnection() as java.net.HttpURLConnection
    conn.requestMethod = "POST"
    conn.connectTimeout = 15000
    conn.readTimeout = 20000
    conn.doOutput = true
    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
    try {
        conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        val stream = if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream
        org.json.JSONObject(stream?.bufferedReader()?.use { it.readText() }.orEmpty())
    } finally {
        conn.disconnect()
    }
} catch (e: Exception) {
    null
}

/**
 * Starts a payment (a wallet top-up of [typedCount] taka, or the own-library unlock) and hands its
 * page to [pageUrl]; the page's end comes back through [finishDownloadPay]. A refusal is shown in
 * [message] and frees [busy].
 */
suspend fun launchDownloadPay(
    unlockOwn: Boolean,
    context: Context,
    onAllow: (com.prinetro.fununialibrary.data.Book) -> Unit,
    book: com.prinetro.fununialibrary.data.Book,
    busy: androidx.compose.runtime.MutableState<Boolean>,
    message: androidx.compose.runtime.MutableState<String>,
    email: String,
    profile: Triple<String, String, String>,
    typedCount: Int,
    pageUrl: androidx.compose.runtime.MutableState<String>
) {
    if (!email.contains("@")) {
        message.value = context.getString(R.string.sub_pay_login)
        busy.value = false
        return
    }
    val root = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        payPost(
            context,
            "action" to "payStart",
            "kind" to if (unlockOwn) "own" else "wallet",
            "amount" to typedCount.toString(),
            "bookId" to book.bookId.toString(),
            "name" to profile.second
        )
    }
    if (root?.optBoolean("ok") == true && root.optString("url").isNotBlank()) {
        pageUrl.value = root.optString("url")
    } else {
        message.value = root?.optString("message").orEmpty().ifBlank { context.getString(R.string.sub_pay_failed) }
        busy.value = false
    }
}

/**
 * The pay page ended with [status]: the server is asked whether payment [id] was paid. Only a paid
 * payment reaches [onAllow] (book id -2 for money loaded, -3 for the own library, else the book).
 */
suspend fun finishDownloadPay(
    context: Context,
    id: String,
    status: String,
    unlockOwn: Boolean,
    book: com.prinetro.fununialibrary.data.Book,
    onAllow: (com.prinetro.fununialibrary.data.Book) -> Unit,
    busy: androidx.compose.runtime.MutableState<Boolean>,
    message: androidx.compose.runtime.MutableState<String>,
    pageUrl: androidx.compose.runtime.MutableState<String>
): PayResult? {
    val root = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        payPost(context, "action" to "payStatus", "id" to id, "status" to status)
    }
    pageUrl.value = ""
    busy.value = false
    if (root?.optBoolean("paid") != true) {
        message.value = root?.optString("message").orEmpty().ifBlank { context.getString(R.string.sub_pay_failed) }
        return null
    }
    val result = PayResult(
        root.optInt("paidBooks"), root.optInt("ownAttachCount"), root.optBoolean("ownAttachPaid"),
        root.optDouble("moneyBalance", 0.0), root.optInt("downloadRemaining"), root.optString("message")
    )
    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { syncDownloadQuota(context) }
    message.value = result.message
    onAllow(if (unlockOwn) ownUnlockBook() else if (book.bookId <= 0) book.copy(bookId = -2) else book)
    return result
}

/** The account's paid payments, newest first; empty when not signed in or unreachable. */
fun fetchPaymentHistory(email: String, token: String): List<PaymentNote> {
    if (!email.contains("@")) return emptyList()
    val root = try {
        val body = listOf("action" to "paymentHistory", "email" to email.trim().lowercase(), "sessionToken" to token)
            .joinToString("&") { (k, v) -> k + "=" + java.net.URLEncoder.encode(v, "UTF-8") }
        val conn = java.net.URL(PAY_API_URL).openConnection() as java.net.HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
        val text = try {
            conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            if (conn.responseCode in 200..299) conn.inputStream.bufferedReader().use { it.readText() } else ""
        } finally {
            conn.disconnect()
        }
        org.json.JSONObject(text)
    } catch (e: Exception) {
        return emptyList()
    }
    val data = root.optJSONArray("data") ?: return emptyList()
    return (0 until data.length()).mapNotNull { data.optJSONObject(it) }.map {
        PaymentNote(it.optInt("amount"), it.optInt("books"), it.optString("createdAt").take(16).replace('T', ' '), it.optInt("year"), it.optInt("month"))
    }
}
