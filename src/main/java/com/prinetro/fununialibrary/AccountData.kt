package com.prinetro.fununialibrary

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The signed-in account's local copy: the email other parts (push, backup) read from user_profile. */
internal fun saveUserLocally(context: Context, user: GmailAccount.User) {
    context.getSharedPreferences("user_profile", Context.MODE_PRIVATE).edit()
        .putString("email", user.email.trim().lowercase())
        .commit()
}

/** Sign-in side jobs: the account's phone backup, its download/wallet state, then its reader tool pass from the server. */
internal suspend fun syncAccountData(context: Context, user: GmailAccount.User) {
    restoreIfNeededForSignIn(context, user)
    restoreDownloadAccountForSignIn(context, user)
    refreshPdfToolCacheForSignIn(context)
}

/**
 * Loads the signed-in account's download quota and wallet from the server (see DownloadQuota.kt).
 * Returns the downloads left, or -1 when the server could not be asked. [force] reloads even when
 * this account's quota is already on the phone.
 */
suspend fun restoreDownloadAccount(context: Context, email: String, force: Boolean = false): Int {
    if (!email.contains("@")) return -1
    val quota = context.getSharedPreferences("download_quota", Context.MODE_PRIVATE)
    if (!force && downloadQuotaSynced(context)) return quota.getInt("remaining", 0)
    val ok = withContext(Dispatchers.IO) { syncDownloadQuota(context) }
    return if (ok) quota.getInt("remaining", 0) else -1
}

/** A displaced phone forgets the money and download quota it had loaded for the account. */
fun clearLoadedMoney(context: Context) {
    context.getSharedPreferences("download_quota", Context.MODE_PRIVATE).edit().clear().commit()
    context.getSharedPreferences("wallet", Context.MODE_PRIVATE).edit().clear().commit()
}

/** A role's shown label: the catalogue's label, else the known Bengali names, else the key. */
fun accessRoleLabel(context: Context, role: String): String =
    if (role.trim().lowercase() == "admin" && LibraryAccess.roleLabels["admin"].isNullOrBlank()) {
        context.getString(R.string.profile_role_admin)
    } else {
        accessRoleLabelBn(role)
    }
