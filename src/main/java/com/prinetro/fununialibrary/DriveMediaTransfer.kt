/*
 * Runs a Drive media backup or restore on the IO dispatcher, turns the typed result into a
 * localized message, and routes it to either the error or the message state. The audio, video and
 * image flags, the date range and the selected backup are read once as the transfer starts.
 * Afterwards the backup list may be reloaded through refreshBackups with the shared scope and list
 * states. The busy flag is cleared last, after every other state write.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runDriveMediaTransfer(
    context: Context, mode: DriveMediaMode, driveToken: String,
    audio: MutableState<Boolean>, video: MutableState<Boolean>, image: MutableState<Boolean>,
    fromMillis: MutableState<Long>, toMillis: MutableState<Long>,
    selectedBackup: MutableState<String?>, error: MutableState<String?>, message: MutableState<String?>,
    scope: CoroutineScope, listLoading: MutableState<Boolean>, backups: MutableState<List<DriveMediaSync.BackupInfo>>,
    busy: MutableState<Boolean>,
) {
    // The transfer and string lookups run off the main thread, and the state writes below happen
    // after withContext returns, back on the caller's dispatcher.
    val msg = withContext(Dispatchers.IO) {
        when (mode) {
            // Backup is limited to the fromMillis to toMillis range; an Ok result fills the
            // message with its kinds, the size from MediaVault.formatSize and the file name.
            DriveMediaMode.Backup -> when (val r = DriveMediaSync.backup(
                context, driveToken, audio.value, video.value, image.value, fromMillis.value, toMillis.value)) {
                is DriveMediaSync.BackupResult.Ok -> context.getString(
                    R.string.drive_media_backup_ok, r.kinds, MediaVault.formatSize(r.bytes), r.fileName)
                DriveMediaSync.BackupResult.EmptyInRange -> context.getString(R.string.drive_media_empty_range)
                DriveMediaSync.BackupResult.NeedAppLogin -> context.getString(R.string.phonesync_need_login)
                DriveMediaSync.BackupResult.NeedDriveAuth -> context.getString(R.string.drive_media_need_drive)
                DriveMediaSync.BackupResult.NoneSelected -> context.getString(R.string.dbupdate_pick_kind)
                DriveMediaSync.BackupResult.Failed -> context.getString(R.string.drive_media_backup_failed)
            }
            // Restore ignores the date range and passes the selected backup name instead, which
            // may be null.
            DriveMediaMode.Restore -> when (val r = DriveMediaSync.restore(
                context, driveToken, audio.value, video.value, image.value, selectedBackup.value)) {
                is DriveMediaSync.RestoreResult.Ok -> context.getString(
                    R.string.drive_media_restore_ok, r.kinds, MediaVault.formatSize(r.bytes), r.fileName)
                DriveMediaSync.RestoreResult.NoBackup -> context.getString(R.string.drive_media_no_backup)
                DriveMediaSync.RestoreResult.NeedAppLogin -> context.getString(R.string.phonesync_need_login)
                DriveMediaSync.RestoreResult.NeedDriveAuth -> context.getString(R.string.drive_media_need_drive)
                DriveMediaSync.RestoreResult.NoneSelected -> context.getString(R.string.dbupdate_pick_kind)
                DriveMediaSync.RestoreResult.Failed -> context.getString(R.string.drive_media_restore_failed)
            }
        }
    }
    // Any of these messages means the transfer did not succeed.
    val isError = msg == context.getString(R.string.drive_media_backup_failed) ||
        msg == context.getString(R.string.drive_media_restore_failed) ||
        msg == context.getString(R.string.phonesync_need_login) ||
        msg == context.getString(R.string.drive_media_need_drive) ||
        msg == context.getString(R.string.dbupdate_pick_kind) ||
        msg == context.getString(R.string.drive_media_no_backup) ||
        msg == context.getString(R.string.drive_media_empty_range)
    // Exactly one of error and message is set per run; the other keeps its previous value.
    if (isError) { error.value = msg } else { message.value = msg }
    // The list is reloaded after any successful run and after every backup attempt, even a failed
    // one; a failed restore leaves the list as it was.
    if (!isError || mode == DriveMediaMode.Backup) refreshBackups(scope, listLoading, backups, selectedBackup, driveToken)
    // Cleared only on normal return, after refreshBackups has been called.
    busy.value = false
}
