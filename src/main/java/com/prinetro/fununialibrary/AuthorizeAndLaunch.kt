/*
 * Runs Drive authorization off the main thread and routes the outcome into shared Compose state. A
 * pending consent intent goes to the launcher. A token is stored and passed on to
 * rememberDriveMail. A missing token or a thrown exception clears the busy flag and sets a note
 * for the user.
 */
package com.prinetro.fununialibrary

import android.accounts.Account
import android.app.Activity
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun authorizeAndLaunch(
    authLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    context: Context,
    activity: Activity,
    webClientId: String,
    force: Boolean,
    chosen: Account?,
    tokenState: MutableState<String?>,
    pendingMailState: MutableState<String?>,
    scope: CoroutineScope,
    driveMailState: MutableState<String>,
    phoneSavesState: MutableState<List<PhoneVaultFile>>,
    busyState: MutableState<Boolean>,
    noteState: MutableState<String>,
) {
    try {
        // The `when` below picks one branch, and a pending intent wins even if a token also came
        // back.
        val (tok, pending) = withContext(Dispatchers.IO) {
            authorizeInIo(activity, webClientId, force, chosen)
        }
        when {
            // A pending intent means the user still has to grant consent.
            pending != null -> authLauncher.launch(
                IntentSenderRequest.Builder(pending.intentSender).build(),
            )
            !tok.isNullOrBlank() -> {
                tokenState.value = tok
                rememberDriveMail(
                    context,
                    tok,
                    pendingMailState.value.orEmpty(),
                    driveMailState,
                    phoneSavesState,
                )
                // Busy is cleared only after rememberDriveMail returns; the consent branch leaves
                // busyState untouched.
                busyState.value = false
            }
            else -> {
                busyState.value = false
                noteState.value = "ড্রাইভের অনুমতি হয়নি।"
            }
        }
    } catch (e: Exception) {
        busyState.value = false
        // Exceptions from authorization or rememberDriveMail land here, so busy is cleared and the
        // error is described.
        noteState.value = GoogleDriveApi.authErrorMessage(context, e)
    }
}
