package com.prinetro.fununialibrary

import android.content.Context
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.util.concurrent.CancellationException
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import org.json.JSONArray

object SharedDataVault {

    // খাতভিত্তিক হিসাব — ফাইল সংখ্যা, ফাইলের মোট বাইট, JSON রো (-1 = কোনো রো পাওয়া যায়নি) আর আলাদা বই
    private class ArchiveBucket {
        var files = 0
        var fileBytes = 0L
        /**
         * -1 means no JSON entry was read; a bucket with no files and rows still below zero is
         * left out of the result.
         */
        var rows = -1
        val books: MutableSet<Int> = HashSet()
    }

    // এক্সপোর্ট জিপের একটি অংশ — নাম, বাইট আর জিপে লেখার কাজ
    private class CopyPiece(
        val name: String,
        val bytes: Long,
        val write: (ZipOutputStream, (Long) -> Unit) -> Unit
    )

    /**
     * Extends CancellationException, so coroutine code treats a halted save as a cancellation
     * rather than an ordinary failure.
     */
    class SaveHalted : CancellationException()

    interface SavePulse {
        fun pulse(
            name: String,
            doneItems: Int,
            totalItems: Int,
            doneBytes: Long,
            totalBytes: Long,
            stage: String,
            stageDone: Long,
            stageTotal: Long
        )
    }

    private fun addJsonPiece(pieces: MutableList<CopyPiece>, name: String, entry: String, rows: JSONArray) {
        if (rows.length() == 0) return
        addJsonPiece(pieces, name, entry, rows.toString())
    }

    // প্রতিটি রো-র ফাইল একবারই জিপে যায়; শেষে id ছাড়া রো-লিস্ট
    private fun addMediaPieces(
        pieces: MutableList<CopyPiece>,
        kind: String,
        rows: JSONArray,
        dir: File,
        listName: String,
        halt: () -> Boolean
    ) {
        if (rows.length() == 0) return
        val seen: MutableSet<String> = LinkedHashSet()
        for (index in 0 until rows.length()) {
            val name = rowFileName(rows.optJSONObject(index))
            // Blank names and repeats are skipped, so each file goes into the zip once even when
            // several rows share it.
            if (name.isBlank() || !seen.add(name)) continue
            val file = File(dir, name)
            // A missing file is skipped, but its row still goes into rows.json.
            if (!file.isFile) continue
            pieces.add(CopyPiece(name, file.length()) { out, onSent ->
                putFile(out, "$kind/files/$name", file, halt, onSent)
            })
        }
        addJsonPiece(pieces, listName, "$kind/rows.json", withoutId(rows).toString())
    }

    private fun addJsonPiece(pieces: MutableList<CopyPiece>, name: String, entry: String, text: String) {
        // Empty text, "[]" and "{}" add nothing, so the export has no empty entries.
        if (text.isBlank() || text == "[]" || text == "{}") return
        val bytes = text.toByteArray(Charsets.UTF_8)
        pieces.add(CopyPiece(name, bytes.size.toLong()) { out, onSent ->
            putText(out, entry, text)
            // Progress is reported once, for the whole text, after it is written.
            onSent(bytes.size.toLong())
        })
    }

    // ═══ ইম্পোর্ট প্রিভিউ ═══
    // ইম্পোর্ট করার আগেই ভল্ট খুলে দেখায় কোন খাতে কত ডাটা।
    fun describe(
        context: Context,
        sealed: ByteArray,
        pulse: ((String, Long, Long, String) -> Unit)? = null,
        chosen: String = ""
    ): Pair<ByteArray, List<KindMeasure>>? {
        // The address is the key passed to open; a blank or @-less address returns null before any
        // decryption.
        val mail = chosen.ifBlank { email(context) }.takeIf { it.contains("@") } ?: return null
        val plain = open(sealed, mail) { done, total ->
            pulse?.invoke("তালা খোলা হচ্ছে", done, total, "unlock")
        } ?: return null
        // Floored at 1 so a progress total is never zero.
        return plain to measure(ByteArrayInputStream(plain), plain.size.toLong().coerceAtLeast(1L), pulse)
    }

    // মেমোরি-সেফ প্রিভিউ — প্লেইন জিপ সরাসরি ক্যাশ ফাইলে নামানো হয়।
    fun describeStored(
        context: Context,
        sealed: File,
        pulse: ((String, Long, Long, String) -> Unit)? = null,
        chosen: String = ""
    ): Pair<File, List<KindMeasure>>? {
        val mail = chosen.ifBlank { email(context) }.takeIf { it.contains("@") } ?: return null
        if (!sealed.isFile) return null
        // Fixed cache name; any leftover from an earlier preview is deleted first so stale bytes
        // are never measured.
        val plain = File(context.cacheDir, "fununia-vault-open.zip")
        if (plain.exists()) plain.delete()
        if (!openTo(sealed, mail, plain) { done, total ->
                pulse?.invoke("তালা খোলা হচ্ছে", done, total, "unlock")
            }
        ) {
            // A failed unlock must not leave a half-written plain zip in the cache.
            plain.delete()
            return null
        }
        return try {
            // The plain file is kept on success because the caller receives it; only a measuring
            // failure removes it.
            plain to measure(plain.inputStream().buffered(), plain.length().coerceAtLeast(1L), pulse)
        } catch (_: Exception) {
            plain.delete()
            null
        }
    }

    // প্লেইন জিপ এন্ট্রি-বাই-এন্ট্রি স্ট্রিম করে প্রতি খাতে ফাইল/রো, বই আর ফাইলের ওজন গোনে — পুরো জিপ মেমোরিতে আনে না।
    // PDF-এর রো নেই — `pdf/` এন্ট্রি গোনা হয়, বই আলাদা হয় `book_<id>.pdf` নাম থেকে।
    private fun measure(
        ins: InputStream,
        total: Long,
        pulse: ((String, Long, Long, String) -> Unit)?
    ): List<KindMeasure> {
        val buckets = HashMap<String, ArchiveBucket>()
        fun bucket(id: String) = buckets.getOrPut(id) { ArchiveBucket() }
        var done = 0L
        ZipInputStream(ins).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                val name = entry.name.replace('\\', '/')
                val label = openEntryName(name)
                if (!entry.isDirectory) pulse?.invoke(label, done, total, "list")
                // done adds uncompressed entry sizes, while total is the archive's size on disk,
                // so done can pass total.
                done += when {
                    // PDF entries count as files; a book is counted only when the name parses,
                    // e.g. "pdf/book_42.pdf" gives 42, "pdf/notes.pdf" gives none.
                    name.startsWith("pdf/") && name.endsWith(".pdf") -> bucket("pdf").let {
                        it.files++
                        val size = drain(zip)
                        it.fileBytes += size
                        pdfBookId(name)?.let { id -> it.books.add(id) }
                        size
                    }
                    name.startsWith("audio/files/") && !name.endsWith("/") -> fileBucket(bucket("audio"), zip)
                    name.startsWith("video/files/") && !name.endsWith("/") -> fileBucket(bucket("video"), zip)
                    name.startsWith("image/files/") && !name.endsWith("/") -> fileBucket(bucket("image"), zip)
                    (name.startsWith("link/files/") || name.startsWith("book/files/")) && !name.endsWith("/") -> fileBucket(bucket("book"), zip)
                    // JSON entries are read fully into memory to be parsed; file entries are only
                    // drained.
                    name == "audio/rows.json" || name == "audio/own_audio.json" -> jsonBytes(bucket("audio"), zip)
                    name == "video/rows.json" || name == "video/own_video.json" -> jsonBytes(bucket("video"), zip)
                    name == "image/rows.json" || name == "image/own_image.json" -> jsonBytes(bucket("image"), zip)
                    name == "link/rows.json" || name == "book/rows.json" -> jsonBytes(bucket("book"), zip)
                    name == "ink/strokes.json" -> jsonBytes(bucket("ink"), zip)
                    name == "ink/boxes.json" -> jsonBytes(bucket("box"), zip)
                    name == "ink/text.json" -> jsonBytes(bucket("text"), zip)
                    name == "ink/comments.json" -> jsonBytes(bucket("comment"), zip)
                    name == "ink/rules.json" -> jsonBytes(bucket("rule"), zip)
                    name == "history/rows.json" -> jsonBytes(bucket("history"), zip)
                    // Settings always count as one row, whatever the file holds.
                    name == "settings/settings.json" -> {
                        bucket("settings").rows = 1
                        drain(zip)
                    }
                    entry.isDirectory -> 0L
                    else -> drain(zip)
                }
                // Capped because done can exceed total (see above).
                if (!entry.isDirectory) pulse?.invoke(label, done.coerceAtMost(total), total, "list")
                zip.closeEntry()
            }
        }
        return listOf(
            "pdf" to "পিডিএফ",
            "audio" to "অডিও",
            "video" to "ভিডিও",
            "image" to "ইমেজ",
            "book" to "বুক লিংক",
            "ink" to "হাতে আঁকা",
            "box" to "বক্স",
            "text" to "টেক্সট",
            "comment" to "কমেন্ট",
            "rule" to "রুল",
            "history" to "পড়ার ইতিহাস",
            "settings" to "সেটিংস"
        ).mapNotNull { (id, label) ->
            val item = buckets[id] ?: return@mapNotNull null
            // A kind with neither files nor any read JSON does not appear.
            if (item.files == 0 && item.rows < 0) return@mapNotNull null
            KindMeasure(
                id,
                label,
                if (item.files > 0) item.files else item.rows.coerceAtLeast(0),
                item.books.size,
                if (item.files > 0) item.fileBytes else -1L
            )
        }
    }

    private fun fileBucket(item: ArchiveBucket, zip: ZipInputStream): Long {
        item.files++
        val bytes = drain(zip)
        item.fileBytes += bytes
        return bytes
    }

    private fun jsonBytes(item: ArchiveBucket, zip: ZipInputStream): Long {
        val bytes = zip.readBytes()
        jsonBucket(item, bytes)
        return bytes.size.toLong()
    }

    // JSON খাত — রো গোনে, 'book_id' বা 'bookId' থেকে বই আলাদা করে
    private fun jsonBucket(item: ArchiveBucket, bytes: ByteArray) {
        val text = String(bytes, Charsets.UTF_8).trim()
        try {
            when {
                text.startsWith("[") -> {
                    val rows = JSONArray(text)
                    item.rows = rows.length()
                    for (i in 0 until rows.length()) {
                        val row = rows.optJSONObject(i) ?: continue
                        // book_id wins over bookId; optInt gives 0 when missing or non-numeric,
                        // and 0 is never added as a book.
                        val bookId = if (row.has("book_id")) row.optInt("book_id") else row.optInt("bookId")
                        if (bookId != 0) item.books.add(bookId)
                    }
                }
                text.startsWith("{") -> item.rows = 1
            }
        } catch (_: Exception) {
            // A JSON parse failure still shows the kind, with 0 rows, unless an earlier entry
            // already set a count.
            if (item.rows < 0) item.rows = 0
        }
    }

    // এন্ট্রির বাকি অংশ পড়ে ফেলে, শুধু বাইট গোনে
    private fun drain(zip: ZipInputStream): Long {
        // 256 KiB buffer; only the byte count is kept.
        val buffer = ByteArray(256 * 1024)
        var total = 0L
        while (true) {
            val read = zip.read(buffer)
            if (read < 0) return total
            total += read
        }
    }

    private fun pdfBookId(name: String): Int? =
        name.substringAfterLast('/').removeSuffix(".pdf").removePrefix("book_").toIntOrNull()


}
