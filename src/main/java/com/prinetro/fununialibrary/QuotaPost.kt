package com.prinetro.fununialibrary

import android.content.Context
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** Endpoint of the quota / wallet actions (pdfTool*, authorReaderCount, walletUnlockTool). */
private const val QUOTA_URL = "https://library.example/student_api/api.php"

/**
 * Posts a form-encoded [body] to the quota endpoint. Null when the server cannot be reached or
 * does not answer with JSON.
 */
fun quotaPost(body: String): JSONObject? = try {
    val connection = URL(QUOTA_URL).openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.connectTimeout = 15000
    connection.readTimeout = 20000
    connection.doOutput = true
    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
    try {
        connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        val stream = if (connection.responseCode in 200..299) connection.inputStream else connection.errorStream
        JSONObject(stream?.bufferedReader()?.use { it.readText() }.orEmpty())
    } finally {
        connection.disconnect()
    }
} catch (e: Exception) {
    null
}

/** Yearly fee of one PDF tool, in taka. */
fun toolFee(context: Context): Double = PdfToolPass.FEE.toDouble()

/** Last wallet balance the server reported to this phone (prefs `download_quota.wallet`); 0 when none. */
fun walletBalance(context: Context): Double =
    context.getSharedPreferences("download_quota", Context.MODE_PRIVATE).getFloat("wallet", 0f).toDouble()

/**
 * Unlocks [tool] for a year, paid from the wallet. Always gives an object: a failed request
 * reads as `ok=false` with a message.
 */
fun walletUnlockTool(email: String, token: String, tool: String): JSONObject {
    val body = listOf("action" to "walletUnlockTool", "email" to email, "sessionToken" to token, "tool" to tool)
        .joinToString("&") { (k, v) -> "$k=${java.net.URLEncoder.encode(v, "UTF-8")}" }
    return quotaPost(body) ?: JSONObject().put("ok", false).put("message", "সার্ভারে পৌঁছানো যায়নি।")
}
