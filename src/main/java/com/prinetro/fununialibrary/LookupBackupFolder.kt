package com.prinetro.fununialibrary

/**
 * Nothing is caught here, so lookup failures reach the caller.
 */
private suspend fun lookupBackupFolder(access: String): String =
    DriveMediaSync.ensureBackupFolderId(access)
