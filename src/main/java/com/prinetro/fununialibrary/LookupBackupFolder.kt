/*
 * Gets the backup folder id for an access token through DriveMediaSync.
 */
package com.prinetro.fununialibrary

internal suspend fun findDriveFolder(access: String): String? =
    DriveMediaSync.ensureBackupFolderId(access)
