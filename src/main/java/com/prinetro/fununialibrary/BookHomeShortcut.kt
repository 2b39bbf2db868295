/*
 * Pins a launcher shortcut that opens one book in MainActivity, labelled with the book's title and
 * using its cover as the icon. pin checks that pinning is supported and that this book is not
 * already pinned, then builds the shortcut. loadMeta runs on the IO dispatcher to read the book
 * row and the "db_lang" setting, picks a title and gets a cover through loadCover. loadCover tries
 * the book's linked file first, then an "own_" photo, decoding at a reduced size and fitting the
 * image onto a square. Outcomes come back as Result values; exceptions are not thrown to the
 * caller.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat

import java.io.File

import com.prinetro.fununialibrary.data.AppDatabase

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * হোম স্ক্রিনে বইয়ের নাম ও কভার আইকনসহ shortcut pin করে।
 */
object BookHomeShortcut {

    /**
     * Requested only means requestPinShortcut returned true.
     */
    enum class Result { Requested, Already, Unsupported, Invalid, Failed }

    private data class Meta(val title: String, val cover: Bitmap?)

    suspend fun pin(context: Context, bookId: Int, titleHint: String = ""): Result {
        /**
         * An id of 0 is rejected, but negative ids pass through.
         */
        if (bookId == 0) return Result.Invalid
        val app = context.applicationContext
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(app)) {
            return Result.Unsupported
        }

        /**
         * The shortcut id depends only on the book, e.g. bookId 12 gives "book_home_12", so the
         * pinned-shortcut check can find an earlier pin.
         */
        val shortcutId = "$ID_PREFIX$bookId"
        val existing = ShortcutManagerCompat.getShortcuts(
            app,
            ShortcutManagerCompat.FLAG_MATCH_PINNED
        )
        if (existing.any { it.id == shortcutId }) return Result.Already

        val (title, cover) = loadMeta(app, bookId, titleHint)
        /**
         * The label is cut to 40 characters and used for both the short and long label.
         */
        val label = title.ifBlank { app.getString(R.string.app_name) }.take(40)

        /**
         * The intent extras carry the book id and the full, untruncated title.
         */
        val intent = Intent(app, MainActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("open_book_id", bookId)
            putExtra("open_book_title", title)
        }

        /**
         * Without a decodable cover, the app's launcher icon is used.
         */
        val icon: IconCompat = if (cover != null) {
            IconCompat.createWithBitmap(cover)
        } else {
            IconCompat.createWithResource(app, R.mipmap.ic_launcher)
        }

        val pinInfo = ShortcutInfoCompat.Builder(app, shortcutId)
            .setShortLabel(label)
            .setLongLabel(label)
            .setIcon(icon)
            .setIntent(intent)
            .build()

        /**
         * Any throwable from the request is reported as Failed.
         */
        return try {
            if (ShortcutManagerCompat.requestPinShortcut(app, pinInfo, null)) {
                Result.Requested
            } else {
                Result.Failed
            }
        } catch (_: Throwable) {
            Result.Failed
        }
    }

    private suspend fun loadMeta(context: Context, bookId: Int, titleHint: String): Meta =
        withContext(Dispatchers.IO) {
            // A database error gives a null book, so the title comes from the hint and the cover
            // comes only from the own photo.
            val book = runCatching {
                AppDatabase.getDatabase(context).libraryDao().getBookByIdSync(bookId)
            }.getOrNull()

            val settings = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            val lang = settings.getString("db_lang", "bn") ?: "bn"
            // Preferred language first, then bn, en, ar, then the caller's hint
            val title = if (book != null) {
                // For example, with lang "en", a blank bookTitle_en and a non-blank bookTitle_bn,
                // the first non-blank entry in the list below is bookTitle_bn.
                val pick = when (lang) {
                    "ar" -> book.bookTitle_ar
                    "en" -> book.bookTitle_en
                    else -> book.bookTitle_bn
                }
                listOf(pick, book.bookTitle_bn, book.bookTitle_en, book.bookTitle_ar)
                    .firstOrNull { !it.isNullOrBlank() }
                    ?: titleHint
            } else {
                titleHint
            }

            val cover = if (book != null) {
                // If the linked cover yields nothing, the second call passes a null link to try
                // the own photo.
                loadCover(context, book.book_image_link, bookId)
                    ?: loadCover(context, null, bookId)
            } else {
                loadCover(context, null, bookId)
            }
            Meta(title.ifBlank { context.getString(R.string.app_name) }, cover)
        }

    /**
     * Files of 64 bytes or less are skipped. The method returns null when no file decodes.
     */
    internal fun loadCover(context: Context, coverLink: String?, bookId: Int): Bitmap? {
        val px = iconSizePx(context)
        localBookCoverFile(context, coverLink)?.let { file ->
            if (file.isFile && file.length() > 64) {
                decode(file.absolutePath, px)?.let { return roundIcon(it, px) }
            }
        }
        // abs maps negative ids onto the same name, e.g. -5 and 5 both use own_5.jpg.
        val own = File(context.filesDir, "book_photos/own_${abs(bookId)}.jpg")
        if (own.isFile && own.length() > 64) {
            decode(own.absolutePath, px)?.let { return roundIcon(it, px) }
        }
        return null
    }

    private fun iconSizePx(context: Context): Int {
        val mgr = runCatching { ShortcutManagerCompat.getIconMaxWidth(context) }.getOrDefault(0)
        val mgrH = runCatching { ShortcutManagerCompat.getIconMaxHeight(context) }.getOrDefault(0)
        // A reported width of 192, or 0 on error, gives 432, and anything above 1024 is capped.
        return maxOf(mgr, mgrH, 432).coerceAtMost(1024)
    }

    private fun decode(path: String, maxSide: Int): Bitmap? {
        // The first pass reads only the dimensions, so unreadable files return null before any
        // pixels are decoded.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        // The sample size doubles until both sides fit within twice maxSide, e.g. 4000x3000 with
        // maxSide 432 stops at 8, giving 500x375.
        while (bounds.outWidth / sample > maxSide * 2 || bounds.outHeight / sample > maxSide * 2) {
            sample *= 2
        }
        val opts = BitmapFactory.Options().apply {
            inSampleSize = sample.coerceAtLeast(1)
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        return BitmapFactory.decodeFile(path, opts)
    }

    private fun roundIcon(src: Bitmap, size: Int): Bitmap {
        val out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        canvas.drawColor(0xFFE8F5E9.toInt())
        // Scaling by the smaller ratio keeps the whole image inside the square, e.g. 864x432 at
        // size 432 becomes 432x216, drawn at top 108 over the background colour.
        val scale = minOf(size / src.width.toFloat(), size / src.height.toFloat())
        val dw = src.width * scale
        val dh = src.height * scale
        val left = (size - dw) / 2f
        val top = (size - dh) / 2f
        canvas.drawBitmap(
            src,
            null,
            RectF(left, top, left + dw, top + dh),
            paint
        )
        return out
    }

    private const val ID_PREFIX = "book_home_"
}
