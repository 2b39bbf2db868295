/*
 * Builds, encrypts, previews and restores a portable vault of the app's reading data: book PDFs,
 * page media and their rows, annotations, reading history and a few settings. Export plans each
 * chosen kind as a CopyPiece, writes the pieces into an in-memory zip, and seal encrypts it in 1
 * MiB AES-GCM chunks under a key derived from a pepper and the recipient's email. On import, open
 * or openTo decrypts only when the header email matches, measure counts each kind, and restore
 * stages entries as RestoreWork steps, snapshots through RestoreUndo and rolls back if a step
 * throws. SavePulse reports progress, and a halt callback stops any phase by throwing SaveHalted.
 */
package com.prinetro.fununialibrary

import android.content.Context
import java.io.File
import java.io.ByteArrayOutputStream
import java.util.zip.ZipOutputStream
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.concurrent.CancellationException
import java.util.zip.ZipInputStream
import org.json.JSONArray
import com.prinetro.fununialibrary.data.BookmarkDatabase
import org.json.JSONObject
import android.database.sqlite.SQLiteDatabase
import com.prinetro.fununialibrary.data.HistoryEntity
import java.io.FileInputStream
import java.util.zip.ZipEntry
import com.prinetro.fununialibrary.data.HighlightEntity
import com.prinetro.fununialibrary.data.InkStrokeEntity
import com.prinetro.fununialibrary.data.PdfTextEntity
import com.prinetro.fununialibrary.data.PdfCommentEntity
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.min
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.security.MessageDigest

/**
 * Keeps nothing between calls: every method works from the Context it is given, and the only
 * fields are constants (the pepper, the book-link kinds and the vault magic).
 */
object SharedDataVault {

    /**
     * Mixed into derive ahead of the email, so the same email yields the same AES key only while
     * this value stays the same; changing it makes every existing vault impossible to open.
     */
    private val pepper = "PEPPER_PLACEHOLDER".toByteArray(Charsets.UTF_8)

    /**
     * filterKind(rows, true) keeps a link row only when its "kind" column is one of these three
     * values; rows of any other kind are left out of both the book measure and the book export.
     */
    private val bookLinkKinds = setOf("reading", "app", "phone")

    /** অ্যাক্টিভ প্রোফাইলের ইমেল, ফাঁকা বাদ দিয়ে ছোট হাতের অক্ষরে। */
    fun email(context: Context): String = (ProfileManager(context).getProfile().first ?: "").trim().lowercase()

    /** ভল্ট হেডার থেকে ইমেল পড়ো। ম্যাজিক না মিললে বা দৈর্ঘ্য অগোছালো হলে "" ফেরাবে। */
    fun headerEmail(head: ByteArray): String {
        // Needs the 8 magic bytes plus the length byte, and then the email bytes that byte
        // announces. A buffer of 9 + 255 = 264 bytes covers any length, while a shorter header
        // read may return "" even for a valid vault.
        if (head.size < 9) return ""
        val magic = String(head.copyOfRange(0, 8), Charsets.US_ASCII)
        if (magic != "FNVAULT1") return ""
        // Masks the signed byte to 0..255, so a stored byte of -56 reads as a length of 200 rather
        // than a negative number.
        val len = head[8].toInt() and 0xFF
        if (len <= 0 || head.size < 9 + len) return ""
        return String(head.copyOfRange(9, 9 + len), Charsets.UTF_8).trim().lowercase()
    }

    // ─────────────────────────── হিসাব ───────────────────────────

    /** সময়সীমার মধ্যে kind-প্রতি সংখ্যা, বইয়ের সংখ্যা ও মোট আকার মাপো। */
    suspend fun measure(context: Context, fromMs: Long, toMs: Long): List<KindMeasure> {
        // Gathers the same sources that export packs, so the preview matches what a save would
        // hold. Only PDFs, page media rows, history and settings are limited by the fromMs..toMs
        // range; links, ink, boxes, texts, comments and rules are measured from their whole
        // tables.
        val pdfs = pdfFiles(context, fromMs, toMs)
        val audio = mediaRows(context, "page_audio.db", "own_audio", "page_audio", fromMs, toMs)
        val video = mediaRows(context, "page_video.db", "own_video", "page_video", fromMs, toMs)
        val image = mediaRows(context, "page_image.db", "own_image", "page_image", fromMs, toMs)
        val links = linkRows(context)
        val books = filterKind(links, true)
        val ink = inkRows(context)
        val boxes = boxRows(context)
        val texts = textRows(context)
        val comments = commentRows(context)
        val rules = ruleRows(context)
        val history = historyRows(context, fromMs, toMs)
        val settingsFile = File(context.applicationInfo.dataDir, "shared_prefs/app_settings.xml")
        // Settings count as one item only when the preferences file exists and was last modified
        // inside the range; the size shown is that XML file's length, not the length of the JSON
        // that export writes.
        val settingsOn = settingsFile.exists() && settingsFile.lastModified() in fromMs..toMs

        // The result order is fixed. For PDFs the count is the number of matching files, the book
        // count is the number of distinct ids parsed from their names, and the size is the sum of
        // the file lengths; for history the size is the length of the serialized JSON.
        return listOf(
            KindMeasure("pdf", "পিডিএফ", pdfs.size, pdfs.map { it.first }.distinct().size, pdfs.sumOf { it.second.length() }),
            packMeasure("audio", "অডিও", audio, mediaDir(context, "page_audio")),
            packMeasure("video", "ভিডিও", video, mediaDir(context, "page_video")),
            packMeasure("image", "ইমেজ", image, mediaDir(context, "page_image")),
            packMeasure("book", "বুক লিংক", books, mediaDir(context, "page_link")),
            jsonMeasure("ink", "হাতে আঁকা", ink),
            jsonMeasure("box", "বক্স", boxes),
            jsonMeasure("text", "টেক্সট", texts),
            jsonMeasure("comment", "কমেন্ট", comments),
            jsonMeasure("rule", "রুল", rules),
            KindMeasure("history", "পড়ার ইতিহাস", history.length(), distinctBooks(history),
                if (history.length() == 0) 0L else history.toString().toByteArray().size.toLong()),
            KindMeasure("settings", "সেটিংস", if (settingsOn) 1 else 0, 0, if (settingsOn) settingsFile.length() else 0L)
        )
    }

    /** সংরক্ষণের অগ্রগতি জানানোর কলব্যাক। */
    fun interface SavePulse {
        /**
         * Called with the current item name, items done and total, overall bytes done and total, a
         * stage tag ("copy", "read", "prep" or "unlock" in this object), and the progress within
         * that stage.
         */
        fun pulse(name: String, doneItems: Int, totalItems: Int, doneBytes: Long, totalBytes: Long,
                  stage: String, stageDone: Long, stageTotal: Long)
    }

    // বেছে নেওয়া অংশগুলো (PDF, মিডিয়া, কালি-ডেটা, সেটিংস) কপি-ধাপে সাজিয়ে জিপ করা হয়,
    // তারপর জিপটা প্রাপকের জন্য তালাবন্ধ করা হয়।

    // কপি পর্বের একেকটা ধাপ: দেখানোর নাম + মোট বাইট + আসল লিখে দেওয়ার কাজ
    private class CopyPiece(
        val name: String, val bytes: Long,
        val write: (ZipOutputStream, (Long) -> Unit) -> Unit
    )

    // বেছে নেওয়া অংশগুলো জিপ করে প্রাপকের ঠিকানায় তালাবন্ধ করে দেয়;
    // ঠিকানা ভুল হলে বা কিছুই না থাকলে null
    suspend fun export(context: Context, selected: Set<String>,
                       fromMs: Long, toMs: Long,
                       pulse: SavePulse? = null, halt: () -> Boolean = { false },
                       chosen: String): ByteArray? {
        // A non-blank chosen address overrides the active profile's email; whichever is used must
        // contain "@", otherwise no vault is built and null comes back.
        val mail = if (chosen.isBlank()) email(context) else chosen
        if (!mail.contains("@")) return null

        // Nothing is written yet: each CopyPiece only records a display name, a size and a lambda,
        // so the whole plan, and the byte total used for progress, is known before the first zip
        // entry is opened.
        val pieces = mutableListOf<CopyPiece>()
        // PDFs become entries named pdf/<id>.pdf, so book_12.pdf is stored as pdf/12.pdf;
        // pdfBookId and mergePdf both still parse 12 from that name because removing the "book_"
        // prefix does nothing when it is absent.
        if ("pdf" in selected) pdfFiles(context, fromMs, toMs).forEach { (id, file) ->
            pieces.add(CopyPiece(file.name, file.length()) { zip, bad ->
                putFile(zip, "pdf/$id.pdf", file, halt, bad) })
        }
        // Each media kind gets one piece per distinct file that is on disk, then one piece for its
        // row list; the rows are range-filtered by their file's modification time in mediaRows.
        if ("audio" in selected) {           // ① অডিও
            addMediaPieces(pieces, "audio", mediaRows(context, "page_audio.db", "own_audio", "page_audio", fromMs, toMs),
                mediaDir(context, "page_audio"), "অডিওর তালিকা", halt)
        }
        if ("video" in selected) {           // ② ভিডিও
            addMediaPieces(pieces, "video", mediaRows(context, "page_video.db", "own_video", "page_video", fromMs, toMs),
                mediaDir(context, "page_video"), "ভিডিওর তালিকা", halt)
        }
        if ("image" in selected) {           // ③ ছবি
            addMediaPieces(pieces, "image", mediaRows(context, "page_image.db", "own_image", "page_image", fromMs, toMs),
                mediaDir(context, "page_image"), "ইমেজের তালিকা", halt)
        }
        if ("book" in selected) {            // ④ বইয়ের নিজের লিংক
            // Book links are written under the "link" prefix (link/files/..., link/rows.json);
            // measure and both restore paths accept either "link/" or "book/" for this kind.
            addMediaPieces(pieces, "link", filterKind(linkRows(context), true),
                mediaDir(context, "page_link"), "বুক লিংক", halt)
        }
        // These annotation kinds are exported whole, with no time-range filter, and an empty table
        // adds no piece at all.
        if ("ink" in selected) addJsonPiece(pieces, "হাতে আঁকা", "ink/strokes.json", inkRows(context))
        if ("box" in selected) addJsonPiece(pieces, "বক্স", "ink/boxes.json", boxRows(context))
        if ("text" in selected) addJsonPiece(pieces, "টেক্সট", "ink/text.json", textRows(context))
        if ("comment" in selected) addJsonPiece(pieces, "কমেন্ট", "ink/comments.json", commentRows(context))
        if ("rule" in selected) addJsonPiece(pieces, "রুল", "ink/rules.json", ruleRows(context))
        if ("history" in selected) addJsonPiece(pieces, "\u09aa\u09a1\u09bc\u09be\u09b0 \u0987\u09a4\u09bf\u09b9\u09be\u09b8", "history/rows.json", historyRows(context, fromMs, toMs))
        // Settings go in only when the preferences file was modified inside the range;
        // settingsJson always puts six keys, so the length check passes whenever this branch runs.
        if ("settings" in selected && settingsInRange(context, fromMs, toMs)) {
            val s = settingsJson(context)
            if (s.length() > 0) addJsonPiece(pieces, "সেটিংস", "settings/settings.json",
                s.toString())
        }
        // Also null when every selected kind turned out empty, so callers cannot tell "bad
        // address" from "nothing to save" by the return value alone.
        if (pieces.isEmpty()) return null

        // মোট বাইট (কমপক্ষে ১) দিয়েই পুরো কপি পর্বের অগ্রগতি মাপা হয়
        val totalBytes = pieces.sumOf { it.bytes }.coerceAtLeast(1L)
        val totalItems = pieces.size
        var doneBytes = 0L
        var doneItems = 0
        // Checked once before the first pulse so a stop requested during planning ends the save
        // before any zip work starts.
        exportStop(halt)
        pulse?.pulse(pieces[0].name, 0, totalItems, 0L, totalBytes, "copy", 0, totalBytes)

        // The whole zip is built in memory, and buffer.toByteArray then seal each produce a
        // further full-size array, so peak memory grows with the size of the selection.
        val buffer = ByteArrayOutputStream()
        ZipOutputStream(buffer).use { zip ->
            pieces.forEach { piece ->
                exportStop(halt)
                pulse?.pulse(piece.name, doneItems, totalItems, doneBytes, totalBytes, "copy", doneBytes, totalBytes)
                // Captures the overall bytes done before this piece so the inner callback can
                // report base plus in-piece progress. With pieces of 100 and 300 bytes, after 150
                // bytes of the second one the overall figure is 100 + 150 = 250 of 400, while the
                // stage figure is 150 of 300.
                val base = doneBytes
                piece.write(zip) { done ->   // এই ধাপের ভেতরের অগ্রগতিকেও একই মাপকাঠিতে নামানো হলো
                    exportStop(halt)
                    pulse?.pulse(piece.name, doneItems, totalItems, base + done, totalBytes, "copy", done, piece.bytes)
                }
                // Advances by the size recorded when the piece was planned, not by the bytes the
                // lambda actually wrote, so the overall figure lands exactly on totalBytes after
                // the last piece.
                doneBytes += piece.bytes
                doneItems++
                pulse?.pulse(piece.name, doneItems, totalItems, doneBytes, totalBytes, "copy", doneBytes, totalBytes)
            }
        }
        // শেষে জিপটা প্রাপকের জন্য তালাবন্ধ করা হয়
        exportStop(halt)
        val plain = buffer.toByteArray()
        // Encryption progress is rescaled onto the copy byte scale. With totalBytes 400 and a
        // 2,000,000-byte zip, after the first 1,048,576-byte chunk the stage shows 400 * 1048576 /
        // 2000000 = 209. The zip holds at least one entry here, so plain.size is never zero.
        return seal(plain, mail) { wroteRaw ->
            exportStop(halt)
            pulse?.pulse("তালাবন্ধী করা হচ্ছে…", doneItems, totalItems, totalBytes,
                totalBytes, "copy", totalBytes * wroteRaw / plain.size, totalBytes)
        }
    }

    // খাতভিত্তিক হিসাব — ফাইল সংখ্যা, ফাইলের মোট বাইট, JSON রো (-1 = কোনো রো পাওয়া যায়নি) আর আলাদা বই
    private class ArchiveBucket {
        /**
         * Counts file entries seen for this kind; when it is above zero it wins over rows in the
         * final count.
         */
        var files = 0
        var fileBytes = 0L
        /**
         * Stays -1 until a JSON entry is parsed, so a bucket that saw neither files nor a usable
         * row list can be dropped from the preview.
         */
        var rows = -1
        /**
         * Distinct non-zero book ids gathered from PDF names or from book_id/bookId fields of JSON
         * rows.
         */
        val books: MutableSet<Int> = HashSet()
    }

    /**
     * Extends CancellationException, so coroutine code treats a requested stop as cancellation;
     * the restore paths roll back and rethrow it.
     */
    class SaveHalted : CancellationException()

    /**
     * Skips empty arrays before serializing so no "[]" entry is planned; non-empty arrays go
     * through the text overload and its own blank checks.
     */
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
        // An empty row list adds nothing, not even a rows.json. The LinkedHashSet keeps first-seen
        // order and makes a file shared by several rows go into the zip once; rows whose file is
        // missing on disk are still listed in rows.json.
        if (rows.length() == 0) return
        val seen: MutableSet<String> = LinkedHashSet()
        for (index in 0 until rows.length()) {
            val name = rowFileName(rows.optJSONObject(index))
            if (name.isBlank() || !seen.add(name)) continue
            val file = File(dir, name)
            if (!file.isFile) continue
            // Each file is streamed by the halt-aware putFile, whose per-buffer callback feeds the
            // in-piece progress computed in export.
            pieces.add(CopyPiece(name, file.length()) { out, onSent ->
                putFile(out, "$kind/files/$name", file, halt, onSent)
            })
        }
        // Planned after the files, so in the zip each kind's row list follows its files. Ids are
        // stripped so the importing database assigns fresh ones.
        addJsonPiece(pieces, listName, "$kind/rows.json", withoutId(rows).toString())
    }

    private fun addJsonPiece(pieces: MutableList<CopyPiece>, name: String, entry: String, text: String) {
        // Blank text or an empty array or object adds no piece. The piece size is the UTF-8 byte
        // length, reported in one onSent call once the whole entry is written.
        if (text.isBlank() || text == "[]" || text == "{}") return
        val bytes = text.toByteArray(Charsets.UTF_8)
        pieces.add(CopyPiece(name, bytes.size.toLong()) { out, onSent ->
            putText(out, entry, text)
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
        // Returns the decrypted zip bytes together with the per-kind preview, or null when no
        // usable address is known or open rejects the header, email or chunk layout. A chunk whose
        // GCM tag does not verify makes doFinal throw, and that exception leaves this method.
        val mail = chosen.ifBlank { email(context) }.takeIf { it.contains("@") } ?: return null
        val plain = open(sealed, mail) { done, total ->
            pulse?.invoke("তালা খোলা হচ্ছে", done, total, "unlock")
        } ?: return null
        // The total is kept at least 1 so progress ratios never divide by zero.
        return plain to measure(ByteArrayInputStream(plain), plain.size.toLong().coerceAtLeast(1L), pulse)
    }

    // মেমোরি-সেফ প্রিভিউ — প্লেইন জিপ সরাসরি ক্যাশ ফাইলে নামানো হয়।
    fun describeStored(
        context: Context,
        sealed: File,
        pulse: ((String, Long, Long, String) -> Unit)? = null,
        chosen: String = ""
    ): Pair<File, List<KindMeasure>>? {
        // The same address rules as describe; the sealed file must exist before anything is
        // decrypted.
        val mail = chosen.ifBlank { email(context) }.takeIf { it.contains("@") } ?: return null
        if (!sealed.isFile) return null
        // A single fixed cache name, so each preview overwrites the last one; on success the file
        // is handed back and is not deleted here, so the caller owns it.
        val plain = File(context.cacheDir, "fununia-vault-open.zip")
        if (plain.exists()) plain.delete()
        // openTo writes the plaintext straight to disk chunk by chunk and deletes the file itself
        // on failure; the extra delete also covers a run that finished with an empty output.
        if (!openTo(sealed, mail, plain) { done, total ->
                pulse?.invoke("তালা খোলা হচ্ছে", done, total, "unlock")
            }
        ) {
            plain.delete()
            return null
        }
        return try {
            // measure closes the stream through its ZipInputStream.use; any read or parse error
            // deletes the decrypted file and yields null.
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
        // Buckets are created only when an entry of that kind appears, so kinds absent from the
        // archive never reach the result.
        val buckets = HashMap<String, ArchiveBucket>()
        fun bucket(id: String) = buckets.getOrPut(id) { ArchiveBucket() }
        // Counts uncompressed bytes read, while total is the archive's own length, so done can run
        // past total; the later pulse caps it with coerceAtMost.
        var done = 0L
        ZipInputStream(ins).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                // Backslash separators are turned into slashes so archives written with them still
                // match the prefixes below.
                val name = entry.name.replace('\\', '/')
                val label = openEntryName(name)
                if (!entry.isDirectory) pulse?.invoke(label, done, total, "list")
                done += when {
                    name.startsWith("pdf/") && name.endsWith(".pdf") -> bucket("pdf").let {
                        it.files++
                        val size = drain(zip)
                        it.fileBytes += size
                        pdfBookId(name)?.let { id -> it.books.add(id) }
                        size
                    }
                    // Media file entries are counted and drained without being kept; the
                    // trailing-slash test skips folder entries inside files/.
                    name.startsWith("audio/files/") && !name.endsWith("/") -> fileBucket(bucket("audio"), zip)
                    name.startsWith("video/files/") && !name.endsWith("/") -> fileBucket(bucket("video"), zip)
                    name.startsWith("image/files/") && !name.endsWith("/") -> fileBucket(bucket("image"), zip)
                    (name.startsWith("link/files/") || name.startsWith("book/files/")) && !name.endsWith("/") -> fileBucket(bucket("book"), zip)
                    // Row lists are read whole into memory to be parsed; for media kinds their row
                    // count is overridden in the result by the file count when files exist.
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
                    // Settings are counted as a single item without parsing the JSON.
                    name == "settings/settings.json" -> {
                        bucket("settings").rows = 1
                        drain(zip)
                    }
                    // Directories add nothing; any other unknown entry is still drained so its
                    // bytes count toward progress.
                    entry.isDirectory -> 0L
                    else -> drain(zip)
                }
                if (!entry.isDirectory) pulse?.invoke(label, done.coerceAtMost(total), total, "list")
                zip.closeEntry()
            }
        }
        // The preview order is fixed by this list, not by the order of entries in the archive.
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
            // Drops a kind that has no files and no parsed row list, for example an empty JSON
            // entry, which matches neither the "[" nor the "{" branch and leaves rows at -1.
            if (item.files == 0 && item.rows < 0) return@mapNotNull null
            // File kinds report their file count and byte total; row-only kinds report rows and -1
            // bytes. An audio bucket with 3 files of 5,000 bytes and a 4-row list shows count 3
            // and 5000 bytes, while ink with 12 rows shows 12 and -1.
            KindMeasure(
                id,
                label,
                if (item.files > 0) item.files else item.rows.coerceAtLeast(0),
                item.books.size,
                if (item.files > 0) item.fileBytes else -1L
            )
        }
    }

    /**
     * Counts one file and adds its uncompressed size, returning that size for the caller's
     * progress figure.
     */
    private fun fileBucket(item: ArchiveBucket, zip: ZipInputStream): Long {
        item.files++
        val bytes = drain(zip)
        item.fileBytes += bytes
        return bytes
    }

    /**
     * Reads the whole entry so it can be parsed, then returns its size for progress.
     */
    private fun jsonBytes(item: ArchiveBucket, zip: ZipInputStream): Long {
        val bytes = zip.readBytes()
        jsonBucket(item, bytes)
        return bytes.size.toLong()
    }

    // JSON খাত — রো গোনে, 'book_id' বা 'bookId' থেকে বই আলাদা করে
    private fun jsonBucket(item: ArchiveBucket, bytes: ByteArray) {
        // If a kind has two row lists (rows.json and own_*.json), the later one replaces the row
        // count while book ids from both accumulate.
        val text = String(bytes, Charsets.UTF_8).trim()
        try {
            when {
                text.startsWith("[") -> {
                    val rows = JSONArray(text)
                    item.rows = rows.length()
                    for (i in 0 until rows.length()) {
                        val row = rows.optJSONObject(i) ?: continue
                        // Prefers snake-case book_id and falls back to bookId; optInt gives 0 when
                        // neither parses, and 0 is not counted as a book.
                        val bookId = if (row.has("book_id")) row.optInt("book_id") else row.optInt("bookId")
                        if (bookId != 0) item.books.add(bookId)
                    }
                }
                // A single JSON object counts as one row.
                text.startsWith("{") -> item.rows = 1
            }
        } catch (_: Exception) {
            // A malformed entry still marks the kind as present with 0 rows, unless an earlier
            // entry had already set a count.
            if (item.rows < 0) item.rows = 0
        }
    }

    // এন্ট্রির বাকি অংশ পড়ে ফেলে, শুধু বাইট গোনে
    private fun drain(zip: ZipInputStream): Long {
        // Reads the rest of the current entry in 256 KiB blocks and returns the uncompressed byte
        // count, leaving the stream at the end of the entry.
        val buffer = ByteArray(256 * 1024)
        var total = 0L
        while (true) {
            val read = zip.read(buffer)
            if (read < 0) return total
            total += read
        }
    }

    /**
     * Both naming styles parse: "pdf/book_7.pdf" and "pdf/7.pdf" give 7, while "pdf/x.pdf" gives
     * null and adds no book.
     */
    private fun pdfBookId(name: String): Int? =
        name.substringAfterLast('/').removeSuffix(".pdf").removePrefix("book_").toIntOrNull()

    /** What kind of data an entry holds, or null for an unknown entry. */
    private fun entryKind(name: String): String? = when {
        name.startsWith("pdf/") && name.endsWith(".pdf") -> "pdf"
        // Any entry under audio/, video/, image/, link/ or book/ takes that folder's kind, row
        // lists included, while the ink, history and settings kinds need an exact entry name;
        // restore with a non-empty selection skips entries that map to null.
        name.startsWith("audio/") -> "audio"
        name.startsWith("video/") -> "video"
        name.startsWith("image/") -> "image"
        name.startsWith("link/") || name.startsWith("book/") -> "book"
        name == "ink/strokes.json" -> "ink"
        name == "ink/boxes.json" -> "box"
        name == "ink/text.json" -> "text"
        name == "ink/comments.json" -> "comment"
        name == "ink/rules.json" -> "rule"
        name == "history/rows.json" -> "history"
        name == "settings/settings.json" -> "settings"
        else -> null
    }

    // This file shows part 5 of 11 of the SharedDataVault object. This part holds the
    // restore routine: it stages each selected archive entry as a restore step, applies
    // the steps in order, and rolls back on failure.
    // Used here, declared in other parts:
    //   fun email(context: Context): String
    //   private fun entryKind(name: String): String?
    //   private fun copyEntry(zip: ZipInputStream, dest: File, halt: () -> Boolean): Long
    //   private fun entryLabel(name: String): String
    //   class RestoreUndo(context: Context)

    /** One restore step: the label for progress display, its size in bytes
     *  (for progress), and the action that applies it. */
    private class RestoreWork(
        val label: String,
        val size: Long,
        val run: suspend (RestoreUndo) -> Unit
    )

    /**
     * Restores the chosen data kinds ([selected]; empty means all) from the
     * archive at [plain].
     *
     *  1. read each archive entry one at a time; small JSON entries are read
     *     into memory, media and pdf entries are staged in a scratch folder;
     *     each matching entry becomes a [RestoreWork] step;
     *  2. snapshot the current data through [RestoreUndo];
     *  3. apply the steps; a failing or halted step rolls everything back.
     * The scratch folder is always deleted.
     * Returns true when it applied, false when no email is known, [plain] is
     * not a file, or no entry matched.
     */
    suspend fun restore(context: Context, plain: File, selected: Set<String>, pulse: SavePulse?, halt: () -> Boolean, forEmail: String = ""): Boolean {
        /**
         * forEmail overrides the profile address, but here it is only checked for "@": plain is
         * already a decrypted zip, so the address is not used to unlock anything. A halt or a
         * failing step is rethrown after rollback rather than reported as false.
         */
        val saved = forEmail.ifBlank { email(context) }
        if (!saved.contains("@")) return false
        if (!plain.isFile) return false
        /**
         * The scratch folder is named from the current time, and each staged file is named p<n>
         * from the step count at that moment, so two entries with the same file name never collide
         * on disk.
         */
        val scratch = File(context.cacheDir, "vault-parts-${System.currentTimeMillis()}").also { it.mkdirs() }
        try {
            val work = mutableListOf<RestoreWork>()

            // Pass 1 — read entries one at a time; media entries go to the
            // scratch folder, JSON entries stay in memory
            var archiveBytes = 0L
            // The archive file length is used as the read total while archiveBytes counts
            // uncompressed bytes, so the pulses below cap the done figure at the total.
            val total = plain.length().coerceAtLeast(1L)
            plain.inputStream().buffered().use { input ->
                ZipInputStream(input).use { zip ->
                    while (true) {
                        val entry = zip.nextEntry ?: break
                        // Stop requests are checked once per entry here and once per buffer inside
                        // copyEntry.
                        if (halt()) throw SaveHalted()
                        val name = entry.name.replace('\\', '/')
                        val kind = entryKind(name)
                        // An empty selection takes every non-directory entry; otherwise the
                        // entry's kind must be known and selected.
                        if (!entry.isDirectory && (selected.isEmpty() || (kind != null && kind in selected))) {
                            val label = entryLabel(name)
                            pulse?.pulse(label, 0, 0, archiveBytes, total, "read", archiveBytes, total)
                            // Media and PDF entries are copied to scratch files so only one buffer
                            // of each is in memory at a time; the JSON lists are small enough to
                            // read whole.
                            val isMedia = name.contains("/files/") || (name.startsWith("pdf/") && name.endsWith(".pdf"))
                            if (isMedia) {
                                val dest = File(scratch, "p${work.size}")
                                // extract one at a time — never the whole archive
                                val copied = copyEntry(zip, dest, halt)
                                // Each step counts at least 1 byte toward progress, so empty
                                // entries still move the bar and the total is never zero.
                                val size = copied.coerceAtLeast(1L)
                                archiveBytes += copied
                                pulse?.pulse(label, 0, 0, archiveBytes.coerceAtMost(total), total, "read", archiveBytes.coerceAtMost(total), total)
                                // The step only captures the staged file; nothing is merged until
                                // pass 3, after the snapshot.
                                val step: (suspend (RestoreUndo) -> Unit)? = when {
                                    name.startsWith("pdf/") && name.endsWith(".pdf") -> restorePdfFile(context, name, dest)
                                    name.startsWith("audio/files/") -> restoreAudioFile(context, name, dest)
                                    name.startsWith("video/files/") -> restoreVideoFile(context, name, dest)
                                    name.startsWith("image/files/") -> restoreImageFile(context, name, dest)
                                    name.startsWith("link/files/") || name.startsWith("book/files/") -> restoreDocFile(context, name, dest)
                                    else -> null
                                }
                                if (step != null) work.add(RestoreWork(label, size, step))
                            } else {
                                // Read fully because the row merges parse the whole JSON text at
                                // once.
                                val bytes = zip.readBytes()
                                val size = bytes.size.toLong().coerceAtLeast(1L)
                                archiveBytes += bytes.size
                                pulse?.pulse(label, 0, 0, archiveBytes.coerceAtMost(total), total, "read", archiveBytes.coerceAtMost(total), total)
                                val step: (suspend (RestoreUndo) -> Unit)? = when (name) {
                                    "settings/settings.json" -> restoreSettings(context, bytes)
                                    "history/rows.json" -> restoreHistoryRows(context, bytes)
                                    "image/own_image.json", "image/rows.json" -> restoreImageRows(context, bytes)
                                    "audio/own_audio.json", "audio/rows.json" -> restoreAudio(context, bytes)
                                    "video/own_video.json", "video/rows.json" -> restoreVideo(context, bytes)
                                    "book/rows.json", "link/rows.json" -> restoreBookLinkRows(context, bytes)
                                    "ink/strokes.json" -> restoreInkStrokes(context, bytes)
                                    "ink/text.json" -> restoreInkText(context, bytes)
                                    "ink/rules.json" -> restoreInkRules(context, bytes)
                                    "ink/boxes.json" -> restoreInkBoxes(context, bytes)
                                    "ink/comments.json" -> restoreInkComments(context, bytes)
                                    else -> null
                                }
                                if (step != null) work.add(RestoreWork(label, size, step))
                            }
                        }
                        zip.closeEntry()
                    }
                }
            }
            // Nothing matched the selection; the finally block still removes the scratch folder.
            if (work.isEmpty()) return false

            // Pass 2 — snapshot; any failure rolls everything back
            val undo = RestoreUndo(context)
            try {
                val totalSize = work.sumOf { it.size }.coerceAtLeast(1L)
                // The snapshot stage is reported as 0 of 1 because its length is not known in
                // bytes.
                pulse?.pulse("আগের ডাটা রাখা হচ্ছে", 0, work.size, 0, totalSize, "prep", 0, 1L)
                // Runs before any step so every database and settings file is copied while still
                // untouched; later keep calls only add media or PDF targets the snapshot did not
                // cover.
                undo.snapshot(context)
                // Pass 3 — apply with byte-accurate step progress
                var doneBytes = 0L
                var doneItems = 0
                pulse?.pulse(work[0].label, 0, work.size, 0, totalSize, "copy", 0, totalSize)
                for (step in work) {
                    if (halt()) throw SaveHalted()
                    pulse?.pulse(step.label, doneItems, work.size, doneBytes, totalSize, "copy", doneBytes, totalSize)
                    // Steps run in archive order; a row list may run before or after the files it
                    // refers to, depending on where each entry sits in the zip.
                    step.run(undo)
                    doneBytes += step.size
                    doneItems += 1
                    pulse?.pulse(step.label, doneItems, work.size, doneBytes, totalSize, "copy", doneBytes, totalSize)
                }
                // Deleting the backups is the last thing on success; the return inside try still
                // lets the finally clear the scratch folder.
                undo.commit()
                return true
            } catch (e: SaveHalted) {
                // Restores every snapshot and kept file and deletes files the steps created before
                // the stop is passed on.
                undo.rollback(context)
                throw e
            } catch (e: Exception) {
                // Any other failure is also rolled back and rethrown, so callers see the original
                // exception rather than false.
                undo.rollback(context)
                throw e
            }
        } finally {
            // Runs on every exit path, including early returns and exceptions, so staged parts
            // never outlive the call.
            scratch.deleteRecursively()
        }
    }

    /**
     * Streams the current zip entry into dest and returns the bytes written; a stop leaves a
     * partial file, which the scratch cleanup in restore removes.
     */
    private fun copyEntry(zip: ZipInputStream, dest: File, halt: () -> Boolean): Long {
        var n = 0L
        dest.outputStream().buffered().use { out ->
            val buf = ByteArray(256 * 1024)
            while (true) {
                if (halt()) throw SaveHalted()
                val read = zip.read(buf)
                if (read < 0) break
                out.write(buf, 0, read)
                n += read
            }
        }
        return n
    }

    /**
     * Holds the whole archive and every entry in memory, so it suits small vaults; it accepts
     * either an already-decrypted zip or a sealed vault.
     */
    suspend fun restore(context: Context, sealed: ByteArray, selected: Set<String> = emptySet(),
        pulse: SavePulse? = null, halt: () -> Boolean = { false }, chosen: String = ""): Boolean {
        val mail = if (chosen.isBlank()) email(context) else chosen
        if (!mail.contains("@")) return false
        // A plain zip archive starts with "PK"; anything else still has to be unlocked.
        val plain = if (sealed.size >= 4 && sealed[0] == 'P'.code.toByte() && sealed[1] == 'K'.code.toByte()) sealed else {
            pulse?.pulse("তালা খোলা হচ্ছে", 0, 1, 0L, sealed.size.toLong(), "unlock", 0L, sealed.size.toLong())
            open(sealed, mail) { done, total ->
                pulse?.pulse("তালা খোলা হচ্ছে", 0, 1, done, total, "unlock", done, total)
            } ?: return false
        }
        val works = ArrayList<RestoreWork>()
        var plainBytes = plain.size.toLong().coerceAtLeast(1L)
        var decoded = 0L
        ZipInputStream(ByteArrayInputStream(plain)).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                if (halt()) throw SaveHalted()
                val path = entry.name.replace('\\', '/')
                val kind = entryKind(path)
                // An empty selection takes every entry; otherwise the entry's kind must be known
                // and selected. Unlike the file-based restore, directory entries are not filtered
                // out here.
                if (!selected.isNotEmpty() || (kind != null && kind in selected)) {
                    val label = entryLabel(path)
                    pulse?.pulse(label, 0, 0, decoded, plainBytes, "read", decoded, plainBytes)
                    val bytes = zip.readBytes()
                    decoded += bytes.size
                    pulse?.pulse(label, 0, 0, decoded.coerceAtMost(plainBytes), plainBytes, "read", decoded.coerceAtMost(plainBytes), plainBytes)
                    val size = bytes.size.toLong().coerceAtLeast(1L)
                    // Every matching entry, media included, is kept as a byte array captured by
                    // its job, so memory use grows with the archive.
                    val job: (suspend (RestoreUndo) -> Unit)? = when {
                        path == "history/rows.json" -> { u -> restoreHistoryRows(context, bytes, u) }
                        path == "settings/settings.json" -> { u -> restoreSettings(context, bytes, u) }
                        path.startsWith("pdf/") && path.endsWith(".pdf") -> { u -> restorePdfFile(context, path, bytes, u) }
                        path.startsWith("audio/files/") -> { u -> restoreAudioFile(context, path, bytes, u) }
                        path.startsWith("video/files/") -> { u -> restoreVideoFile(context, path, bytes, u) }
                        path.startsWith("image/files/") -> { u -> restoreImageFile(context, path, bytes, u) }
                        path.startsWith("link/files/") || path.startsWith("book/files/") -> { u -> restoreLinkFile(context, path, bytes, u) }
                        path == "audio/rows.json" || path == "audio/own_audio.json" -> { u -> restoreAudioRows(context, bytes, u) }
                        path == "video/rows.json" || path == "video/own_video.json" -> { u -> restoreVideoRows(context, bytes, u) }
                        path == "image/rows.json" || path == "image/own_image.json" -> { u -> restoreImageRows(context, bytes, u) }
                        path == "link/rows.json" || path == "book/rows.json" -> { u -> restoreLinkRows(context, bytes, u) }
                        path == "ink/strokes.json" -> { u -> restoreInkStrokes(context, bytes, u) }
                        path == "ink/boxes.json" -> { u -> restoreInkBoxes(context, bytes, u) }
                        path == "ink/text.json" -> { u -> restoreInkText(context, bytes, u) }
                        path == "ink/comments.json" -> { u -> restoreInkComments(context, bytes, u) }
                        path == "ink/rules.json" -> { u -> restoreInkRules(context, bytes, u) }
                        else -> null
                    }
                    if (job != null) works.add(RestoreWork(label, size, job))
                }
                zip.closeEntry()
                entry = zip.nextEntry
            }
        }
        if (works.isEmpty()) return false
        // The same snapshot, apply and rollback sequence as the file-based restore, with steps
        // reading from memory instead of scratch files.
        val undo = RestoreUndo(context)
        try {
            val totalBytes = works.sumOf { it.size }.coerceAtLeast(1L)
            pulse?.pulse("আগের ডাটা রাখা হচ্ছে", 0, works.size, 0L, totalBytes, "prep", 0L, 1L)
            undo.snapshot(context)
            var doneBytes = 0L
            var doneItems = 0
            pulse?.pulse(works[0].label, 0, works.size, 0L, totalBytes, "copy", 0L, totalBytes)
            for (work in works) {
                if (halt()) throw SaveHalted()
                pulse?.pulse(work.label, doneItems, works.size, doneBytes, totalBytes, "copy", doneBytes, totalBytes)
                work.run(undo)
                doneBytes += work.size
                doneItems += 1
                pulse?.pulse(work.label, doneItems, works.size, doneBytes, totalBytes, "copy", doneBytes, totalBytes)
            }
            undo.commit()
            return true
        } catch (e: SaveHalted) {
            undo.rollback(context)
            throw e
        } catch (e: Exception) {
            undo.rollback(context)
            throw e
        }
    }

    /**
     * File entries show their own name and row lists show the kind label. entryKind returns "pdf"
     * only for names ending in ".pdf", so the pdf branch always shows the file name.
     */
    private fun entryLabel(path: String): String {
        val name = path.substringAfterLast('/')
        return when (entryKind(path)) {
            "pdf" -> if (name.endsWith(".json")) "পিডিএফ" else name
            "audio" -> if (name.endsWith(".json")) "অডিও" else name
            "video" -> if (name.endsWith(".json")) "ভিডিও" else name
            "image" -> if (name.endsWith(".json")) "ইমেজ" else name
            "book" -> if (name.endsWith(".json")) "বুক লিংক" else name
            "ink" -> "হাতে আঁকা"
            "box" -> "বক্স"
            "text" -> "টেক্সট"
            "rule" -> "রুল"
            "history" -> "\u09aa\u09a1\u09bc\u09be\u09b0 \u0987\u09a4\u09bf\u09b9\u09be\u09b8"
            "comment" -> "কমেন্ট"
            "settings" -> "সেটিংস"
            else -> name
        }
    }

    /**
     * Creates the folder on first use as a side effect, even when called only to measure.
     */
    private fun mediaDir(context: Context, name: String): File =
        File(context.filesDir, name).apply { if (!isDirectory) mkdirs() }

    /**
     * Opens, or creates, the named database and turns every row into a JSON object; any failure,
     * such as a table that does not exist yet, returns a fresh empty array, so that kind counts as
     * zero.
     */
    private fun queryJson(context: Context, dbName: String, sql: String): JSONArray {
        val arr = JSONArray()
        return try {
            val db = context.applicationContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null)
            db.use { d -> d.rawQuery(sql, null).use { c -> while (c.moveToNext()) arr.put(cursorObject(c)) } }
            arr
        } catch (e: Exception) {
            JSONArray()
        }
    }

    /**
     * Integers are stored as long, floats as double, and SQL NULL as an empty string, so the
     * merges read a missing text value back as "" rather than null.
     */
    private fun cursorObject(cursor: android.database.Cursor): JSONObject {
        val item = JSONObject()
        for (index in 0 until cursor.columnCount) {
            val name = cursor.getColumnName(index)
            when (cursor.getType(index)) {
                android.database.Cursor.FIELD_TYPE_INTEGER -> item.put(name, cursor.getLong(index))
                android.database.Cursor.FIELD_TYPE_FLOAT -> item.put(name, cursor.getDouble(index))
                android.database.Cursor.FIELD_TYPE_NULL -> item.put(name, "")
                else -> item.put(name, cursor.getString(index).orEmpty())
            }
        }
        return item
    }

    /**
     * Reads the whole table and keeps rows whose media file was modified in the range; the range
     * applies to the file on disk, not to any date column.
     */
    private fun mediaRows(
        context: Context,
        databaseName: String,
        table: String,
        folder: String,
        fromMilliseconds: Long,
        toMilliseconds: Long
    ): JSONArray {
        val root = mediaDir(context, folder)
        val source = queryJson(context, databaseName, "SELECT * FROM $table")
        val rows = JSONArray()
        for (index in 0 until source.length()) {
            val row = source.optJSONObject(index) ?: continue
            if (namedFileInRange(root, row.optString("file_name"), fromMilliseconds, toMilliseconds)) rows.put(row)
        }
        return rows
    }

    // Rows without a name or without a file on disk are always kept.
    private fun namedFileInRange(root: File, raw: String, fromMilliseconds: Long, toMilliseconds: Long): Boolean {
        // Only the last path segment is used, so a stored "/some/dir/a.mp3" is looked up as a.mp3
        // inside the media folder.
        val fileName = File(raw).name
        // Rows with no file name, or whose file is gone, pass the filter so their data is not lost
        // from an export.
        if (fileName.isBlank()) return true
        val file = File(root, fileName)
        if (!file.isFile) return true
        val modified = file.lastModified()
        return fromMilliseconds <= modified && modified <= toMilliseconds
    }

    private fun linkRows(context: Context): JSONArray =
        queryJson(context, "page_link.db", "SELECT * FROM own_link")

    /**
     * With bookLink false it returns the complement, the rows whose kind is not a book-link kind.
     */
    private fun filterKind(rows: JSONArray, bookLink: Boolean): JSONArray {
        val result = JSONArray()
        for (index in 0 until rows.length()) {
            val row = rows.optJSONObject(index) ?: continue
            if ((row.optString("kind") in bookLinkKinds) == bookLink) result.put(row)
        }
        return result
    }

    /**
     * Skips strokes whose tool is "rule" in any letter case; those go to ruleRows, so the two
     * lists split the stroke table between them.
     */
    private suspend fun inkRows(context: Context): JSONArray {
        val rows = JSONArray()
        BookmarkDatabase.getDatabase(context).inkStrokeDao().getAllOnce().forEach { stroke ->
            if (stroke.tool.equals("rule", ignoreCase = true)) return@forEach
            rows.put(JSONObject()
                .put("book_id", stroke.bookId)
                .put("page_index", stroke.pageIndex)
                .put("color", stroke.color)
                .put("thickness", stroke.thickness)
                .put("opacity", stroke.opacity)
                .put("points", stroke.points)
                .put("tool", stroke.tool)
                .put("file_name", stroke.fileName))
        }
        return rows
    }

    private suspend fun ruleRows(context: Context): JSONArray {
        val rows = JSONArray()
        BookmarkDatabase.getDatabase(context).inkStrokeDao().getAllOnce().forEach { stroke ->
            if (!stroke.tool.equals("rule", ignoreCase = true)) return@forEach
            // The tool is always written as lowercase "rule" whatever case is stored, and "method"
            // is fixed to "flat".
            rows.put(JSONObject()
                .put("book_id", stroke.bookId)
                .put("page_index", stroke.pageIndex)
                .put("color", stroke.color)
                .put("thickness", stroke.thickness)
                .put("opacity", stroke.opacity)
                .put("method", "flat")
                .put("points", stroke.points)
                .put("tool", "rule")
                .put("file_name", stroke.fileName))
        }
        return rows
    }

    private suspend fun boxRows(context: Context): JSONArray {
        val rows = JSONArray()
        // Box coordinates are written as box_left, box_top, box_right and box_bottom, the keys
        // mergeBoxes reads back.
        BookmarkDatabase.getDatabase(context).highlightDao().getAllOnce().forEach { box ->
            rows.put(JSONObject()
                .put("book_id", box.bookId)
                .put("page_index", box.pageIndex)
                .put("color", box.color)
                .put("opacity", box.opacity)
                .put("box_left", box.left)
                .put("box_top", box.top)
                .put("box_right", box.right)
                .put("box_bottom", box.bottom)
                .put("file_name", box.fileName))
        }
        return rows
    }

    private suspend fun textRows(context: Context): JSONArray {
        val rows = JSONArray()
        // Tagged with kind "text" so mergeTexts accepts these rows and mergeComments skips them.
        BookmarkDatabase.getDatabase(context).pdfTextDao().getAllOnce().forEach { item ->
            rows.put(JSONObject()
                .put("book_id", item.bookId)
                .put("page_index", item.pageIndex)
                .put("kind", "text")
                .put("x", item.x)
                .put("y", item.y)
                .put("text", item.text)
                .put("color", item.color)
                .put("font", item.font)
                .put("size", item.size)
                .put("opacity", item.opacity)
                .put("box_width", item.boxWidth)
                .put("file_name", item.fileName))
        }
        return rows
    }

    private suspend fun commentRows(context: Context): JSONArray {
        val rows = JSONArray()
        // Tagged with kind "comment" and the box colour under "color", which mergeComments maps
        // back to boxColor.
        BookmarkDatabase.getDatabase(context).pdfCommentDao().getAllOnce().forEach { item ->
            rows.put(JSONObject()
                .put("book_id", item.bookId)
                .put("page_index", item.pageIndex)
                .put("kind", "comment")
                .put("x", item.x)
                .put("y", item.y)
                .put("text", item.text)
                .put("color", item.boxColor)
                .put("font", item.font)
                .put("size", item.size)
                .put("file_name", item.fileName))
        }
        return rows
    }

    /**
     * Counts distinct non-zero book_id values: rows with ids 3, 3, 0 and 5 give {3, 5}, so 2.
     */
    private fun distinctBooks(rows: JSONArray): Int =
        (0 until rows.length())
            .map { rows.optJSONObject(it)?.optInt("book_id") ?: 0 }
            .filter { it != 0 }
            .distinct()
            .size

    /**
     * Size is the sum of distinct, existing media files plus the JSON text of the rows; a name
     * shared by several rows is counted once.
     */
    private fun packMeasure(
        id: String,
        label: String,
        rows: JSONArray,
        media: File
    ): KindMeasure {
        val files = (0 until rows.length())
            .map { rowFileName(rows.optJSONObject(it)) }
            .filter { it.isNotBlank() }
            .toSet()
        val mediaBytes = files.sumOf { name -> File(media, name).takeIf { it.isFile }?.length() ?: 0L }
        val rowBytes = if (rows.length() == 0) 0L else rows.toString().toByteArray(Charsets.UTF_8).size.toLong()
        return KindMeasure(id, label, rows.length(), distinctBooks(rows), mediaBytes + rowBytes)
    }

    /**
     * For row-only kinds the size is the UTF-8 length of the serialized array, and 0 when it is
     * empty.
     */
    private fun jsonMeasure(id: String, label: String, rows: JSONArray): KindMeasure =
        KindMeasure(
            id,
            label,
            rows.length(),
            distinctBooks(rows),
            if (rows.length() == 0) 0L else rows.toString().toByteArray(Charsets.UTF_8).size.toLong()
        )

    // Falls back to "target_file" when the row has no "file_name".
    private fun rowFileName(row: JSONObject?): String =
        File(row?.optString("file_name").orEmpty().ifBlank { row?.optString("target_file").orEmpty() }).name

    /**
     * Writes media straight into an open zip with no stop check or progress; returns false and
     * writes nothing when there are no rows.
     */
    private fun writeMedia(zip: ZipOutputStream, folder: String, rows: JSONArray, media: File): Boolean {
        if (rows.length() == 0) return false
        val files = linkedSetOf<String>()
        for (index in 0 until rows.length()) {
            val name = rowFileName(rows.optJSONObject(index))
            if (name.isBlank() || !files.add(name)) continue
            File(media, name).takeIf { it.isFile }?.let { putFile(zip, "$folder/files/$name", it) }
        }
        putText(zip, "$folder/rows.json", withoutId(rows).toString())
        return true
    }

    /**
     * Each row is rebuilt from its own text, so removing "id" does not touch the source array; a
     * non-object item becomes an empty object.
     */
    private fun withoutId(rows: JSONArray): JSONArray {
        val copy = JSONArray()
        for (index in 0 until rows.length()) {
            val item = JSONObject(rows.optJSONObject(index)?.toString().orEmpty().ifBlank { "{}" })
            item.remove("id")
            copy.put(item)
        }
        return copy
    }

    /**
     * Non-object items of source are skipped; objects are added to target as they are.
     */
    private fun appendRows(target: JSONArray, source: JSONArray) {
        for (index in 0 until source.length()) source.optJSONObject(index)?.let { target.put(it) }
    }

    /**
     * Returns false and writes no entry for an empty array.
     */
    private fun writeJson(zip: ZipOutputStream, name: String, rows: JSONArray): Boolean {
        if (rows.length() == 0) return false
        putText(zip, name, rows.toString())
        return true
    }

    /**
     * Copies the file into a new entry without stop checks or progress callbacks.
     */
    private fun putFile(zip: ZipOutputStream, name: String, file: File) {
        zip.putNextEntry(ZipEntry(name))
        FileInputStream(file).use { stream -> stream.copyTo(zip) }
        zip.closeEntry()
    }

    // Book PDFs named "book_<id>.pdf" (previews excluded) modified within the range.
    private fun pdfFiles(context: Context, fromMs: Long, toMs: Long): List<Pair<Int, File>> =
        (context.filesDir.listFiles() ?: emptyArray()).mapNotNull { file ->
            val name = file.name
            // Only book_<id>.pdf files directly in filesDir count, and any name containing
            // "preview" is excluded.
            if (!name.startsWith("book_") || !name.endsWith(".pdf") || name.contains("preview")) {
                return@mapNotNull null
            }
            if (file.lastModified() !in fromMs..toMs) return@mapNotNull null
            // A name whose middle part is not an integer, such as book_abc.pdf, is dropped.
            name.removePrefix("book_").removeSuffix(".pdf").toIntOrNull()?.let { id -> id to file }
        }

    /**
     * Only history rows with lastReadTime inside the range are exported.
     */
    private suspend fun historyRows(context: Context, fromMs: Long, toMs: Long): JSONArray {
        val dao = BookmarkDatabase.getDatabase(context).historyDao()
        val array = JSONArray()
        dao.getAllHistoryOnce().forEach { entity ->
            if (entity.lastReadTime in fromMs..toMs) {
                // Rows with a positive book id get the key "book:<id>"; others fall back to their
                // file name, which is also stored as the title.
                val key = if (entity.bookId > 0) "book:${entity.bookId}" else entity.fileName
                array.put(
                    JSONObject().put("file_key", key).put("book_id", entity.bookId)
                        .put("title", entity.fileName).put("author", "").put("path", "")
                        .put("last_read_ms", entity.lastReadTime).put("last_page", entity.lastPage)
                        .put("total_pages", entity.totalPages).put("duration_ms", entity.readDurationMs)
                        .put("read_count", entity.readCount)
                )
            }
        }
        return array
    }

    /**
     * Matches incoming rows by book id when it is positive, otherwise by title, and inserts a new
     * entity when nothing local matches.
     */
    internal suspend fun mergeHistory(context: Context, rows: JSONArray) {
        val dao = BookmarkDatabase.getDatabase(context).historyDao()
        for (i in 0 until rows.length()) {
            val row = rows.optJSONObject(i) ?: continue
            val bookId = row.optInt("book_id")
            // Falls back to file_key and then a fixed label so the lookup and insert never use a
            // blank title.
            val title = row.optString("title")
                .ifBlank { row.optString("file_key") }
                .ifBlank { "কিতাব" }
            val time = row.optLong("last_read_ms")
            val page = row.optInt("last_page")
            val total = row.optInt("total_pages")
            val duration = row.optLong("duration_ms")
            val count = row.optInt("read_count")
            val local = if (bookId > 0) dao.getHistoryOnce(bookId) else dao.getHistoryByFileNameOnce(title)
            if (local == null) {
                dao.insertHistory(HistoryEntity(title, bookId, time, page, total, duration, count))
            } else if (duration >= local.readDurationMs &&
                (duration != local.readDurationMs || time > local.lastReadTime || page > local.lastPage)
            ) {
                // Incoming row is at least as far along: keep the larger value of each field.
                dao.insertHistory(
                    local.copy(
                        lastReadTime = maxOf(local.lastReadTime, time),
                        lastPage = maxOf(local.lastPage, page),
                        totalPages = maxOf(local.totalPages, total),
                        readDurationMs = maxOf(local.readDurationMs, duration),
                        readCount = maxOf(local.readCount, count)
                    )
                )
            }
        }
    }

    /**
     * Looks at the modification time of the preferences XML file, not at any stored value.
     */
    private fun settingsInRange(context: Context, fromMs: Long, toMs: Long): Boolean {
        val file = File(context.applicationInfo.dataDir, "shared_prefs/app_settings.xml")
        if (!file.exists()) return false
        return file.lastModified() in fromMs..toMs
    }

    /**
     * Reads six preference values, defaulting both languages to "bn" and the fonts to "", so the
     * object always holds six keys.
     */
    private fun settingsJson(context: Context): JSONObject {
        val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        return JSONObject().put("AppLang", prefs.getString("apps_lang", "bn"))
            .put("DbLang", prefs.getString("db_lang", "bn")).put("FontBn", prefs.getString("font_bn", ""))
            .put("FontEn", prefs.getString("font_en", "")).put("FontAr", prefs.getString("font_ar", ""))
            .put("FontUr", prefs.getString("font_ur", ""))
    }

    /**
     * Writes only keys that are blank locally and non-blank in the import, so a local choice is
     * never replaced; apply commits asynchronously.
     */
    internal fun mergeSettings(context: Context, incoming: JSONObject) {
        val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        val editor = prefs.edit()

        // Only fills settings that are still blank locally.
        fun fill(key: String, jsonKey: String) {
            val local = prefs.getString(key, "") ?: ""
            val next = incoming.optString(jsonKey)
            if (local.isBlank() && next.isNotBlank()) {
                editor.putString(key, next)
            }
        }

        fill("apps_lang", "AppLang")
        fill("db_lang", "DbLang")
        fill("font_bn", "FontBn")
        fill("font_en", "FontEn")
        fill("font_ar", "FontAr")
        fill("font_ur", "FontUr")
        editor.apply()
    }

    // An existing file is kept unless the incoming one is larger.
    internal fun mergePdf(context: Context, fileName: String, source: File, undo: RestoreUndo?) {
        // The id is parsed from "book_<id>.pdf" or "<id>.pdf"; any other name is ignored.
        val id = fileName.removeSuffix(".pdf").removePrefix("book_").toIntOrNull() ?: return
        val target = context.getFileStreamPath("book_$id.pdf")
        // An existing file is kept unless the incoming one is strictly larger: a local 2 MB file
        // is kept against an incoming 1.5 MB one.
        if (target.exists() && target.length() >= source.length()) return
        // Recorded before overwriting so rollback can put back the old file, or delete this one if
        // it did not exist before.
        undo?.keep(target)
        source.copyTo(target, overwrite = true)
    }

    internal fun mergePdf(context: Context, fileName: String, bytes: ByteArray, undo: RestoreUndo?) {
        val id = fileName.removeSuffix(".pdf").removePrefix("book_").toIntOrNull() ?: return
        val target = context.getFileStreamPath("book_$id.pdf")
        if (target.exists() && target.length() >= bytes.size) return
        undo?.keep(target)
        target.writeBytes(bytes)
    }

    /**
     * Uses only the entry's last path segment, so the target is always a direct child of the media
     * folder; blank, "." and ".." names are skipped.
     */
    internal fun mergeNamedFile(context: Context, folder: String, entryName: String, source: File, undo: RestoreUndo?) {
        val name = File(entryName).name
        if (name.isBlank() || name == "." || name == "..") return
        val target = File(mediaDir(context, folder), name)
        // The same larger-wins rule as mergePdf: an existing file at least as long as the incoming
        // one is kept.
        if (target.exists() && target.length() >= source.length()) return
        undo?.keep(target)
        source.copyTo(target, overwrite = true)
    }

    internal fun mergeNamedFile(context: Context, folder: String, entryName: String, bytes: ByteArray, undo: RestoreUndo?) {
        val name = File(entryName).name
        if (name.isBlank() || name == "." || name == "..") return
        val target = File(mediaDir(context, folder), name)
        if (target.exists() && target.length() >= bytes.size) return
        undo?.keep(target)
        target.writeBytes(bytes)
    }

    /**
     * Opens or creates the database by name; the callers close it through use.
     */
    private fun openDb(context: Context, name: String): SQLiteDatabase =
        context.applicationContext.openOrCreateDatabase(name, Context.MODE_PRIVATE, null)

    // Routines that merge imported page content (audio, video, images, links, ink strokes, boxes and text)
    // into their local databases, skipping rows that already exist.

    // True when the query returns at least one row.
    private fun hasRow(db: SQLiteDatabase, sql: String, args: Array<String>): Boolean =
        db.rawQuery(sql, args).use { it.moveToFirst() }

    internal fun mergeAudio(context: Context, arr: JSONArray) {
        // Creates the table if missing so an import works on a device that never used audio.
        openDb(context, "page_audio.db").use { db ->
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS own_audio (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER NOT NULL, page_index INTEGER NOT NULL, x REAL NOT NULL, y REAL NOT NULL, duration_ms INTEGER NOT NULL, file_name TEXT NOT NULL)"
        )
        // Adds the title column for older tables; when the column already exists the ALTER fails
        // and runCatching discards the error.
        runCatching { db.execSQL("ALTER TABLE own_audio ADD COLUMN title TEXT NOT NULL DEFAULT ''") }
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            // A row counts as present when book, page and file name match; x, y, duration and
            // title are not compared.
            val exists = hasRow(
                db,
                "SELECT id FROM own_audio WHERE book_id=? AND page_index=? AND file_name=? LIMIT 1",
                arrayOf(o.optInt("book_id").toString(), o.optInt("page_index").toString(), o.optString("file_name"))
            )
            if (exists) continue
            db.execSQL(
                "INSERT INTO own_audio (book_id, page_index, x, y, duration_ms, file_name, title) VALUES (?,?,?,?,?,?,?)",
                arrayOf(o.optInt("book_id"), o.optInt("page_index"), o.optDouble("x"), o.optDouble("y"),
                    o.optInt("duration_ms"), o.optString("file_name"), o.optString("title"))
            )
        }
        }
    }

    internal fun mergeVideo(context: Context, arr: JSONArray) {
        openDb(context, "page_video.db").use { db ->
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS own_video (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER NOT NULL, page_index INTEGER NOT NULL, x REAL NOT NULL, y REAL NOT NULL, kind TEXT NOT NULL, target TEXT NOT NULL, duration_ms INTEGER NOT NULL, file_name TEXT NOT NULL)"
        )
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            // Duplicates are matched on book, page, file name, kind and target together.
            val exists = hasRow(
                db,
                "SELECT id FROM own_video WHERE book_id=? AND page_index=? AND file_name=? AND kind=? AND target=? LIMIT 1",
                arrayOf(
                    o.optInt("book_id").toString(),
                    o.optInt("page_index").toString(),
                    o.optString("file_name"),
                    o.optString("kind"),
                    o.optString("target")
                )
            )
            if (exists) continue
            db.execSQL(
                "INSERT INTO own_video (book_id, page_index, x, y, kind, target, duration_ms, file_name) VALUES (?,?,?,?,?,?,?,?)",
                arrayOf(o.optInt("book_id"), o.optInt("page_index"), o.optDouble("x"), o.optDouble("y"),
                    o.optString("kind"), o.optString("target"), o.optInt("duration_ms"), o.optString("file_name"))
            )
        }
        }
    }

    internal fun mergeImage(context: Context, arr: JSONArray) {
        openDb(context, "page_image.db").use { db ->
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS own_image (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER NOT NULL, page_index INTEGER NOT NULL, x REAL NOT NULL, y REAL NOT NULL, file_name TEXT NOT NULL, title TEXT NOT NULL DEFAULT '', source TEXT NOT NULL DEFAULT 'file', style TEXT NOT NULL DEFAULT 'plain', orient TEXT NOT NULL DEFAULT 'landscape', size REAL NOT NULL DEFAULT 320, height_px REAL NOT NULL DEFAULT 220, source_url TEXT NOT NULL DEFAULT '')"
        )
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val exists = hasRow(
                db,
                "SELECT id FROM own_image WHERE book_id=? AND page_index=? AND file_name=? LIMIT 1",
                arrayOf(o.optInt("book_id").toString(), o.optInt("page_index").toString(), o.optString("file_name"))
            )
            if (exists) continue
            // Reads "size", falling back to "width_px" and then 320 when neither key is present.
            val sz = if (o.has("size")) o.optDouble("size") else o.optDouble("width_px", 320.0)
            db.execSQL(
                "INSERT INTO own_image (book_id, page_index, x, y, file_name, title, source, style, orient, size, height_px, source_url) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
                arrayOf(o.optInt("book_id"), o.optInt("page_index"), o.optDouble("x"), o.optDouble("y"),
                    o.optString("file_name"), o.optString("title"), o.optString("source", "file"),
                    o.optString("style", "plain"), o.optString("orient", "landscape"), sz,
                    o.optDouble("height_px", 220.0), o.optString("source_url"))
            )
        }
        }
    }

    internal fun mergeLink(context: Context, arr: JSONArray) {
        openDb(context, "page_link.db").use { db ->
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS own_link (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER NOT NULL, page_index INTEGER NOT NULL, x REAL NOT NULL, y REAL NOT NULL, kind TEXT NOT NULL, target_book_id INTEGER NOT NULL, target_title TEXT NOT NULL, target_page INTEGER NOT NULL, target_y REAL NOT NULL, target_file TEXT NOT NULL)"
        )
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            // Links are matched on book, page, kind, target book and target file; coordinates and
            // titles are not compared.
            val exists = hasRow(
                db,
                "SELECT id FROM own_link WHERE book_id=? AND page_index=? AND kind=? AND target_book_id=? AND target_file=? LIMIT 1",
                arrayOf(
                    o.optInt("book_id").toString(),
                    o.optInt("page_index").toString(),
                    o.optString("kind"),
                    o.optInt("target_book_id").toString(),
                    o.optString("target_file")
                )
            )
            if (exists) continue
            db.execSQL(
                "INSERT INTO own_link (book_id, page_index, x, y, kind, target_book_id, target_title, target_page, target_y, target_file) VALUES (?,?,?,?,?,?,?,?,?,?)",
                arrayOf(o.optInt("book_id"), o.optInt("page_index"), o.optDouble("x"), o.optDouble("y"),
                    o.optString("kind"), o.optInt("target_book_id"), o.optString("target_title"),
                    o.optInt("target_page"), o.optDouble("target_y"), o.optString("target_file"))
            )
        }
        }
    }

    internal suspend fun mergeInk(context: Context, arr: JSONArray) {
        val ink = BookmarkDatabase.getDatabase(context).inkStrokeDao()
        // Local strokes are read once before the loop, so two identical strokes inside the same
        // import are both inserted; strokes match on book, page and the exact points string.
        val existing = ink.getAllOnce()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val bid = o.optInt("book_id")
            val page = o.optInt("page_index")
            val pts = o.optString("points")
            if (existing.any { it.bookId == bid && it.pageIndex == page && it.points == pts }) continue
            // A blank tool becomes "pen"; rule rows from a separate rules list also land here when
            // passed in, since the tool is not filtered.
            ink.insertStroke(
                InkStrokeEntity(
                    bookId = bid, fileName = o.optString("file_name"), pageIndex = page,
                    tool = o.optString("tool").ifBlank { "pen" }, color = o.optInt("color"),
                    thickness = o.optDouble("thickness").toFloat(),
                    opacity = o.optDouble("opacity", 1.0).toFloat(), points = pts
                )
            )
        }
    }

    internal suspend fun mergeBoxes(context: Context, arr: JSONArray) {
        val dao = BookmarkDatabase.getDatabase(context).highlightDao()
        val existing = dao.getAllOnce()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val bid = o.optInt("book_id")
            val page = o.optInt("page_index")
            val l = o.optDouble("box_left").toFloat()
            val t = o.optDouble("box_top").toFloat()
            val r = o.optDouble("box_right").toFloat()
            val b = o.optDouble("box_bottom").toFloat()
            // Boxes match only when book, page and all four edges are equal as floats after the
            // JSON doubles are narrowed.
            if (existing.any {
                    it.bookId == bid && it.pageIndex == page && it.left == l && it.top == t &&
                        it.right == r && it.bottom == b
                }) continue
            dao.insertHighlight(
                HighlightEntity(
                    bookId = bid, fileName = o.optString("file_name"), pageIndex = page,
                    left = l, top = t, right = r, bottom = b,
                    color = o.optInt("color"), opacity = o.optDouble("opacity", 1.0).toFloat()
                )
            )
        }
    }

    internal suspend fun mergeTexts(context: Context, arr: JSONArray) {
        val dao = BookmarkDatabase.getDatabase(context).pdfTextDao()
        val existing = dao.getAllOnce()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            // Rows with a kind other than blank or "text" are skipped, so comment rows passed in
            // by mistake are not stored as texts.
            if (o.optString("kind").isBlank() != true && o.optString("kind") != "text") continue
            val bid = o.optInt("book_id")
            val page = o.optInt("page_index")
            val text = o.optString("text")
            val x = o.optDouble("x").toFloat()
            val y = o.optDouble("y").toFloat()
            if (existing.any { it.bookId == bid && it.pageIndex == page && it.text == text && it.x == x && it.y == y }) continue
            dao.insertText(
                PdfTextEntity(
                    bookId = bid, fileName = o.optString("file_name"), pageIndex = page,
                    x = x, y = y, text = text, font = o.optString("font").ifBlank { "sans" },
                    size = o.optDouble("size").toFloat(), color = o.optInt("color"),
                    opacity = o.optDouble("opacity", 1.0).toFloat(), boxWidth = o.optDouble("box_width").toFloat()
                )
            )
        }
    }

    // ── import: merge mirrored rows into the local tables ──────────────────
    // Pull what is new, never touch what is already here. Dedup is by
    // content so re-importing the same vault twice in a row adds nothing.

    /** Comment rows (kind blank or "comment"). */
    suspend fun mergeComments(context: Context, rows: JSONArray) {
        val dao = BookmarkDatabase.getDatabase(context).pdfCommentDao()
        // Read once before the loop, so repeated rows within one import are not caught against
        // each other.
        val local = dao.getAllOnce()
        for (i in 0 until rows.length()) {
            val o = rows.optJSONObject(i) ?: continue
            val kind = o.optString("kind")
            // Rows tagged "text" or anything else except "comment" are skipped; blank kinds are
            // treated as comments.
            if (kind.isNotBlank() && kind != "comment") continue
            val bookId = o.optInt("book_id")
            val page = o.optInt("page_index")
            val text = o.optString("text")
            val x = o.optDouble("x").toFloat()
            val y = o.optDouble("y").toFloat()
            val exists = local.any {
                it.bookId == bookId && it.pageIndex == page && it.text == text &&
                    it.x == x && it.y == y
            }
            if (exists) continue
            dao.insertComment(
                PdfCommentEntity(
                    bookId = bookId,
                    fileName = o.optString("file_name"),
                    pageIndex = page,
                    x = x, y = y, text = text,
                    boxColor = o.optInt("color"),
                    font = o.optString("font").ifBlank { "sans" },
                    size = o.optDouble("size").toFloat()
                )
            )
        }
    }

    /** Rule strokes (tool = "rule"). */
    suspend fun mergeRules(context: Context, rows: JSONArray) {
        val dao = BookmarkDatabase.getDatabase(context).inkStrokeDao()
        // Only local rule strokes are compared, and every inserted stroke gets tool "rule"
        // whatever the row says.
        val local = dao.getAllOnce().filter { it.tool.equals("rule", ignoreCase = true) }
        for (i in 0 until rows.length()) {
            val o = rows.optJSONObject(i) ?: continue
            val bookId = o.optInt("book_id")
            val page = o.optInt("page_index")
            val points = o.optString("points")
            val exists = local.any {
                it.bookId == bookId && it.pageIndex == page && it.points == points
            }
            if (exists) continue
            dao.insertStroke(
                InkStrokeEntity(
                    bookId = bookId,
                    fileName = o.optString("file_name"),
                    pageIndex = page,
                    tool = "rule",
                    color = o.optInt("color"),
                    thickness = o.optDouble("thickness").toFloat(),
                    opacity = o.optDouble("opacity", 1.0).toFloat(),
                    points = points
                )
            )
        }
    }

    // ── archive / cipher plumbing ───────────────────────────────────────────

    private fun putFile(
        zip: ZipOutputStream,
        name: String,
        file: File,
        halt: () -> Boolean,
        onSent: (Long) -> Unit
    ) {
        // Reads in 8 * 32 * 1024 = 262,144-byte blocks, checks for a stop before each read and
        // reports the running byte count of this file after each write.
        zip.putNextEntry(ZipEntry(name))
        file.inputStream().use { input ->
            val buf = ByteArray(8 * 32 * 1024)
            var total = 0L
            while (true) {
                if (halt()) throw SaveHalted()
                val n = input.read(buf)
                if (n < 0) break
                zip.write(buf, 0, n)
                total += n
                onSent(total)
            }
        }
        zip.closeEntry()
    }

    /**
     * Writes the whole text as UTF-8 in one entry.
     */
    private fun putText(zip: ZipOutputStream, name: String, text: String) {
        zip.putNextEntry(ZipEntry(name))
        zip.write(text.toByteArray(Charsets.UTF_8))
        zip.closeEntry()
    }

    /**
     * Layout: the magic, one length byte, the email bytes, 4 random prefix bytes, then chunks of
     * at most 1 MiB each written as a 4-byte little-endian plain length, the ciphertext and its
     * 16-byte tag. A 2,500,000-byte zip becomes chunks of 1048576, 1048576 and 402848 under
     * counters 0, 1 and 2.
     */
    private fun seal(plain: ByteArray, email: String, onRead: (Long) -> Unit = {}): ByteArray {
        val key = SecretKeySpec(derive(email), "AES")
        val prefix = ByteArray(4)
        SecureRandom().nextBytes(prefix)
        val out = ByteArrayOutputStream()
        out.write("FNVAULT1".toByteArray(Charsets.US_ASCII))
        // The header stores the address as given, while derive trims and lowercases it; open
        // compares ignoring case, so case alone does not stop a match.
        val idBytes = email.toByteArray(Charsets.UTF_8)
        // The length is stored in a single byte, so the id is capped at 255 bytes.
        val idLen = idBytes.size.coerceAtMost(255)
        out.write(idLen)
        out.write(idBytes.copyOf(idLen))
        out.write(prefix)
        var counter = 0L
        var offset = 0
        while (offset < plain.size) {
            val chunkLen = min(1048576, plain.size - offset)
            val iv = ByteArray(12)
            prefix.copyInto(iv, 0, 0, prefix.size)
            // The 12-byte nonce is the random prefix followed by the chunk counter as an 8-byte
            // little-endian long, so each chunk of one vault gets a distinct nonce.
            ByteBuffer.wrap(iv, prefix.size, 8).order(ByteOrder.LITTLE_ENDIAN).putLong(counter++)
            val c = Cipher.getInstance("AES/GCM/NoPadding")
            c.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
            val sealed = c.doFinal(plain, offset, chunkLen)
            // doFinal returns ciphertext followed by tag; writing them in that same order leaves
            // the bytes exactly as doFinal produced them.
            val tag = sealed.copyOfRange(sealed.size - 16, sealed.size)
            val ct = sealed.copyOf(sealed.size - 16)
            out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(chunkLen).array())
            out.write(ct)
            out.write(tag)
            offset += chunkLen
            onRead(offset.toLong())
        }
        return out.toByteArray()
    }

    // ── friendly names ──────────────────────────────────────────────────────

    private fun openEntryName(name: String): String {
        // Used by the preview: row lists get a kind label, and any other entry its file name, or a
        // fixed label when the name ends in "/".
        val file = name.substringAfterLast('/')
        return when (name) {
            "book/rows.json" -> "বুক লিংক"
            "link/rows.json" -> "বুক লিংক"
            "image/rows.json", "image/own_image.json" -> "ইমেজের তালিকা"
            "video/rows.json", "video/own_video.json" -> "ভিডিওর তালিকা"
            "audio/rows.json", "audio/own_audio.json" -> "অডিওর তালিকা"
            "history/rows.json" -> "\u09aa\u09a1\u09bc\u09be\u09b0 ইতিহাস"
            "ink/comments.json" -> "কমেন্ট"
            "ink/strokes.json" -> "হাতে আঁকা"
            "ink/text.json" -> "টেক্সট"
            "ink/boxes.json" -> "বক্স"
            "ink/rules.json" -> "রুল"
            "settings/settings.json" -> "সেটিংস"
            else -> file.ifBlank { "ভল্ট" }
        }
    }

    /**
     * Checked by openTo and open; seal and headerEmail spell the same eight characters directly.
     */
    private const val MAGIC = "FNVAULT1"

    /**
     * Bytes is -1 when a preview built from an archive found only row lists, meaning the size was
     * not measured.
     */
    data class KindMeasure(
        val id: String,
        val title: String,
        val count: Int,
        val books: Int,
        val bytes: Long,
    )

    // Vault layout: magic, one email-length byte, the email, a 4-byte nonce prefix,
    // then chunks of (little-endian length, AES-GCM ciphertext with 16-byte tag).
    private fun openTo(
        sealed: File,
        email: String,
        dest: File,
        onRead: (Long, Long) -> Unit
    ): Boolean {
        /**
         * Streams the vault from disk and writes plaintext to dest one chunk at a time, so neither
         * whole vault nor whole zip is held in memory.
         */
        if (!sealed.isFile) return false
        val total = sealed.length().coerceAtLeast(1L)
        return try {
            BufferedInputStream(FileInputStream(sealed), 8192).use { input ->
                val magic = ByteArray(MAGIC.length)
                if (readExact(input, magic) != MAGIC.length || String(magic, Charsets.US_ASCII) != MAGIC) {
                    throw IllegalStateException("vault")
                }
                // A single byte gives the address length 0..255; -1 means the file ended inside
                // the header.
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
                        // Zero bytes at a chunk boundary is a clean end; a partial length field is
                        // treated as a broken vault.
                        if (lengthRead == 0) break
                        if (lengthRead < 4) throw IllegalStateException("vault")
                        val part = ByteBuffer.wrap(lengthBuf).order(ByteOrder.LITTLE_ENDIAN).int
                        if (part <= 0) throw IllegalStateException("vault")
                        // Each chunk holds its stated plain length plus the 16-byte tag, which GCM
                        // verifies and strips inside doFinal.
                        val data = ByteArray(part + 16)
                        if (readExact(input, data) != data.size) throw IllegalStateException("vault")
                        val nonce = ByteArray(12)
                        prefix.copyInto(nonce)
                        ByteBuffer.wrap(nonce, 4, 8).order(ByteOrder.LITTLE_ENDIAN).putLong(counter++)
                        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, nonce))
                        sink.write(cipher.doFinal(data))
                        read += 4L + data.size
                        onRead(read.coerceAtMost(total), total)
                    }
                }
                // Success also requires a non-empty output, so a vault with a header but no chunks
                // reports false.
                dest.isFile && dest.length() > 0L
            }
        } catch (_: Exception) {
            dest.delete()
            false
        }
    }

    /**
     * Loops because read may return fewer bytes than asked; returns the count actually filled,
     * which is less than the buffer size only at end of stream.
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
        // Offset 9 is the first email byte, after the 8 magic bytes and the length byte.
        var offset = MAGIC.length + 1
        if (sealed.size < offset + 4) return null
        if (String(sealed, 0, MAGIC.length, Charsets.US_ASCII) != MAGIC) return null
        val emailLength = sealed[MAGIC.length].toInt() and 0xff
        // Makes sure the address and the 4-byte prefix are inside the array before they are read.
        if (sealed.size < offset + emailLength + 4) return null
        val vaultEmail = String(sealed, offset, emailLength, Charsets.UTF_8)
        offset += emailLength
        if (!vaultEmail.equals(email, ignoreCase = true)) return null
        val prefix = sealed.copyOfRange(offset, offset + 4)
        offset += 4
        val key = SecretKeySpec(derive(email), "AES")
        val plain = ByteArrayOutputStream()
        var counter = 0L
        // Stops when fewer than 4 bytes remain, so 1 to 3 trailing bytes are ignored; a length
        // that is not positive or runs past the end returns null.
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
            // Unlike openTo, a tag failure is not caught here: doFinal throws and the exception
            // reaches the caller.
            plain.write(cipher.doFinal(data))
            onRead(offset.toLong(), sealed.size.toLong())
        }
        return plain.toByteArray()
    }

    private fun derive(email: String): ByteArray {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(pepper)
        digest.update(email.trim().lowercase().toByteArray(Charsets.UTF_8))
        return digest.digest()
    }

    /** Ends a save or restore that was asked to stop. */
    private fun exportStop(halt: () -> Boolean) {
        // Used by export at each step boundary and inside progress callbacks, so a stop takes
        // effect at the next callback rather than at once.
        if (halt()) throw SaveHalted()
    }

    // Restore steps of the staged archive: a media part on disk, or a JSON entry held in memory.
    private fun restorePdfFile(context: Context, name: String, part: File): suspend (RestoreUndo) -> Unit = { u -> u.mergePdfPart(context, name, part) }
    /**
     * These return lambdas that do nothing until pass 3 of the file-based restore invokes them
     * with the shared RestoreUndo.
     */
    private fun restoreAudioFile(context: Context, name: String, part: File): suspend (RestoreUndo) -> Unit = { u -> u.mergeAudioFile(context, name, part) }
    private fun restoreVideoFile(context: Context, name: String, part: File): suspend (RestoreUndo) -> Unit = { u -> u.mergeVideoFile(context, name, part) }
    private fun restoreImageFile(context: Context, name: String, part: File): suspend (RestoreUndo) -> Unit = RestorePageImageMerge(context, name, part)::invoke
    private fun restoreDocFile(context: Context, name: String, part: File): suspend (RestoreUndo) -> Unit = RestorePageLinkMerge(context, name, part)::invoke
    private fun restoreSettings(context: Context, bytes: ByteArray): suspend (RestoreUndo) -> Unit = RestoreSettingsFromBytes(context, bytes)::invoke
    private fun restoreHistoryRows(context: Context, bytes: ByteArray): suspend (RestoreUndo) -> Unit = RestoreHistoryFromBytes(context, bytes)::invoke
    private fun restoreImageRows(context: Context, bytes: ByteArray): suspend (RestoreUndo) -> Unit = RestoreImageFromBytes(context, bytes)::invoke
    private fun restoreAudio(context: Context, bytes: ByteArray): suspend (RestoreUndo) -> Unit = RestoreAudioFromBytes(context, bytes)::invoke
    private fun restoreVideo(context: Context, bytes: ByteArray): suspend (RestoreUndo) -> Unit = RestoreVideoFromBytes(context, bytes)::invoke
    private fun restoreBookLinkRows(context: Context, bytes: ByteArray): suspend (RestoreUndo) -> Unit = RestoreLinkFromBytes(context, bytes)::invoke
    private fun restoreInkStrokes(context: Context, bytes: ByteArray): suspend (RestoreUndo) -> Unit = RestoreInkFromBytes(context, bytes)::invoke
    /**
     * These four lambdas ignore the RestoreUndo they are given and call the merge directly.
     */
    private fun restoreInkText(context: Context, bytes: ByteArray): suspend (RestoreUndo) -> Unit = { restoreTexts(context, bytes) }
    private fun restoreInkRules(context: Context, bytes: ByteArray): suspend (RestoreUndo) -> Unit = { restoreRules(context, bytes) }
    private fun restoreInkBoxes(context: Context, bytes: ByteArray): suspend (RestoreUndo) -> Unit = { restoreBoxes(context, bytes) }
    private fun restoreInkComments(context: Context, bytes: ByteArray): suspend (RestoreUndo) -> Unit = { restoreComments(context, bytes) }

    // The same steps run at once, for an archive read whole into memory.
    private suspend fun restoreHistoryRows(context: Context, bytes: ByteArray, u: RestoreUndo) = RestoreHistoryBytesSecond(context, bytes)(u)
    /**
     * Qualified with the package name because an unqualified call inside this object would resolve
     * to its own restoreSettings overloads instead of the package-level function.
     */
    private fun restoreSettings(context: Context, bytes: ByteArray, u: RestoreUndo) = com.prinetro.fununialibrary.restoreSettings(context, bytes)
    private fun restorePdfFile(context: Context, name: String, bytes: ByteArray, u: RestoreUndo) = restorePdf(u, context, name, bytes)
    private fun restoreAudioFile(context: Context, name: String, bytes: ByteArray, u: RestoreUndo) = restoreAudio(u, context, name, bytes)
    private fun restoreVideoFile(context: Context, name: String, bytes: ByteArray, u: RestoreUndo) = restoreVideo(u, context, name, bytes)
    private fun restoreImageFile(context: Context, name: String, bytes: ByteArray, u: RestoreUndo) = restoreImage(u, context, name, bytes)
    private fun restoreLinkFile(context: Context, name: String, bytes: ByteArray, u: RestoreUndo) = restoreLink(u, context, name, bytes)
    private suspend fun restoreAudioRows(context: Context, bytes: ByteArray, u: RestoreUndo) = u.restoreAudioMerge(context, bytes)
    private suspend fun restoreVideoRows(context: Context, bytes: ByteArray, u: RestoreUndo) = u.restoreVideoMerge(context, bytes)
    private fun restoreImageRows(context: Context, bytes: ByteArray, u: RestoreUndo) = u.mergeImageBytes(context, bytes)
    private fun restoreLinkRows(context: Context, bytes: ByteArray, u: RestoreUndo) = u.mergeLinkBytes(context, bytes)
    private suspend fun restoreInkStrokes(context: Context, bytes: ByteArray, u: RestoreUndo) = u.mergeInkBytes(context, bytes)
    private suspend fun restoreInkBoxes(context: Context, bytes: ByteArray, u: RestoreUndo) = u.mergeBoxesBytes(context, bytes)
    private suspend fun restoreInkText(context: Context, bytes: ByteArray, u: RestoreUndo) = u.mergeTextsBytes(context, bytes)
    private suspend fun restoreInkComments(context: Context, bytes: ByteArray, u: RestoreUndo) = u.mergeCommentsBytes(context, bytes)
    private suspend fun restoreInkRules(context: Context, bytes: ByteArray, u: RestoreUndo) = u.mergeRulesBytes(context, bytes)

    /**
     * Backs up files before a restore and puts them back on failure: copies pairs each backup with
     * its target, and created lists targets that did not exist before so rollback can delete them.
     */
    class RestoreUndo(context: Context) {
        // A new time-named folder per instance, so backups of separate restores do not mix.
        private val dir = File(context.cacheDir, "restore-undo-${System.currentTimeMillis()}")
        private val copies = mutableListOf<Pair<File, File>>()
        private val created = mutableListOf<File>()

        init {
            dir.mkdirs()
        }

        fun snapshot(context: Context) {
            // Closes the shared database before copying its files so the copies are not taken
            // while the instance holds them open.
            BookmarkDatabase.closeInstance()
            // Opening and closing each page database creates any missing file, so it exists to be
            // copied into the snapshot.
            listOf(
                "page_audio.db",
                "page_video.db",
                "page_image.db",
                "page_link.db"
            ).forEach { runCatching { context.applicationContext.openOrCreateDatabase(it, 0, null).close() } }
            // Each database is copied with its -wal and -shm companions; missing companions are
            // skipped by keepCopy.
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

        // Records only the first state of a target: a file already kept or created earlier in this
        // restore is not backed up again, so rollback returns it to its state before the restore.
        fun keep(target: File) {
            if (created.any { it.absolutePath == target.absolutePath }) return
            if (copies.any { it.second.absolutePath == target.absolutePath }) return
            if (target.exists()) {
                // The index in the backup name keeps two targets that share a file name from
                // overwriting each other's backup.
                val backup = File(dir, "file-${copies.size}-${target.name}")
                target.copyTo(backup, overwrite = true)
                copies += backup to target
            } else {
                created += target
            }
        }

        fun rollback(context: Context) {
            // Closes the shared database before files are copied back, so the restored copies are
            // not overwritten by an open instance.
            BookmarkDatabase.closeInstance()
            listOf(
                "page_audio.db",
                "page_video.db",
                "page_image.db",
                "page_link.db"
            ).forEach { runCatching { context.applicationContext.openOrCreateDatabase(it, 0, null).close() } }
            // New files are deleted first, then every backup is copied over its target, and
            // finally the backup folder is removed.
            created.forEach { if (it.exists()) it.delete() }
            copies.forEach { (backup, target) -> if (backup.exists()) backup.copyTo(target, overwrite = true) }
            commit()
        }

        fun commit() {
            // Any failure while deleting the backup folder is discarded, so commit never throws.
            runCatching { dir.deleteRecursively() }
        }

        // Unlike keep, this does not check for an earlier record; snapshot calls it once per file
        // before any step runs.
        private fun keepCopy(file: File) {
            if (!file.exists()) return
            val backup = File(dir, "db-${copies.size}-${file.name}")
            file.copyTo(backup, overwrite = true)
            copies += backup to file
        }
    }
}
