package com.prinetro.fununialibrary

import android.accounts.Account
import android.app.Activity
import android.app.PendingIntent

/**
 * Получаем access-token для привязки выбранной Google-учётки.
 * Возвращает `Pair(token, consentIntent)`.
 */
suspend fun authorizeAccount(
    activity: Activity,
    webClientId: String,
    forceConsent: Boolean,
    account: Account,
): Pair<String, PendingIntent?> =
    GoogleDriveApi.authorize(activity, webClientId, forceConsent, account)
