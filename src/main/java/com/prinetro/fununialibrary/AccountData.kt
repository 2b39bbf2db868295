package com.prinetro.fununialibrary

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/** The signed-in account's local copy: the email other parts (push, backup) read from user_profile. */
internal fun saveUserLocally(context: Context, user: GmailAccount.User) {
    context.getSharedPreferences("user_profile", Context.MODE_PRIVATE).edit()
        .putString("email", user.email.trim().lowercase())
        .commit()
}

/** Sign-in side jobs: the account's download/wallet state from the server. */
internal suspend fun syncAccountData(context: Context, user: GmailAccount.User) {
    restoreDownloadAccountForSignIn(context, user)
}

/**
 * Loads the account's download state (free books used, paid books, downloads left, own-book
 * attachments, translation spend, wallet) from the server into prefs `download_quota` and `wallet`.
 * Returns the downloads left, or -1 when the server could not be asked. [force] reloads even when
 * this account's state is already on the phone.
 */
suspend fun restoreDownloadAccount(context: Context, email: String, force: Boolean = false): Int {
    val mail = email.trim().lowercase()
    if (!mail.contains("@")) return -1
    val quota = context.getSharedPreferences("download_quota", Context.MODE_PRIVATE)
    if (!force && quota.getString("synced_email", "") == mail) return quota.getInt("download_remaining", 0)
    val json = accountPost(
        "action" to "loadDownloadAccount",
        "email" to mail,
        "sessionToken" to AccountSession.token(context)
    ) ?: return -1
    if (json.optBoolean("moved")) {
        AccountSession.moved.value = true
        clearLoadedMoney(context)
        return -1
    }
    if (!json.optBoolean("ok")) return -1
    quota.edit()
        .putString("synced_email", mail)
        .putInt("free_used", json.optInt("freeUsed"))
        .putInt("paid_books", json.optInt("paidBooks"))
        .putInt("download_remaining", json.optInt("downloadRemaining"))
        .putInt("own_attach_count", json.optInt("ownAttachCount"))
        .putBoolean("own_attach_paid", json.optBoolean("ownAttachPaid"))
        .putFloat("translate_spend", json.optDouble("translateSpend", 0.0).toFloat())
        .commit()
    context.getSharedPreferences("wallet", Context.MODE_PRIVATE).edit()
        .putFloat("balance", json.optDouble("moneyBalance", 0.0).toFloat())
        .commit()
    return json.optInt("downloadRemaining")
}

/** A displaced phone forgets the money and download state it had loaded for the account. */
fun clearLoadedMoney(context: Context) {
    context.getSharedPreferences("download_quota", Context.MODE_PRIVATE).edit().clear().commit()
    context.getSharedPreferences("wallet", Context.MODE_PRIVATE).edit().clear().commit()
}

private fun accountPost(vararg fields: Pair<String, String>): JSONObject? {
    val connection = (URL("https://library.example/student_api/api.php").openConnection() as HttpURLConnection).apply {
        requestMethod = "POST"
        connectTimeout = 15000
        readTimeout = 20000
        doOutput = true
        setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
    }
    return try {
        val body = fields.joinToString("&") { (k, v) -> "$k=${URLEncoder.encode(v, "UTF-8")}" }
        connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        if (connection.responseCode !in 200..299) return null
        JSONObject(connection.inputStream.use { it.readBytes() }.toString(Charsets.UTF_8))
    } catch (e: Exception) {
        null
    } finally {
        connection.disconnect()
    }
}

/** A role's shown label: the catalogue's label, else the known Bengali names, else the key. */
fun accessRoleLabel(context: Context, role: String): String =
    if (role.trim().lowercase() == "admin" && LibraryAccess.roleLabels["admin"].isNullOrBlank()) {
        context.getString(R.string.profile_role_admin)
    } else {
        accessRoleLabelBn(role)
    }

/** The number in Bengali digits. */
fun toBengali(number: Int): String =
    number.toString().map { if (it in '0'..'9') "০১২৩৪৫৬৭৮৯"[it - '0'] else it }.joinToString("")
