/*
 * Lists the vault files in the account's Drive folder whose embedded email matches the shown
 * account, and publishes them to driveSaves. Network calls run on the IO dispatcher, and the state
 * updates follow.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun refreshDrive(
    access: String,
    driveMail: MutableState<String>,
    context: Context,
    driveSaves: MutableState<List<DriveRemoteFile>>,
    onDrive: MutableState<Boolean>,
    selected: MutableState<String?>
) {
    // Without a token nothing is fetched, and driveSaves keeps its previous list.
    if (access.isBlank()) return
    // If no folder is found, the function returns and leaves all state unchanged.
    val folderId = withContext(Dispatchers.IO) { findDriveFolder(access) } ?: return
    val currentMail = shownMail(driveMail, context)
    val files = withContext(Dispatchers.IO) {
        // The two listings are concatenated, so distinctBy on id keeps one entry when a file
        // appears in both.
        val allFiles = GoogleDriveApi.listFilesInFolder(access, folderId, "library_data") +
            GoogleDriveApi.listFilesInFolder(access, folderId, "fununia_data")
        allFiles.filter { it.name.endsWith(".vault", true) }
            .distinctBy { it.id }
            .filter { file ->
                GoogleDriveApi.peekVaultEmail(access, file.id)
                    .equals(currentMail, ignoreCase = true)
            }
    }
    driveSaves.value = files
    // Selection moves only when onDrive is true, and becomes null for an empty list.
    if (onDrive.value) selected.value = files.firstOrNull()?.id
}
