package com.prinetro.fununialibrary

import android.content.Context

/**
 * Phone restore run after Google sign-in.
 */
internal suspend fun restoreIfNeededForSignIn(
    context: Context,
    shown: GmailAccount.User,
): Boolean = PhoneBackup.restoreIfNeeded(context, shown.email, true)
