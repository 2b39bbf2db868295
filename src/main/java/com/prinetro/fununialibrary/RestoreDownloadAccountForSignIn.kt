package com.prinetro.fununialibrary

import android.content.Context

/**
 * Restores the download account after Google sign-in.
 */
internal suspend fun restoreDownloadAccountForSignIn(
    context: Context,
    shown: GmailAccount.User,
): Int = restoreDownloadAccount(context, shown.email, true)
