package com.prinetro.fununialibrary

import android.content.Context
import com.prinetro.fununialibrary.data.BookmarkDatabase
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

internal object SharedDataVault {
    private const val MAGIC = "FNVAULT1"

    data class KindMeasure(
        val id: String,
        val title: String,
        val count: Int,
        val books: Int,
        val bytes: Long,
    )

    /**
     * Extends CancellationException so callers can treat a halted save as cancellation rather than
     * failure.
     */
    internal class SaveHalted : CancellationException()

    interface SavePulse {
        fun pulse(
            name: String,
            doneItems: Int,
            totalItems: Int,
            doneBytes: Long,
            totalBytes: Long,
            stage: String,
            stageDone: Long,
            stageTotal: Long,
        )
    }

    private lateinit var pepper: ByteArray

    // Vault layout: magic, one email-length byte, the email, a 4-byte nonce prefix,
    // then chunks of (little-endian length, AES-GCM ciphertext with 16-byte tag).
    private fun openTo(
        sealed: File,
        email: String,
        dest: File,
        onRead: (Long, Long) -> Unit
    ): Boolean {
        if (!sealed.isFile) return false
        // Kept at least 1 so progress callbacks never receive a zero total.
        val total = sealed.length().coerceAtLeast(1L)
        return try {
            BufferedInputStream(FileInputStream(sealed), 8192).use { input ->
                val magic = ByteArray(MAGIC.length)
                if (readExact(input, magic) != MAGIC.length || String(magic, Charsets.US_ASCII) != MAGIC) {
                    throw IllegalStateException("vault")
                }
                val emailLength = input.read()
                if (emailLength < 0) throw IllegalStateException("vault")
                val vaultEmail = ByteArray(emailLength)
                if (readExact(input, vaultEmail) != emailLength ||
                    !String(vaultEmail, Charsets.UTF_8).equals(email, ignoreCase = true)
                ) {
                    throw IllegalStateException("vault")
                }
                val prefix = ByteArray(4)
                if (readExact(input, prefix) != 4) throw IllegalStateException("vault")
                val key = SecretKeySpec(derive(email), "AES")
                dest.parentFile?.mkdirs()
                BufferedOutputStream(FileOutputStream(dest), 8192).use { sink ->
                    var read = emailLength + 13L
                    var counter = 0L
                    val lengthBuf = ByteArray(4)
                    while (true) {
                        val lengthRead = readExact(input, lengthBuf)
                        // A clean end is only zero bytes at a chunk boundary. One to three bytes
                        // means a truncated file.
                        if (lengthRead == 0) break
                        if (lengthRead < 4) throw IllegalStateException("vault")
                        val part = ByteBuffer.wrap(lengthBuf).order(ByteOrder.LITTLE_ENDIAN).int
                        if (part <= 0) throw IllegalStateException("vault")
                        // Each chunk's stored length excludes the 16-byte GCM tag that follows the
                        // ciphertext.
                        val data = ByteArray(part + 16)
                        if (readExact(input, data) != data.size) throw IllegalStateException("vault")
                        val nonce = ByteArray(12)
                        prefix.copyInto(nonce)
                        // Nonce is the 4-byte prefix then an 8-byte little-endian chunk counter
                        // starting at 0, so chunks must be read in the order they were sealed. A
                        // reordered or dropped chunk fails the GCM tag check.
                        ByteBuffer.wrap(nonce, 4, 8).order(ByteOrder.LITTLE_ENDIAN).putLong(counter++)
                        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, nonce))
                        sink.write(cipher.doFinal(data))
                        read += 4L + data.size
                        onRead(read.coerceAtMost(total), total)
                    }
                }
                // A vault with a valid header but no chunks leaves dest empty and counts as
                // failure.
                dest.isFile && dest.length() > 0L
            }
        } catch (_: Exception) {
            // Any failure, including a bad tag or an unset pepper, removes dest so no partially
            // written plaintext is left behind.
            dest.delete()
            false
        }
    }

    /**
     * Loops because read may return fewer bytes than asked. A short result only happens at end of
     * stream.
     */
    private fun readExact(input: InputStream, buffer: ByteArray): Int {
        var offset = 0
        while (offset < buffer.size) {
            val read = input.read(buffer, offset, buffer.size - offset)
            if (read < 0) return offset
            offset += read
        }
        return offset
    }

    private fun open(sealed: ByteArray, email: String, onRead: (Long, Long) -> Unit = { _, _ -> }): ByteArray? {
        var offset = MAGIC.length + 1
        // Smallest accepted input is magic, the length byte and the 4-byte prefix, with an empty
        // email.
        if (sealed.size < offset + 4) return null
        if (String(sealed, 0, MAGIC.length, Charsets.US_ASCII) != MAGIC) return null
        // Read as unsigned, so the stored email can be up to 255 bytes.
        val emailLength = sealed[MAGIC.length].toInt() and 0xff
        if (sealed.size < offset + emailLength + 4) return null
        val vaultEmail = String(sealed, offset, emailLength, Charsets.UTF_8)
        offset += emailLength
        if (!vaultEmail.equals(email, ignoreCase = true)) return null
        val prefix = sealed.copyOfRange(offset, offset + 4)
        offset += 4
        val key = SecretKeySpec(derive(email), "AES")
        val plain = ByteArrayOutputStream()
        var counter = 0L
        // One to three trailing bytes end the loop without an error.
        while (offset + 4 <= sealed.size) {
            val part = ByteBuffer.wrap(sealed, offset, 4).order(ByteOrder.LITTLE_ENDIAN).int
            offset += 4
            if (part <= 0 || offset + part + 16 > sealed.size) return null
            val nonce = ByteArray(12)
            prefix.copyInto(nonce)
            ByteBuffer.wrap(nonce, 4, 8).order(ByteOrder.LITTLE_ENDIAN).putLong(counter++)
            val data = sealed.copyOfRange(offset, offset + part + 16)
            offset += data.size
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, nonce))
            plain.write(cipher.doFinal(data))
            onRead(offset.toLong(), sealed.size.toLong())
        }
        return plain.toByteArray()
    }

    /**
     * The key depends on the pepper and the trimmed, lowercased email, so case and surrounding
     * spaces never change it. The pepper must be set before any open.
     */
    private fun derive(email: String): ByteArray {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(pepper)
        digest.update(email.trim().lowercase().toByteArray(Charsets.UTF_8))
        return digest.digest()
    }

    private class ArchiveBucket {
        val books: MutableSet<Int> = HashSet()
        var rows: Int = -1
        var files: Int = 0
        var fileBytes: Long = 0L
    }

    private class RestoreWork(
        val label: String,
        val size: Long,
        val run: suspend (RestoreUndo) -> Unit
    )

    private class RestoreUndo(context: Context) {
        private val dir = File(context.cacheDir, "restore-undo-${System.currentTimeMillis()}")
        private val copies = mutableListOf<Pair<File, File>>()
        private val created = mutableListOf<File>()

        init {
            dir.mkdirs()
        }

        fun snapshot(context: Context) {
            // The shared database instance is closed first so its files are not being written
            // while they are copied.
            BookmarkDatabase.closeInstance()
            listOf(
                "page_audio.db",
                "page_video.db",
                "page_image.db",
                "page_link.db"
            ).forEach { runCatching { context.applicationContext.openOrCreateDatabase(it, 0, null).close() } }
            listOf(
                "bookmarks_storage.db",
                "page_audio.db",
                "page_video.db",
                "page_image.db",
                "page_link.db"
            ).forEach { name ->
                listOf("", "-wal", "-shm").forEach { suffix -> keepCopy(context.getDatabasePath(name + suffix)) }
            }
            keepCopy(File(context.applicationInfo.dataDir, "shared_prefs/app_settings.xml"))
        }

        /**
         * Only the first call for a target counts, so the backup holds its contents from before
         * the restore. Targets that did not exist are deleted on rollback.
         */
        fun keep(target: File) {
            if (created.any { it.absolutePath == target.absolutePath }) return
            if (copies.any { it.second.absolutePath == target.absolutePath }) return
            if (target.exists()) {
                // The index prefix keeps backups of same-named files in different folders from
                // overwriting each other.
                val backup = File(dir, "file-${copies.size}-${target.name}")
                target.copyTo(backup, overwrite = true)
                copies += backup to target
            } else {
                created += target
            }
        }

        fun rollback(context: Context) {
            BookmarkDatabase.closeInstance()
            listOf(
                "page_audio.db",
                "page_video.db",
                "page_image.db",
                "page_link.db"
            ).forEach { runCatching { context.applicationContext.openOrCreateDatabase(it, 0, null).close() } }
            // Files the restore created are removed before the backups are copied back over the
            // originals.
            created.forEach { if (it.exists()) it.delete() }
            copies.forEach { (backup, target) -> if (backup.exists()) backup.copyTo(target, overwrite = true) }
            commit()
        }

        fun commit() {
            runCatching { dir.deleteRecursively() }
        }

        private fun keepCopy(file: File) {
            if (!file.exists()) return
            val backup = File(dir, "db-${copies.size}-${file.name}")
            file.copyTo(backup, overwrite = true)
            copies += backup to file
        }
    }

    private class CopyPiece(val name: String, val bytes: Long, val write: (ZipOutputStream, (Long) -> Unit) -> Unit)
}
