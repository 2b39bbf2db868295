/*
 * Sends the signed-in user's profile to a form-encoded HTTP endpoint and reads it back as JSON.
 * load and save both read the e-mail from ProfileManager and stop early if it has no @. Each sends
 * an action name, the e-mail and the AccountSession token through post. post returns null on a
 * non-2xx status or any exception, which load turns into null and save into false.
 */
package com.prinetro.fununialibrary

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Loads and saves the profile on the server via loadGmailProfile /
 * saveGmailProfile, keyed on the signed-in e-mail from ProfileManager.
 * All calls are blocking network calls — run them off the main thread.
 */
object GmailProfileSync {

    private const val API = "https://api.example/student_api/api.php"

    fun load(context: Context): Packet? {
        // A null e-mail becomes empty, fails the @ check below, and no request is made.
        val email = (ProfileManager(context).getProfile().first ?: "").trim()
        if (!email.contains("@")) return null
        val json = post(
            "action" to "loadGmailProfile",
            "email" to email,
            "sessionToken" to AccountSession.token(context)
        ) ?: return null
        // ok is checked before found, so a server-side failure gives null rather than a not-found
        // Packet.
        if (!json.optBoolean("ok")) return null
        if (!json.optBoolean("found")) return Packet(false, "", ProfileManager(context).getDetails())
        return Packet(true, json.optString("name"), detailsOf(json))
    }

    fun save(context: Context, name: String, details: ProfileDetails): Boolean {
        val email = (ProfileManager(context).getProfile().first ?: "").trim()
        if (!email.contains("@")) return false
        val json = post(
            "action" to "saveGmailProfile",
            "email" to email,
            "sessionToken" to AccountSession.token(context),
            "name" to name,
            "gender" to details.gender,
            "religion" to details.religion,
            "shakha" to details.shakha,
            "mazhab" to details.mazhab,
            "dhara" to details.dhara,
            "address" to details.address,
            "mobile" to details.mobile,
            "birth" to details.birth,
            "locationOn" to if (details.locationOn) "1" else "0"
        ) ?: return false
        // Success only when the JSON has ok set to true; a missing key reads as false.
        return json.optBoolean("ok")
    }

    /**
     * Missing keys become empty strings. locationOn accepts either a JSON true or the value 1,
     * which matches the 1/0 string that save sends.
     */
    private fun detailsOf(json: JSONObject) = ProfileDetails(
        gender = json.optString("gender"),
        religion = json.optString("religion"),
        shakha = json.optString("shakha"),
        mazhab = json.optString("mazhab"),
        dhara = json.optString("dhara"),
        address = json.optString("address"),
        mobile = json.optString("mobile"),
        birth = json.optString("birth"),
        locationOn = json.optBoolean("locationOn") || json.optInt("locationOn") == 1
    )

    private fun post(vararg fields: Pair<String, String>): JSONObject? {
        // Each key and value is URL-encoded as UTF-8 and the pairs are joined with &, so name=A B
        // is sent as name=A+B.
        val body = fields.joinToString("&") { (k, v) ->
            URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(v, "UTF-8")
        }
        val conn = (URL(API).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 15_000
            readTimeout = 20_000
            doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
        }
        return try {
            conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            // The body of an error status is never read. A 2xx body is decoded as UTF-8, and a
            // JSON parse failure lands in the catch and returns null.
            if (conn.responseCode !in 200..299) null
            else JSONObject(conn.inputStream.use { it.readBytes() }.toString(Charsets.UTF_8))
        } catch (_: Exception) {
            null
        } finally {
            // Runs on every path, so the connection is released after success, error status or
            // exception.
            conn.disconnect()
        }
    }

    /** Result of loadGmailProfile; when not found, name is empty and details come from the local profile. */
    data class Packet(val found: Boolean, val name: String, val details: ProfileDetails)
}
