/*
 * Signs a user in with a Google ID token through Android's Credential Manager, then talks to one
 * form-encoded HTTP endpoint to register that login and look up viewer type, roles, role labels
 * and per-book access keys. The idToken inside the Signed value from signIn is what
 * publishDetailed and deleteAccount send to the server. Each network method opens its own
 * HttpURLConnection and blocks the calling thread until the call finishes. Those methods turn
 * failures into null, false or an error message instead of throwing. Roles, role labels and book
 * rows are all filtered through accessKeyOk before anyone sees them.
 */
package com.prinetro.fununialibrary

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.Credential
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialOption
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/** গুগল (জিমেইল) দিয়ে লগইন ও সার্ভার থেকে ইউজার, viewer ও বইয়ের অ্যাক্সেস তথ্য আনা। */
object GmailAccount {
    /**
     * read fills only name, email and photo, so the "public" viewer, empty roles and blank session
     * stay in place until publishDetailed builds a User from the server reply.
     */
    data class User(
        val name: String,
        val email: String,
        val photo: String,
        val viewer: String = "public",
        val roles: List<String> = emptyList(),
        val roleLabels: Map<String, String> = emptyMap(),
        val session: String = ""
    )
    /**
     * Pairs the Google-side user with the raw ID token string returned by the credential.
     */
    data class Signed(val user: User, val idToken: String)

    /** Credential Manager: প্রথমে Google ID অপশন, ব্যর্থ হলে Sign in with Google অপশন — ডিভাইসের গুগল অ্যাকাউন্টগুলোর পিকার।
     *  ব্যবহারকারী বাতিল করলে GetCredentialCancellationException ছুড়ে দেয়। */
    suspend fun signIn(context: Context, clientId: String): Signed {
        /**
         * Throws IllegalArgumentException before any picker appears if the client id is empty or
         * only whitespace.
         */
        require(clientId.isNotBlank()) { "google_web_client_id খালি" }
        /**
         * The credential picker is shown from an Activity when one can be found; otherwise the
         * given context is used as is.
         */
        val activity = findActivity(context)
        val manager = CredentialManager.create(activity)

        /**
         * Keeps the first attempt's error so its message can stand in if the second attempt fails
         * with a blank message.
         */
        var authorizedFailure: Exception? = null
        try {
            // First attempt lists every Google account on the device (filtering is off), and
            // auto-select is off, so the user always picks an account.
            return read(manager.getCredential(activity, request(GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setServerClientId(clientId)
                .setAutoSelectEnabled(false)
                .build())).credential)
        } catch (e: GetCredentialCancellationException) {
            // Rethrown so that a dismissed picker ends sign-in instead of opening the second
            // picker.
            throw e
        } catch (e: Exception) {
            // Any other failure moves on to the Sign in with Google option, including the
            // error("google") that read throws for a non-Google credential.
            authorizedFailure = e
        }

        try {
            return read(manager.getCredential(activity, request(GetSignInWithGoogleOption.Builder(clientId).build())).credential)
        } catch (e: GetCredentialCancellationException) {
            throw e
        } catch (e: Exception) {
            // Message order is the second error's trimmed text, then the first's, then a fixed
            // key. For example, if the second message is null and the first is "x", the thrown
            // message is "x".
            val message = (e.message?.trim().orEmpty()).ifBlank { authorizedFailure?.message?.trim().orEmpty() }.ifBlank { "google_sign_in_failed" }
            throw IllegalStateException(message)
        }
    }

    /**
     * Follows baseContext through the chain of wrappers. An Activity is itself a ContextWrapper,
     * so the check inside the loop catches it. An application context yields the original context.
     */
    private fun findActivity(context: Context): Context {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return context
    }

    private fun request(option: CredentialOption) = GetCredentialRequest.Builder()
        .addCredentialOption(option)
        .build()

    /**
     * Accepts only a custom credential of the Google ID token type. Anything else throws
     * IllegalStateException, which signIn catches.
     */
    private fun read(credential: Credential): Signed {
        if (credential !is CustomCredential ||
            credential.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        ) error("google")
        val token = GoogleIdTokenCredential.createFrom(credential.data)
        // The token's id is taken as the email address.
        val email = token.id.trim()
        val name = token.displayName?.trim().orEmpty().ifBlank { email.substringBefore("@") }
        return Signed(User(name = name, email = email, photo = token.profilePictureUri?.toString().orEmpty()), token.idToken)
    }

    /**
     * A null user means failure, and error then holds a user-facing message. On success the error
     * stays empty.
     */
    data class PublishResult(val user: User?, val error: String = "")

    /** লগইনের টোকেন সার্ভারে পাঠিয়ে viewer, রোল ও রোল-লেবেলসহ ইউজার ফেরত আনে; ব্যর্থ হলে null। */
    fun publish(idToken: String, deviceId: String): User? = publishDetailed(idToken, deviceId).user

    /**
     * Posts action=saveGmailUser with the token and device id URL-encoded, so characters such as
     * '&' or '=' cannot break the form body.
     */
    fun publishDetailed(idToken: String, deviceId: String): PublishResult {
        val connection = (URL("https://library.example/student_api/api.php").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 15000
            readTimeout = 20000
            doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
        }
        return try {
            OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use {
                it.write("action=saveGmailUser&idToken=${URLEncoder.encode(idToken, "UTF-8")}&deviceId=${URLEncoder.encode(deviceId, "UTF-8")}")
            }
            val code = connection.responseCode
            // For non-2xx codes the error stream is read instead; it can be null, which the
            // null-aware call and orEmpty absorb.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
            // Any non-2xx code fails with the status number in the message, whatever the body
            // says.
            if (code !in 200..299) return PublishResult(null, "সার্ভার ত্রুটি ($code)")
            val json = runCatching { JSONObject(text) }.getOrElse {
                return PublishResult(null, "সার্ভার উত্তর পড়া যায়নি")
            }
            // A missing "ok" counts as true, so this fails only when ok is false and no user
            // object came back. ok=false with a user object still goes on to parse the user.
            if (!json.optBoolean("ok", true) && !json.has("user")) return PublishResult(null, json.optString("error").trim().ifBlank { "সার্ভারে লগইন সেভ হয়নি" })
            val userJson = json.optJSONObject("user") ?: return PublishResult(null, json.optString("error").ifBlank { "সার্ভারে ইউজার নেই" })
            val user = User(
                name = userJson.optString("name"),
                email = userJson.optString("email"),
                photo = userJson.optString("photo"),
                viewer = if (userJson.optString("viewer") == "student") "student" else "public",
                roles = readRoles(userJson.optJSONArray("roles")),
                roleLabels = readRoleLabels(userJson.optJSONObject("roleLabels")),
                session = userJson.optString("session")
            )
            // A blank email rejects the whole user, even if the other fields are filled.
            if (user.email.isBlank()) PublishResult(null, "ইমেইল পাওয়া যায়নি") else PublishResult(user)
        } catch (e: Exception) {
            // The exception message is cut to 80 characters; a null or blank message becomes the
            // network-problem text.
            PublishResult(null, e.message?.take(80).orEmpty().ifBlank { "নেটওয়ার্ক সমস্যা" })
        } finally {
            // Runs on every early return inside the try block as well.
            connection.disconnect()
        }
    }

    /** ইমেইল দিয়ে সার্ভার থেকে viewer (student/public) আনা।
     *  নেটওয়ার্ক/সার্ভার সমস্যা বা অজানা viewer হলে null। */
    fun refreshViewer(email: String): String? {
        val connection = (URL("https://library.example/student_api/api.php").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 15000
            readTimeout = 20000
            doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
        }
        return try {
            OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use {
                it.write("action=gmailViewer&email=${URLEncoder.encode(email, "UTF-8")}")
            }
            // The body is read only on 2xx. A body that is not JSON throws here and ends up as
            // null.
            if (connection.responseCode !in 200..299) return null
            val text = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            val viewer = JSONObject(text).optString("viewer")
            // An unknown or missing viewer gives null rather than "public", unlike
            // publishDetailed.
            if (viewer == "student" || viewer == "public") viewer else null
        } catch (e: Exception) {
            null
        } finally {
            connection.disconnect()
        }
    }

    data class Access(val viewer: String, val roles: List<String>, val roleLabels: Map<String, String>)

    /** ইমেইলের viewer, roles ও রোল-লেবেল — নেটওয়ার্ক/সার্ভার ব্যর্থ হলে বা viewer অজানা হলে null। */
    fun refreshAccess(email: String): Access? {
        /**
         * Sends the same gmailViewer action as refreshViewer but also reads roles and role labels
         * from the reply.
         */
        val connection = (URL("https://library.example/student_api/api.php").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 15000
            readTimeout = 20000
            doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
        }
        return try {
            OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use {
                it.write("action=gmailViewer&email=${URLEncoder.encode(email, "UTF-8")}")
            }
            if (connection.responseCode !in 200..299) return null
            val text = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            val json = JSONObject(text)
            val viewer = json.optString("viewer")
            // Roles and labels are returned only when the viewer is recognised; otherwise the
            // whole result is null.
            if (viewer == "student" || viewer == "public") {
                Access(viewer, readRoles(json.optJSONArray("roles")), readRoleLabels(json.optJSONObject("roleLabels")))
            } else {
                null
            }
        } catch (e: Exception) {
            null
        } finally {
            connection.disconnect()
        }
    }

    /** Role key → label map; keys are trimmed and lowercased, only valid access keys with non-empty labels are kept. */
    private fun readRoleLabels(obj: JSONObject?): Map<String, String> {
        if (obj == null) return emptyMap()
        val out = LinkedHashMap<String, String>()
        val it = obj.keys()
        while (it.hasNext()) {
            // The raw key is kept for the lookup because the normalised key may not exist in the
            // object.
            val rawKey = it.next()
            val key = rawKey.trim().lowercase()
            val label = obj.optString(rawKey).trim()
            // Normalised duplicates overwrite each other: "Admin" and "admin " both become
            // "admin", and the last one iterated wins.
            if (accessKeyOk(key) && label.isNotEmpty()) out[key] = label
        }
        return out
    }

    /** (bookId, access-key) rows from the server's book access list. null = network/server error. */
    fun bookAccessRows(): List<Pair<Int, String>>? {
        // Plain GET with the action in the query string and no request body.
        val connection = (URL("https://library.example/student_api/api.php?action=bookAccessList")
            .openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 15000
            readTimeout = 20000
        }
        return try {
            if (connection.responseCode !in 200..299) return null
            val text = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            // A reply without a "data" array gives an empty list, which is distinct from the null
            // returned for errors.
            val arr = JSONObject(text).optJSONArray("data") ?: return emptyList()
            val rows = mutableListOf<Pair<Int, String>>()
            for (i in 0 until arr.length()) {
                // Entries that are not objects are skipped.
                val o = arr.optJSONObject(i) ?: continue
                // The access value is checked exactly as returned, without trimming or
                // lowercasing.
                val key = o.optString("access")
                // A missing or non-numeric bookId becomes 0 through optInt's default.
                if (accessKeyOk(key)) rows += o.optInt("bookId") to key
            }
            rows
        } catch (e: Exception) {
            null
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Keeps server order and duplicates; each entry is trimmed and lowercased before the
     * accessKeyOk check.
     */
    private fun readRoles(arr: JSONArray?): List<String> {
        if (arr == null) return emptyList()
        val out = mutableListOf<String>()
        for (i in 0 until arr.length()) {
            val r = arr.optString(i).trim().lowercase()
            if (accessKeyOk(r)) out += r
        }
        return out
    }

    /** সার্ভারে অ্যাকাউন্ট মুছে ফেলার অনুরোধ — সার্ভার ok দিলে true। */
    fun deleteAccount(idToken: String): Boolean {
        val connection = (URL("https://library.example/student_api/api.php").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 15000
            readTimeout = 20000
            doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
        }
        return try {
            OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use {
                it.write("action=deleteGmailAccount&idToken=${URLEncoder.encode(idToken, "UTF-8")}")
            }
            // Only a 2xx reply whose JSON has ok=true yields true, because optBoolean defaults to
            // false.
            if (connection.responseCode !in 200..299) return false
            val text = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            JSONObject(text).optBoolean("ok")
        } catch (e: Exception) {
            false
        } finally {
            connection.disconnect()
        }
    }

    /** Credential Manager-এর credential state পরিষ্কার করে। */
    suspend fun signOut(context: Context) {
        // Clears only the Credential Manager state; no request is sent to the library server.
        // Exceptions from the suspend call reach the caller.
        CredentialManager.create(context).clearCredentialState(ClearCredentialStateRequest())
    }
}
