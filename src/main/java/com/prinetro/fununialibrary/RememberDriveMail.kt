/*
 * Resolves the account email, preferring the API result over the trimmed fallback, then records
 * sign-in and reloads phone vault files.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun rememberDriveMail(
    context: Context,
    access: String,
    fallback: String,
    driveMail: MutableState<String>,
    phoneSaves: MutableState<List<PhoneVaultFile>>
) {
    val apiEmail = withContext(Dispatchers.IO) {
        GoogleDriveApi.fetchAccountEmail(access)
    }
    val realMail = apiEmail.orEmpty().ifBlank { fallback.trim() }
    // A value without "@", including an empty one, leaves driveMail and phoneSaves untouched.
    if (realMail.contains("@")) {
        GoogleDriveApi.markSignedIn(context, realMail)
        driveMail.value = realMail
        // driveMail is set first, because loadPhoneFiles receives it.
        loadPhoneFiles(context, driveMail, phoneSaves)
    }
}
