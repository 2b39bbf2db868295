package com.prinetro.fununialibrary

import android.content.Context
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.InkStrokeEntity
import com.prinetro.fununialibrary.data.PdfCommentEntity
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.SecureRandom
import java.util.concurrent.CancellationException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.min
import org.json.JSONArray

object SharedDataVault {

    /** Thrown when a save is halted while an entry is being written. */
    class SaveHalted : CancellationException()

    // ── import: merge mirrored rows into the local tables ──────────────────
    // Pull what is new, never touch what is already here. Dedup is by
    // content so re-importing the same vault twice in a row adds nothing.

    /** Comment rows (kind blank or "comment"). */
    suspend fun mergeComments(context: Context, rows: JSONArray) {
        val dao = BookmarkDatabase.getDatabase(context).pdfCommentDao()
        val local = dao.getAllOnce()
        for (i in 0 until rows.length()) {
            val o = rows.optJSONObject(i) ?: continue
            val kind = o.optString("kind")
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
                    filePath = o.optString("file_name"),
                    pageIndex = page,
                    x = x, y = y, text = text,
                    color = o.optInt("color"),
                    normalFontFamily = o.optString("font").ifBlank { "sans" },
                    normalFontSize = o.optDouble("size").toFloat()
                )
            )
        }
    }

    /** Rule strokes (tool = "rule"). */
    suspend fun mergeRules(context: Context, rows: JSONArray) {
        val dao = BookmarkDatabase.getDatabase(context).inkStrokeDao()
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
                    filePath = o.optString("file_name"),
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

    private fun putText(zip: ZipOutputStream, name: String, text: String) {
        zip.putNextEntry(ZipEntry(name))
        zip.write(text.toByteArray(Charsets.UTF_8))
        zip.closeEntry()
    }

    private fun seal(plain: ByteArray, email: String, onRead: (Long) -> Unit = {}): ByteArray {
        val key = SecretKeySpec(derive(email), "AES")
        val prefix = ByteArray(4)
        SecureRandom().nextBytes(prefix)
        val out = ByteArrayOutputStream()
        out.write("FNVAULT1".toByteArray(Charsets.US_ASCII))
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
            ByteBuffer.wrap(iv, prefix.size, 8).order(ByteOrder.LITTLE_ENDIAN).putLong(counter++)
            val c = Cipher.getInstance("AES/GCM/NoPadding")
            c.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
            val sealed = c.doFinal(plain, offset, chunkLen)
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
}
