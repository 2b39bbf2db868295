package com.prinetro.fununialibrary

import android.accounts.Account
import android.app.Activity
import android.app.PendingIntent

/**
 * Gets an access token for linking the chosen Google account.
 * Returns `Pair(token, consentIntent)`.
 */
suspend fun authorizeAccount(
    activity: Activity,
    webClientId: String,
    forceConsent: Boolean,
    account: Account,
): Pair<String, PendingIntent?> =
    GoogleDriveApi.authorize(activity, webClientId, forceConsent, account)
