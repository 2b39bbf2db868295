package com.prinetro.fununialibrary

import android.content.Context

/**
 * Publishes the signed-in Google account together with this device's id.
 */
internal suspend fun GmailAccount.Signed.publishDetailedForSignIn(
    context: Context,
): GmailAccount.PublishResult = GmailAccount.publishDetailed(
    idToken,
    AccountSession.deviceId(context),
)
