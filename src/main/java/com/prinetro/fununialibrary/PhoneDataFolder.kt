/*
 * Keeps one user-picked document tree Uri in private preferences and does all backup file work
 * through DocumentsContract and the content resolver against that tree. remember must succeed
 * before uri, label and write have a folder to use, while list and findNamed can also take an
 * explicit tree. list keeps only matching .vault children, and each PhoneVaultFile it returns
 * supplies the Uri for delete, rename, prefix, copyTo and read. write, copyTo and read move data
 * in 256 KB chunks and report running byte counts through optional callbacks.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

/**
 * ফোনের backup ফোল্ডার। ব্যবহারকারী একবার ফোল্ডারটা নির্বাচন করে দেন, তারপর
 * ফাইল-নাম + বাইট দিয়ে কেবল লেখা/পড়া চলে।
 *
 * শুধু ".vault" ফাইলগুলো ("library_data…" বা "fununia_data…") backup হিসেবে গোনা হয়।
 */
object PhoneDataFolder {

    /**
     * PREFS and KEY name the preferences file and entry that uri reads and remember writes, so
     * changing either loses a folder saved earlier.
     */
    private const val PREFS = "data_save_phone"
    private const val KEY = "tree_uri"
    const val MAIN = "library_data.vault"

    /** সেভ করা ফোল্ডারের tree Uri; কিছু সেভ না থাকলে null। */
    fun uri(context: Context): Uri? {
        // A missing entry defaults to "", and orEmpty covers a null, so both reach the blank check
        // and give null.
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "").orEmpty()
        return if (raw.isBlank()) null else Uri.parse(raw)
    }

    /** ফোল্ডার-পিকারে ব্যবহারকারী ফোল্ডারটা বেছে নেওয়ার পর এই Uri-টা persist করা দরকার
     *  যাতে অ্যাপ রিস্টার্ট হলেও কাজ করে। */
    fun remember(context: Context, uri: Uri): Boolean {
        // If the grant cannot be persisted, the exception skips the preference write, so a failed
        // call leaves the stored Uri as it was and returns false.
        return try {
            val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            context.contentResolver.takePersistableUriPermission(uri, flags)
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, uri.toString()).apply()
            true
        } catch (_: Exception) { false }
    }

    /** ইউজারের দেখানোর জন্য ফোল্ডারের নাম (শেষ ধাপ থেকে) */
    fun label(context: Context): String {
        val tree = uri(context) ?: return "ফোল্ডার বাছা হয়নি"
        val last = tree.lastPathSegment.orEmpty()
        // "primary:Download" → "Download"
        return last.substringAfter(':').ifBlank { "ফোনের ফোল্ডার" }
    }

    /** ফোল্ডার Uri দিলে (না দিলে persist করা Uri-র) ভেতরের backup-ফাইলগুলো, নতুনটা আগে */
    fun list(context: Context, folder: Uri? = null): List<PhoneVaultFile> {
        // An explicit folder wins over the stored one; with neither, the result is an empty list
        // and no query runs.
        val tree = folder ?: uri(context) ?: return emptyList()
        val resolver = context.contentResolver
        val docId = DocumentsContract.getTreeDocumentId(tree)
        // Only entries directly under the tree's root document are listed, and subfolders are not
        // descended.
        val children = DocumentsContract.buildChildDocumentsUriUsingTree(tree, docId)
        val projection = arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
            DocumentsContract.Document.COLUMN_SIZE
        )
        val result = mutableListOf<PhoneVaultFile>()
        resolver.query(children, projection, null, null, null)?.use { cursor ->
            val idIdx = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID)
            val nameIdx = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME)
            val timeIdx = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED)
            val sizeIdx = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_SIZE)
            while (cursor.moveToNext()) {
                val name = cursor.getString(nameIdx).orEmpty()
                // শুধু আমাদের backup-ফাইল (নাম প্যাটার্ন মিললে)
                if (!name.endsWith(".vault", ignoreCase = true)) continue
                // The suffix check ignores case but the prefix check does not, so
                // "library_data.VAULT" is kept while "Library_data.vault" is skipped.
                if (!name.startsWith("library_data") && !name.startsWith("fununia_data")) continue
                // Rows without a document id are dropped because no document Uri can be built for
                // them.
                val id = cursor.getString(idIdx) ?: continue
                // getColumnIndex gives -1 when the provider lacks the column, and the 0 used then
                // sorts such files last.
                val modified = if (timeIdx >= 0) cursor.getLong(timeIdx) else 0L
                val size = if (sizeIdx >= 0) cursor.getLong(sizeIdx) else 0L
                val doc = DocumentsContract.buildDocumentUriUsingTree(tree, id)
                result += PhoneVaultFile(uri = doc, name = name, modified = modified, size = size)
            }
        }
        // Newest first by modified time; equal times keep cursor order because the sort is stable.
        return result.sortedByDescending { it.modified }
    }

    /** নির্দিষ্ট ফাইল-নাম এই ফোল্ডারে আছে কিনা */
    fun findNamed(context: Context, name: String, tree: Uri? = null): PhoneVaultFile? =
        list(context, tree).firstOrNull { it.name.equals(name, ignoreCase = true) }

    /** মুছে দিন — সফল হলে true, না হলে false */
    fun delete(context: Context, file: PhoneVaultFile): Boolean {
        return try {
            // The provider's own boolean is returned, and any thrown error also counts as failure.
            DocumentsContract.deleteDocument(context.contentResolver, file.uri)
        } catch (_: Throwable) { false }
    }

    /** নাম বদলে দিন */
    fun rename(context: Context, file: PhoneVaultFile, name: String): Boolean {
        return try {
            // Success means a non-null returned Uri, which is then dropped, so the caller's
            // file.uri still holds the old Uri and list must be called again to get the new one.
            DocumentsContract.renameDocument(context.contentResolver, file.uri, name) != null
        } catch (_: Throwable) { false }
    }

    /**
     * name দিয়ে ফোল্ডারে ফাইল বানিয়ে bytes লিখে দিন।
     *
     * [onSent] — প্রতি ২৫৬ KB লেখার পর cumulative byte count জানায় (progress bar-এর জন্য)।
     * [halt] প্রতি chunk-এর আগে চেক হয় — true হলে লেখা থামিয়ে আধা-লেখা ফাইলটা মুছে
     * [SharedDataVault.SaveHalted] ছোড়ে।
     */
    fun write(
        context: Context,
        name: String,
        bytes: ByteArray,
        onSent: (Long) -> Unit = {},
        halt: () -> Boolean = { false }
    ): Boolean {
        // With no stored folder the call returns false before anything is created.
        val tree = uri(context) ?: return false
        val resolver = context.contentResolver
        val docId = DocumentsContract.getTreeDocumentId(tree)
        val parentDoc = DocumentsContract.buildDocumentUriUsingTree(tree, docId)
        // The new document goes into the tree's root, and a null from the provider returns false.
        val created = DocumentsContract.createDocument(resolver, parentDoc, "application/octet-stream", name) ?: return false
        return try {
            resolver.openOutputStream(created, "w")?.use { out ->
                var sent = 0
                val chunk = 256 * 1024
                while (sent < bytes.size) {
                    // halt is checked before each chunk, so a halt requested after the last chunk
                    // has no effect. For 600 KB the chunks are 256, 256 and 88 KB, and onSent
                    // reports 262144, 524288 and 614400.
                    if (halt()) throw SharedDataVault.SaveHalted()
                    val n = minOf(chunk, bytes.size - sent)
                    out.write(bytes, sent, n)
                    sent += n
                    onSent(sent.toLong())
                }
                true
            } ?: false
        } catch (e: SharedDataVault.SaveHalted) {
            // A failure while deleting is ignored so that the original SaveHalted still reaches
            // the caller. Other exceptions propagate without deleting the created document.
            try { DocumentsContract.deleteDocument(resolver, created) } catch (_: Throwable) {}
            throw e
        }
    }

    /** কোনো একটা ফাইলের শুরু থেকে একবারে ৩২০ বাইট পর্যন্ত পড়ুন; কিছু না পেলে ফাঁকা array। */
    fun prefix(context: Context, file: Uri): ByteArray {
        return context.contentResolver.openInputStream(file)?.use { input ->
            val buffer = ByteArray(320)
            // A single read may return fewer than 320 bytes even from a longer file, and the
            // result is trimmed to what arrived.
            val read = input.read(buffer)
            if (read <= 0) ByteArray(0) else buffer.copyOf(read)
        } ?: ByteArray(0)
    }

    /**
     * ফাইলটা সরাসরি [dest]-এ কপি করুন। [onRead] প্রতি chunk পড়ার পর (পড়া বাইট, মোট বাইট)
     * জানায়। ব্যর্থ হলে [dest] মুছে false।
     */
    fun copyTo(context: Context, file: Uri, dest: File, onRead: ((Long, Long) -> Unit)? = null): Boolean {
        // ফাইলের সাইজ আগে জেনে নেওয়া progress bar-টার জন্যে; না পেলে -1।
        val total = context.contentResolver.query(file, arrayOf(android.provider.OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else -1L
        } ?: -1L
        // Creating the parent first and removing any old dest means an old file never survives as
        // if it were this copy.
        dest.parentFile?.mkdirs()
        if (dest.exists()) dest.delete()
        return try {
            context.contentResolver.openInputStream(file)?.use { input ->
                dest.outputStream().buffered().use { output ->
                    val buffer = ByteArray(256 * 1024)
                    var copied = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        copied += read
                        // When the size is unknown (-1) or 0, total is reported as copied, so each
                        // callback looks complete.
                        onRead?.invoke(copied, if (total > 0) total else copied)
                    }
                }
            }
            // Success needs a non-empty file. A stream that did not open leaves dest absent, so
            // the call returns false.
            dest.isFile && dest.length() > 0L
        } catch (_: Exception) { dest.delete(); false }
    }

    /** পুরো ফাইলটা মেমরিতে পড়ুন; stream না খুললে null। */
    @Throws(IOException::class)
    fun read(context: Context, file: Uri, onRead: ((Long, Long) -> Unit)? = null): ByteArray? {
        // The same size probe as copyTo gives total for the progress callback, or -1 when the size
        // is unknown.
        val total = context.contentResolver.query(file, arrayOf(android.provider.OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else -1L
        } ?: -1L
        // Returns null when the stream cannot open. Read errors propagate as IOException because
        // nothing catches them here.
        return context.contentResolver.openInputStream(file)?.use { input ->
            val out = ByteArrayOutputStream()
            val buffer = ByteArray(256 * 1024)
            var copied = 0L
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                out.write(buffer, 0, read)
                copied += read
                onRead?.invoke(copied, if (total > 0) total else copied)
            }
            // The whole file is held in memory at once, in the stream and again in the returned
            // copy.
            out.toByteArray()
        }
    }
}
