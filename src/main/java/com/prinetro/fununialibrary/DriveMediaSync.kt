/*
 * Backs up the app's media vault to Google Drive and restores it from there. A backup seals the
 * selected media kinds through MediaVault, makes sure a Backup folder exists under a root folder,
 * and uploads the sealed bytes under a timestamped name with the vault summary as the file
 * description. Listing reads that folder, keeps .vault files newest first and parses each summary
 * from its description. A restore takes the newest backup or a given one, downloads it and hands
 * the bytes to MediaVault.importSealed. Every call needs a Drive access token, and outcomes are
 * reported through the sealed result classes.
 */
package com.prinetro.fununialibrary

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DriveMediaSync {
    private const val RootFolder = "FununiaLibrary"
    private const val BackupFolder = "Backup"
    private const val MimeVault = "application/octet-stream"
    /**
     * Passed as the name prefix when listing; every name from vaultNamePrefix starts with it, so
     * uploaded backups match.
     */
    private const val ListPrefix = "fununia_"

    data class BackupInfo(
        val id: String,
        val name: String,
        val modifiedTime: String,
        val size: Long,
        val summary: MediaVault.VaultSummary? = null,
    )

    /**
     * The root folder must be resolved first because its id is the parent of the Backup folder;
     * null if either lookup or creation fails.
     */
    suspend fun ensureBackupFolderId(token: String): String? {
        val root = GoogleDriveApi.ensureFolder(token, RootFolder, null) ?: return null
        return GoogleDriveApi.ensureFolder(token, BackupFolder, root)
    }

    suspend fun listBackups(token: String): List<BackupInfo> {
        val folderId = ensureBackupFolderId(token) ?: return emptyList()
        val remotes = GoogleDriveApi.listFilesInFolder(token, folderId, ListPrefix)
        return remotes
            .filter { it.name.endsWith(".vault", ignoreCase = true) }
            .sortedByDescending { it.modifiedTime }
            .map { remote ->
                BackupInfo(
                    id = remote.id,
                    name = remote.name,
                    modifiedTime = remote.modifiedTime,
                    size = remote.size,
                    summary = MediaVault.VaultSummary.fromDescriptionJson(remote.description),
                )
            }
    }

    /**
     * Unlike listBackups, this downloads the whole file and reads the summary from the sealed
     * bytes; it returns null on blank input, a failed download or empty content.
     */
    suspend fun loadBackupSummary(context: Context, token: String, fileId: String): MediaVault.VaultSummary? {
        if (token.isBlank() || fileId.isBlank()) return null
        val bytes = GoogleDriveApi.downloadBytes(token, fileId) ?: return null
        if (bytes.isEmpty()) return null
        return MediaVault.peekSealed(context, bytes)
    }

    suspend fun deleteBackup(token: String, fileId: String): Boolean {
        if (token.isBlank() || fileId.isBlank()) return false
        return GoogleDriveApi.deleteRemoteFile(token, fileId)
    }

    sealed class BackupResult {
        data class Ok(val bytes: Long, val kinds: Int, val fileName: String) : BackupResult()
        data object NeedDriveAuth : BackupResult()
        data object NeedAppLogin : BackupResult()
        data object NoneSelected : BackupResult()
        data object EmptyInRange : BackupResult()
        data object Failed : BackupResult()
    }

    sealed class RestoreResult {
        data class Ok(val bytes: Long, val kinds: Int, val fileName: String) : RestoreResult()
        data object NeedDriveAuth : RestoreResult()
        data object NeedAppLogin : RestoreResult()
        data object NoneSelected : RestoreResult()
        data object NoBackup : RestoreResult()
        data object Failed : RestoreResult()
    }

    /**
     * Matching is by set equality, so order does not matter: {"video","audio"} falls to the else
     * branch and yields "fununia_audio_video", while all three kinds yield "fununia_allmedia".
     */
    fun vaultNamePrefix(selected: Set<String>): String {
        return when (selected) {
            setOf("audio", "video", "image") -> "fununia_allmedia"
            setOf("audio") -> "fununia_audio"
            setOf("video") -> "fununia_video"
            setOf("image") -> "fununia_image"
            else -> "fununia_" + selected.sorted().joinToString("_")
        }
    }

    suspend fun backup(
        context: Context,
        token: String,
        audio: Boolean,
        video: Boolean,
        image: Boolean,
        fromMsInclusive: Long? = null,
        toMsInclusive: Long? = null,
    ): BackupResult {
        if (token.isBlank()) return BackupResult.NeedDriveAuth
        val selected = selectedKinds(audio, video, image)
        if (selected.isEmpty()) return BackupResult.NoneSelected

        val sealed = MediaVault.sealedExport(context, selected, fromMsInclusive, toMsInclusive)
        // Each export outcome other than Ok maps to the matching BackupResult and returns before
        // Drive is touched.
        val ok = when (sealed) {
            is MediaVault.SealedExportResult.Ok -> sealed
            MediaVault.SealedExportResult.NeedLogin -> return BackupResult.NeedAppLogin
            MediaVault.SealedExportResult.NoneSelected -> return BackupResult.NoneSelected
            MediaVault.SealedExportResult.EmptyInRange -> return BackupResult.EmptyInRange
            MediaVault.SealedExportResult.Failed -> return BackupResult.Failed
        }

        val folderId = ensureBackupFolderId(token) ?: return BackupResult.Failed
        // The timestamp uses the device's local time zone, giving names such as
        // prefix_yyyyMMdd_HHmmss.vault.
        val ts = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).apply {
            timeZone = TimeZone.getDefault()
        }.format(Date())
        val prefix = vaultNamePrefix(selected)
        val name = "${prefix}_$ts.vault"

        // The vault summary is stored as the Drive file description so listings can show it without downloading.
        val descriptionJson = MediaVault.peekSealed(context, ok.bytes)?.toDescriptionJson() ?: ""
        val remote = GoogleDriveApi.uploadBytes(token, folderId, name, MimeVault, ok.bytes, descriptionJson)
            ?: return BackupResult.Failed

        // The reported size is that of the sealed vault, and the kind count comes from the export.
        return BackupResult.Ok(ok.bytes.size.toLong(), ok.kinds, remote.name)
    }

    suspend fun restore(
        context: Context,
        token: String,
        audio: Boolean,
        video: Boolean,
        image: Boolean,
        fileId: String? = null,
    ): RestoreResult {
        if (token.isBlank()) return RestoreResult.NeedDriveAuth
        val selected = selectedKinds(audio, video, image)
        if (selected.isEmpty()) return RestoreResult.NoneSelected

        // Restoring requires a logged-in app user, identified by an e-mail stored as student_id.
        val prefs = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE)
        val studentId = prefs.getString("student_id", "")?.trim().orEmpty()
        // Only a non-empty value containing "@" counts as logged in.
        if (studentId.isEmpty() || !studentId.contains("@")) return RestoreResult.NeedAppLogin

        val all = listBackups(token)
        // Without a fileId, the first listed backup is used, which is the newest because
        // listBackups sorts newest first; an id not among the listed .vault files gives NoBackup.
        val target = if (fileId.isNullOrBlank()) {
            all.firstOrNull()
        } else {
            all.firstOrNull { it.id == fileId }
        } ?: return RestoreResult.NoBackup

        val bytes = GoogleDriveApi.downloadBytes(token, target.id) ?: return RestoreResult.Failed

        if (bytes.isEmpty()) return RestoreResult.Failed

        val ok = MediaVault.importSealed(context, bytes, selected)
        return if (ok) {
            // The kind count is the number of requested kinds, not what the vault actually
            // contained.
            RestoreResult.Ok(bytes.size.toLong(), selected.size, target.name)
        } else RestoreResult.Failed
    }

    /**
     * The insertion order is audio, video, image, so the sorted name in vaultNamePrefix does not
     * depend on the order here.
     */
    private fun selectedKinds(audio: Boolean, video: Boolean, image: Boolean): Set<String> {
        val out = LinkedHashSet<String>()
        if (audio) out.add("audio")
        if (video) out.add("video")
        if (image) out.add("image")
        return out
    }
}
