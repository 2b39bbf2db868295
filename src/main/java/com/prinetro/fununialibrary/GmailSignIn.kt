/*
 * Signs in with GmailAccount, passes the result to publishSigned on the IO dispatcher, and stores
 * the saved user, or the signed user if none was saved, as profile, roles and labels, mirrored
 * into LibraryAccess. Viewer and session are stored only when a saved user came back. The Compose
 * states are then set so the screen sees a finished login at step 5, with a notice if saving
 * failed.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.credentials.exceptions.GetCredentialCancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun gmailSignIn(
    context: Context,
    clientId: String,
    loggingIn: MutableState<Boolean>,
    loginReady: MutableState<Boolean>,
    step: MutableIntState,
    notice: MutableState<String>
) {
    try {
        val signed = GmailAccount.signIn(context, clientId)
        val published = withContext(Dispatchers.IO) { publishSigned(signed, context) }
        val saved = published.user
        // Falling back to signed.user keeps the sign-in going when publishing returned no user.
        val shown = saved ?: signed.user
        val profiles = ProfileManager(context)
        profiles.saveProfile(shown.email, shown.name, shown.photo)
        if (saved != null) profiles.saveViewer(saved.viewer)
        // runCatching keeps a failed local save from aborting the sign-in.
        runCatching { withContext(Dispatchers.IO) { saveUserLocally(context, shown) } }
        profiles.saveProfile(shown.email, shown.name, shown.photo)
        profiles.saveRoles(shown.roles.toSet())
        profiles.saveRoleLabels(shown.roleLabels)
        LibraryAccess.roles = shown.roles.toSet()
        LibraryAccess.roleLabels = shown.roleLabels
        if (saved != null) profiles.saveViewer(saved.viewer)
        if (saved != null) AccountSession.save(context, saved.session)
        runCatching { withContext(Dispatchers.IO) { syncAccountData(context, shown) } }
        loggingIn.value = false
        loginReady.value = true
        step.intValue = 5
        if (saved == null) {
            // The error detail is capped at 60 characters, and a blank detail adds nothing to the
            // message.
            val detail = published.error.trim().take(60)
            notice.value = context.getString(R.string.gmail_save_failed) +
                if (detail.isBlank()) "" else " $detail"
        }
    } catch (_: GetCredentialCancellationException) {
        // A cancelled credential prompt only clears the loading flag and shows no notice.
        loggingIn.value = false
    } catch (error: Exception) {
        loggingIn.value = false
        // A null message becomes empty, so only the resource string is shown.
        val detail = error.message?.trim().orEmpty().take(60)
        notice.value = context.getString(R.string.gmail_failed) +
            if (detail.isBlank()) "" else " $detail"
    }
}
