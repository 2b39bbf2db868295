/*
 * Suspends while a Drive backup is deleted on the IO dispatcher, then updates caller-owned
 * message, error and busy states, and on success triggers a list refresh with the same token.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Deletes the given Drive backup, reports the outcome and refreshes the backup list on success.
internal suspend fun DeleteAction(
        ctx: Context,
        token: String,
        target: DriveMediaSync.BackupInfo,
        messageState: MutableState<String?>,
        errorState: MutableState<String?>,
        scope: CoroutineScope,
        listBusyState: MutableState<Boolean>,
        backupsState: MutableState<List<DriveMediaSync.BackupInfo>>,
        selectedBackupIdState: MutableState<String?>,
        busyState: MutableState<Boolean>
) {
    val ok = withContext(Dispatchers.IO) { DriveMediaSync.deleteBackup(token, target.id) }
    if (ok) {
        messageState.value = ctx.getString(R.string.drive_media_delete_ok)
        // Clears any earlier error so only the success message remains.
        errorState.value = null
        refreshBackups(
                scope,
                listBusyState,
                backupsState,
                selectedBackupIdState,
                token
        )
    } else {
        // The message state is left as it was on failure.
        errorState.value = ctx.getString(R.string.drive_media_delete_failed)
    }
    // Reset after both outcomes, once deleteBackup has returned.
    busyState.value = false
}
