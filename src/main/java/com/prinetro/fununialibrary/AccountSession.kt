/*
 * Limits an account to one device by posting its email, stored session token and device id to a
 * server endpoint. The token lives in the "user_profile" preferences. check returns Active when no
 * email profile exists or the server confirms the session, saving any fresh token it sends. It
 * returns Offline when there is no network, the request fails or the reply lacks ok. It returns
 * Displaced when the server says the session is not active; this calls clearLoadedMoney and sets
 * the observable moved flag, whose accompanying text is MESSAGE.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject

object AccountSession {
    /**
     * Offline also covers failed requests and replies without ok, not only missing connectivity.
     */
    enum class Check { Active, Displaced, Offline }

    /**
     * Set true on Displaced and reset to false on an active reply; early returns and Offline leave
     * it as it was.
     */
    val moved = MutableStateFlow(false)

    const val MESSAGE = "এই অ্যাকাউন্ট অন্য ফোনে চালু হয়েছে"

    fun deviceId(context: Context): String {
        val raw = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        // A blank ANDROID_ID falls back to "phone", and the result is capped at 80 characters.
        return raw.ifBlank { "phone" }.take(80)
    }

    fun token(context: Context): String {
        return context.getSharedPreferences("user_profile", Context.MODE_PRIVATE)
            .getString("session_token", "") ?: ""
    }

    fun save(context: Context, token: String) {
        // A blank token is ignored, so a reply without a token never erases the stored one; commit
        // writes synchronously.
        if (token.isBlank()) return
        context.getSharedPreferences("user_profile", Context.MODE_PRIVATE)
            .edit().putString("session_token", token).commit()
    }

    fun check(context: Context): Check {
        val email = ProfileManager(context).getProfile().first.orEmpty().trim().lowercase()
        val storedToken = token(context)
        // A profile without "@" (for example, no email saved) is treated as Active and makes no
        // network call.
        if (!email.contains("@")) return Check.Active
        if (!online(context)) return Check.Offline
        val response = post(email, storedToken, deviceId(context)) ?: return Check.Offline
        // A reply without ok is treated as Offline, never as Displaced.
        if (!response.optBoolean("ok")) return Check.Offline

        // The profile or token changed while the request ran; the reply no longer applies.
        val currentEmail = ProfileManager(context).getProfile().first.orEmpty().trim().lowercase()
        val currentToken = token(context)
        if (currentEmail != email || currentToken != storedToken) return Check.Active

        return if (response.optBoolean("active")) {
            val fresh = response.optString("token")
            // A blank fresh token keeps the current one.
            if (fresh.isNotBlank()) save(context, fresh)
            moved.value = false
            Check.Active
        } else {
            clearLoadedMoney(context)
            moved.value = true
            Check.Displaced
        }
    }

    private fun online(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val network = manager.activeNetwork ?: return false
        val caps = manager.getNetworkCapabilities(network) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    private fun post(email: String, token: String, deviceId: String): JSONObject? {
        val connection = (URL("https://shop.example/student_api/api.php").openConnection() as HttpURLConnection)
        connection.requestMethod = "POST"
        // check does blocking network I/O, waiting up to 12 s to connect and 15 s per read, so it
        // must run off the main thread.
        connection.connectTimeout = 12000
        connection.readTimeout = 15000
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
        return try {
            // Form-encoded body in which each value is URL-encoded, so "@" in the email is sent as
            // %40.
            val body = "action=checkGmailSession" +
                "&email=${URLEncoder.encode(email, "UTF-8")}" +
                "&token=${URLEncoder.encode(token, "UTF-8")}" +
                "&deviceId=${URLEncoder.encode(deviceId, "UTF-8")}"
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            // A non-2xx status gives null, which check reports as Offline.
            if (code !in 200..299) return null
            JSONObject(connection.inputStream.use { it.readBytes() }.toString(Charsets.UTF_8))
        } catch (e: Exception) {
            null
        } finally {
            // Runs on every path, including the early return for a bad status.
            connection.disconnect()
        }
    }
}
