/*
 * Fetches the signed-in account's email from the Drive "about" endpoint with a bearer token, and
 * returns null on a non-2xx status, a thrown error or a missing user object.
 */
package com.prinetro.fununialibrary

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/** Drive meta (email). */
internal suspend fun fetchAccountEmail(token: String): String? {
    val url = URL("https://www.googleapis.com/drive/v3/about?fields=user(emailAddress,displayName)")
    val conn = (url.openConnection() as HttpURLConnection).apply {
        requestMethod = "GET"
        connectTimeout = 15000
        readTimeout = 15000
        setRequestProperty("Authorization", "Bearer $token")
    }
    return try {
        if (conn.responseCode !in 200..299) return null
        val obj = JSONObject(conn.inputStream.use { String(it.readBytes(), Charsets.UTF_8) })
        val u = obj.optJSONObject("user") ?: return null
        // A blank or malformed address such as "bob" fails the "@" check, so the result is null
        // rather than an empty string.
        u.optString("emailAddress").trim().takeIf { it.contains("@") }
    } catch (e: Exception) {
        Log.w("GoogleDrive", "fetchAccountEmail: ${e.message}")
        null
    } finally {
        conn.disconnect()
    }
}
