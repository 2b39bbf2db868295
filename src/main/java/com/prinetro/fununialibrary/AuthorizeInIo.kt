/*
 * Wraps GoogleDriveApi.authorize as a suspend helper returning a nullable token and a nullable
 * consent intent.
 */
package com.prinetro.fununialibrary

import android.accounts.Account
import android.app.Activity
import android.app.PendingIntent

internal suspend fun authorizeInIo(
    activity: Activity,
    webClientId: String,
    force: Boolean,
    chosen: Account?,
): Pair<String?, PendingIntent?> = GoogleDriveApi.authorize(activity, webClientId, force, chosen)
