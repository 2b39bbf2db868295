package com.prinetro.fununialibrary

import android.content.Context

/**
 * The shown account's email selects which phone backup is restored.
 */
private suspend fun restorePhoneBackup(context: Context, shown: GmailAccount.User): Boolean =
    // Restores the backup saved on the phone for this account, if needed.
    PhoneBackup.restoreIfNeeded(context, shown.email, true)
