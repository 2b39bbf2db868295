package com.prinetro.fununialibrary

import android.content.Context

/**
 * Delegates to the email-based overload, passing the shown account's email.
 */
internal suspend fun restoreDownloadAccount(context: Context, shown: GmailAccount.User): Int =
    // Restores the download account state for the signed-in account.
    restoreDownloadAccount(context, shown.email, true)
