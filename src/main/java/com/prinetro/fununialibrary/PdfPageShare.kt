/*
 * Renders one PDF page to a bitmap with the user's annotations painted on top, then saves it as a
 * JPEG, either in the app cache for sharing or in the device's Pictures collection.
 * composePageBitmap opens the file with PdfRenderer at twice the page size and paints, in a fixed
 * order, a white background, the page, highlights, ink, text, comment icons and media pins, so
 * later layers cover earlier ones. Every annotation position is a fraction of page width or
 * height, scaled by the bitmap's pixel size. The bitmap then goes to saveShareFile and
 * shareImageFile, or to saveToGallery, and SharePageOptionsDialog offers those two routes.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.widget.Toast
import androidx.core.content.FileProvider
import com.prinetro.fununialibrary.data.HighlightEntity
import com.prinetro.fununialibrary.data.InkStrokeEntity
import com.prinetro.fununialibrary.data.PdfCommentEntity
import com.prinetro.fununialibrary.data.PdfTextEntity
import java.io.File
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * While busy, the dialog ignores outside taps and back presses, disables its cancel button and
 * swaps both action buttons for a spinner, so neither action can be started twice.
 */
@Composable
fun SharePageOptionsDialog(
    busy: Boolean,
    onDismiss: () -> Unit,
    onShare: () -> Unit,
    onSaveGallery: () -> Unit,
) {
    AlertDialog(
        containerColor = Color.White,
        onDismissRequest = { if (!busy) onDismiss() },
        shape = RoundedCornerShape(18.dp),
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !busy) {
                Text(LibraryTexts.MY_BOOKS_SHARE_CANCEL)
            }
        },
        title = { Text(LibraryTexts.MY_BOOKS_SHARE_DIALOG_TITLE, fontWeight = FontWeight.SemiBold) },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                Text(
                    "\u09ac\u09b0\u09cd\u09a4\u09ae\u09be\u09a8 \u09aa\u09c7\u099c\u09c7\u09b0 \u09b8\u09cd\u0995\u09cd\u09b0\u09bf\u09a8\u09b6\u099f \u09b8\u09c7\u09ad \u09ac\u09be \u09b6\u09c7\u09df\u09be\u09b0 \u0995\u09b0\u09c1\u09a8\u0964",
                    fontSize = 14.sp,
                    color = Color(0xFF4B5563),
                )
                Spacer(modifier = Modifier.height(16.dp))
                if (busy) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .padding(vertical = 8.dp)
                            .align(Alignment.CenterHorizontally),
                        color = Color(0xFF2E7D32),
                    )
                } else {
                    Button(
                        onClick = onShare,
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFF2E7D32),
                        ),
                        shape = RoundedCornerShape(12.dp),
                    ) {
                        Text(LibraryTexts.MY_BOOKS_SHARE_MODE_SHARE)
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    Button(
                        onClick = onSaveGallery,
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFF1565C0),
                        ),
                        shape = RoundedCornerShape(12.dp),
                    ) {
                        Text(LibraryTexts.MY_BOOKS_SHARE_MODE_GALLERY)
                    }
                }
            }
        },
    )
}

object PdfPageShare {

    /**
     * Bitmap pixels per PDF page unit; a 612 × 792 page renders to 1224 × 1584 pixels.
     */
    private const val RENDER_SCALE = 2.0f
    /**
     * Subfolder of the app cache that holds the JPEGs written for sharing.
     */
    private const val SHARE_DIR = "page_share"

    /**
     * Returns null if the file is missing, pageIndex is negative or past the last page, or
     * anything throws while opening or drawing. Pin colours and opacities apply to a whole pin
     * group, not to single pins.
     */
    fun composePageBitmap(
        file: File,
        pageIndex: Int,
        boxes: List<HighlightEntity>,
        strokes: List<InkStrokeEntity>,
        texts: List<PdfTextEntity>,
        comments: List<PdfCommentEntity>,
        audios: List<ShareMediaPin> = emptyList(),
        videos: List<ShareMediaPin> = emptyList(),
        links: List<ShareMediaPin> = emptyList(),
        images: List<ShareMediaPin> = emptyList(),
        audioIconColor: Int = 0xFFFFFFFF.toInt(),
        videoIconColor: Int = 0xFFFFFFFF.toInt(),
        linkIconColor: Int = 0xFFFFFFFF.toInt(),
        imageIconColor: Int = 0xFF6A1B9A.toInt(),
        audioOpacity: Float = 1f,
        videoOpacity: Float = 1f,
        linkOpacity: Float = 1f,
        imageOpacity: Float = 1f,
        tipColor: Int = 0xFF1E2836.toInt()
    ): Bitmap? {
        if (!file.isFile || pageIndex < 0) return null
        // These are nullable vars so the outer finally can close whichever of the two was actually
        // opened.
        var pfd: ParcelFileDescriptor? = null
        var renderer: PdfRenderer? = null
        return try {
            pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            renderer = PdfRenderer(pfd)
            // This early return still passes through the outer finally, so the renderer and the
            // descriptor are closed.
            if (pageIndex >= renderer.pageCount) return null
            val page = renderer.openPage(pageIndex)
            try {
                // max(1, …) keeps both sides at least 1 px, because Bitmap.createBitmap throws for
                // a zero size.
                val width = max(1, (page.width * RENDER_SCALE).roundToInt())
                val height = max(1, (page.height * RENDER_SCALE).roundToInt())
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // The white fill comes first, so areas the page leaves unpainted are white rather
                // than transparent in the saved JPEG.
                canvas.drawColor(android.graphics.Color.WHITE)
                // A null clip and a null transform make the renderer scale the whole page to fill
                // the bitmap.
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                boxes.forEach { drawBox(canvas, width, height, it) }
                strokes.forEach { drawInk(canvas, width, height, it) }
                texts.forEach { drawTextWrapped(canvas, width, height, it) }
                comments.forEach { drawCommentChip(canvas, width, height, it) }
                // Media pins are drawn last so they stay on top.
                audios.forEach { drawMediaPin(canvas, width, height, it, audioIconColor, audioOpacity, tipColor, PinGlyph.AUDIO) }
                videos.forEach { drawMediaPin(canvas, width, height, it, videoIconColor, videoOpacity, tipColor, PinGlyph.VIDEO) }
                links.forEach { drawMediaPin(canvas, width, height, it, linkIconColor, linkOpacity, tipColor, PinGlyph.LINK) }
                images.forEach { drawMediaPin(canvas, width, height, it, imageIconColor, imageOpacity, tipColor, PinGlyph.IMAGE) }
                // The bitmap is the value of the try; the inner finally closes the page before it
                // is returned.
                bitmap
            } finally {
                page.close()
            }
        } catch (_: Throwable) {
            null
        } finally {
            // Each close is wrapped on its own, so a failing close neither hides the result nor
            // stops the other close; the renderer is closed before its descriptor.
            runCatching { renderer?.close() }
            runCatching { pfd?.close() }
        }
    }

    /**
     * Writes the bitmap as a quality-92 JPEG into the cache share folder and returns the file, or
     * null on any failure.
     */
    fun saveShareFile(context: Context, bitmap: Bitmap, label: String): File? = try {
        val dir = File(context.cacheDir, SHARE_DIR).apply { mkdirs() }
        // Characters other than ASCII letters, digits, underscore, hyphen and the character range
        // ক to হ become "_", so Bengali vowel signs are replaced too. For example, "Ch 1: Intro"
        // becomes "Ch_1__Intro". The result is cut to 40 characters. Only an empty result falls
        // back to "page"; a label of spaces turns into underscores, which is not blank.
        val safe = label.replace(Regex("[^a-zA-Z0-9ক-হ_\\-]"), "_").take(40).ifBlank { "page" }
        // The millisecond timestamp keeps repeated shares with the same label from overwriting
        // each other.
        val out = File(dir, "${safe}_${System.currentTimeMillis()}.jpg")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 92, it) }
        out.takeIf { it.isFile }
    } catch (_: Throwable) {
        null
    }

    /**
     * Saves into Pictures/FununiaLibrary and returns the new item's Uri, or null on failure. From
     * Android Q on, this goes through MediaStore; on older versions it writes the file directly
     * and asks the media scanner to index it.
     */
    fun saveToGallery(context: Context, bitmap: Bitmap, displayName: String): Uri? {
        // Only characters that are illegal in file names are replaced here; other script
        // characters pass through unchanged.
        val safe = displayName.replace(Regex("[\\\\/:*?\"<>|]"), "_").ifBlank { "Fununia_page" }
        val fileName = "${safe}_${System.currentTimeMillis()}.jpg"
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/FununiaLibrary")
                    // A pending entry is hidden from other apps until IS_PENDING is set back to 0
                    // after the write.
                    put(MediaStore.Images.Media.IS_PENDING, 1)
                }
                val resolver = context.contentResolver
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    ?: return null
                // written is the compress result, or null when no stream could be opened or the
                // write threw.
                val written = try {
                    resolver.openOutputStream(uri)?.use {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 92, it)
                    }
                } catch (_: Throwable) {
                    null
                }
                // Anything other than a confirmed write deletes the half-created row, so no empty
                // entry is left in the gallery.
                if (written != true) {
                    resolver.delete(uri, null, null)
                    return null
                }
                // The values are cleared so the update touches only IS_PENDING and does not resend
                // the name and path.
                values.clear()
                values.put(MediaStore.Images.Media.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
                uri
            } else {
                @Suppress("DEPRECATION")
                val dir = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "FununiaLibrary"
                )
                dir.mkdirs()
                val out = File(dir, fileName)
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 92, it) }
                val uri = Uri.fromFile(out)
                // The scan broadcast asks the media scanner to index the new file so gallery apps
                // can list it.
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
                uri
            }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Shows a short toast and returns if the file does not exist; otherwise it opens the system
     * share chooser with the image.
     */
    fun shareImageFile(context: Context, file: File, title: String) {
        if (!file.isFile) {
            Toast.makeText(
                context,
                "\u09b6\u09c7\u09df\u09be\u09b0 \u09ab\u09be\u0987\u09b2 \u09aa\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // The authority must match a FileProvider declared as packageName + ".fileprovider" whose
        // paths cover the cache folder; otherwise getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "image/jpeg"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, title)
            putExtra(Intent.EXTRA_TEXT, title)
            // The read grant lets the receiving app open the content Uri without any storage
            // permission.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(
            Intent.createChooser(send, "\u09aa\u09c7\u099c \u09b6\u09c7\u09df\u09be\u09b0").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * Corners are page fractions times the bitmap size. min and max order them, so a box saved
     * with swapped corners still draws. Opacity is clamped to 0.05–1; for example, 0.4 gives alpha
     * 102.
     */
    private fun drawBox(canvas: Canvas, w: Int, h: Int, mark: HighlightEntity) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = mark.color
            alpha = (mark.opacity.coerceIn(0.05f, 1f) * 255).roundToInt()
        }
        val left = mark.left * w
        val top = mark.top * h
        val right = mark.right * w
        val bottom = mark.bottom * h
        canvas.drawRect(min(left, right), min(top, bottom), max(left, right), max(top, bottom), paint)
    }

    private fun drawInk(canvas: Canvas, w: Int, h: Int, stroke: InkStrokeEntity) {
        // Points are turned from page fractions into pixels; parsePoints has already dropped
        // malformed entries.
        val points = parsePoints(stroke.points).map { it.first * w to it.second * h }
        if (points.isEmpty()) return
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            color = stroke.color
            alpha = (stroke.opacity.coerceIn(0.05f, 1f) * 255).roundToInt()
            // Thickness is a fraction of page width: 0.005 on a 1224 px bitmap gives a 6.12 px
            // pen, or about 15.9 px with the brush. The width never falls below 1.5 px.
            val scale = if (stroke.tool.equals("brush", true)) 2.6f else 1f
            strokeWidth = max(1.5f, stroke.thickness * w * scale)
        }
        // A single point would make a path with only a moveTo, which draws nothing, so it becomes
        // a filled dot as wide as the stroke.
        if (points.size == 1) {
            paint.style = Paint.Style.FILL
            canvas.drawCircle(points[0].first, points[0].second, paint.strokeWidth / 2f, paint)
            return
        }
        val path = Path().apply {
            moveTo(points[0].first, points[0].second)
            for (i in 1 until points.size) lineTo(points[i].first, points[i].second)
        }
        canvas.drawPath(path, paint)
    }

    /**
     * Draws the text word-wrapped inside its saved box, aligned to match its typing direction,
     * with padding and its colour/opacity.
     */
    private fun drawTextWrapped(canvas: Canvas, w: Int, h: Int, item: PdfTextEntity) {
        if (item.text.isBlank()) return
        // Text size is a fraction of page width with a 12 px floor, and the padding is 55% of the
        // text size.
        val textSize = max(12f, item.size * w)
        val padding = textSize * 0.55f
        // A saved box wider than 2% of the page is used, but never narrower than 4 text sizes.
        // Otherwise the default is 42% of the page width, kept between 8 text sizes and 90% of the
        // page. For w = 1224 and size 0.02, this gives a 514.08 px box and a 487 px wrap width.
        val boxWidth = if (item.boxWidth > 0.02f) {
            (item.boxWidth * w).coerceAtLeast(textSize * 4f)
        } else {
            (w * 0.42f).coerceIn(textSize * 8f, w * 0.9f)
        }
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG).apply {
            color = item.color
            alpha = (item.opacity.coerceIn(0.05f, 1f) * 255).roundToInt()
            this.textSize = textSize
            typeface = typefaceOf(item.font)
        }
        val rtl = writesRtl(item.text)
        val wrapWidth = max(1, (boxWidth - padding * 2f).roundToInt())
        val layout = StaticLayout.Builder.obtain(item.text, 0, item.text.length, paint, wrapWidth)
            .setAlignment(
                if (rtl) android.text.Layout.Alignment.ALIGN_NORMAL
                else android.text.Layout.Alignment.ALIGN_NORMAL
            )
            .setIncludePad(false)
            .setLineSpacing(0f, 1.25f)
            .apply {
                if (rtl) setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_RTL)
                else setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
            }
            .build()
        // Shrink-wrap to the real text width so a short word is not boxed like a paragraph.
        var textWidth = 0f
        // getLineMax gives each line's real width, so the box shrinks to the widest line rather
        // than the whole wrap width.
        for (i in 0 until layout.lineCount) textWidth = max(textWidth, layout.getLineMax(i))
        // If the layout reports almost no width, the single-line measured width is used instead,
        // capped at the wrap width.
        if (textWidth < 1f) textWidth = paint.measureText(item.text).coerceAtMost(wrapWidth.toFloat())
        val fittedWidth = textWidth + padding * 2f
        val originX = item.x * w
        val originY = item.y * h
        // For RTL text, the saved x is the box's right edge, so the box extends to the left of it.
        val left = if (rtl) originX - fittedWidth else originX
        // The max(0, …) upper bound keeps the range valid when the box is wider than the page;
        // left is then pinned to 0.
        val clampedLeft = left.coerceIn(0f, max(0f, w - fittedWidth))
        val clampedTop = originY.coerceIn(0f, max(0f, h - (layout.height + padding * 2f)))
        canvas.save()
        // RTL lines sit at the right of the full wrap width, so shifting left by wrapWidth −
        // textWidth puts their right edge at the fitted box's inner right edge.
        canvas.translate(clampedLeft + padding - (if (rtl) wrapWidth - textWidth else 0f), clampedTop + padding)
        layout.draw(canvas)
        canvas.restore()
    }

    /**
     * Only the icon is drawn at the saved point; the comment's text is not put on the page. The
     * icon size is at least 22 px or 6.5% of the page width.
     */
    private fun drawCommentChip(canvas: Canvas, w: Int, h: Int, item: PdfCommentEntity) {
        val cx = item.x * w
        val cy = item.y * h
        val size = max(22f, w * 0.065f)
        drawCommentGlyph(canvas, cx, cy, size, item.boxColor)
    }

    // ── Media pins (audio / video / link / image): coloured circle + glyph + tip label ──

    /** Which glyph to draw inside a media pin. */
    private enum class PinGlyph { AUDIO, VIDEO, LINK, IMAGE }

    /**
     * The pin diameter is the larger of 28 px and 9% of the page width (110 px at w = 1224).
     * Opacity is clamped to 0.15–1, so a pin never fully vanishes.
     */
    private fun drawMediaPin(
        canvas: Canvas,
        w: Int,
        h: Int,
        pin: ShareMediaPin,
        fillColor: Int,
        opacity: Float,
        tipColor: Int,
        glyph: PinGlyph
    ) {
        val cx = pin.x * w
        val cy = pin.y * h
        val diameter = max(28f, w * 0.09f)
        val r = diameter / 2f
        val alpha = (opacity.coerceIn(0.15f, 1f) * 255).roundToInt()

        // Tip label first, so the circle draws on top of it.
        if (pin.title.isNotBlank()) drawTip(canvas, cx, cy, r, pin.title, pin.tipPlace, tipColor)

        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = fillColor
            this.alpha = alpha
        }
        val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = android.graphics.Color.BLACK
            strokeWidth = max(2f, diameter * 0.06f)
            this.alpha = alpha
        }
        canvas.drawCircle(cx, cy, r, fill)
        canvas.drawCircle(cx, cy, r, ring)

        // Pick a glyph colour that contrasts with the pin's chosen fill so it never disappears.
        val ink = contrastInk(fillColor)
        // The glyph is drawn inside a square 42% of the pin's diameter, centred on the pin.
        val gs = diameter * 0.42f
        when (glyph) {
            PinGlyph.AUDIO -> drawMusicGlyph(canvas, cx, cy, gs, ink, alpha)
            PinGlyph.VIDEO -> drawVideoGlyph(canvas, cx, cy, gs, ink, alpha)
            PinGlyph.LINK -> drawLinkGlyph(canvas, cx, cy, gs, ink, alpha)
            PinGlyph.IMAGE -> drawImageGlyph(canvas, cx, cy, gs, ink, alpha)
        }
    }

    /**
     * Tiny rounded label beside the pin, on whichever side [place] asks
     * ("top"/"bottom"/"left"/"right"). Uses [tipColor] as the background and a contrasting ink.
     */
    private fun drawTip(canvas: Canvas, cx: Float, cy: Float, pinR: Float, title: String, place: String, tipColor: Int) {
        // The title is trimmed and cut to 28 characters; if it is blank after trimming, ifBlank
        // returns from drawTip and nothing is drawn.
        val label = title.trim().take(28).ifBlank { return }
        val textP = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = contrastInk(tipColor); textSize = max(11f, pinR * 0.7f); typeface = Typeface.DEFAULT_BOLD
        }
        val padX = textP.textSize * 0.45f; val padY = textP.textSize * 0.28f
        val tw = textP.measureText(label)
        val th = textP.fontMetrics.descent - textP.fontMetrics.ascent
        val boxW = tw + padX * 2f; val boxH = th + padY * 2f
        val gap = pinR * 1.15f
        // Any value other than the four known sides falls back to "top".
        val spot = when (place) { "top", "bottom", "left", "right" -> place; else -> "top" }
        // The label sits beyond the circle's edge by a gap of 1.15 pin radii; for top and bottom
        // it is centred horizontally, and for left and right it is centred vertically.
        val left = when (spot) { "left" -> cx - pinR - gap - boxW; "right" -> cx + pinR + gap; else -> cx - boxW / 2f }
        val top = when (spot) { "top" -> cy - pinR - gap - boxH; "bottom" -> cy + pinR + gap; else -> cy - boxH / 2f }
        val bg = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = tipColor }
        val rect = RectF(left, top, left + boxW, top + boxH)
        canvas.drawRoundRect(rect, padY * 1.4f, padY * 1.4f, bg)
        // fontMetrics.ascent is negative, so subtracting it puts the baseline low enough for the
        // text's top to sit padY below the box's top.
        canvas.drawText(label, left + padX, top + padY - textP.fontMetrics.ascent, textP)
    }

    /**
     * The bubble body is only 78% of rectH tall; the tail runs from 72% to the full rectH,
     * overlapping the body, to form the pointer. The two lines use contrasting ink at alpha 200.
     */
    private fun drawCommentGlyph(canvas: Canvas, cx: Float, cy: Float, size: Float, color: Int) {
        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; this.color = color }
        val rectW = size
        val rectH = size * 0.78f
        val left = cx - rectW / 2f
        val top = cy - rectH / 2f - size * 0.06f
        canvas.drawRoundRect(RectF(left, top, left + rectW, top + rectH * 0.78f), size * 0.14f, size * 0.14f, fill)
        val tail = Path().apply {
            moveTo(cx - size * 0.12f, top + rectH * 0.72f)
            lineTo(cx - size * 0.02f, top + rectH)
            lineTo(cx + size * 0.18f, top + rectH * 0.72f)
            close()
        }
        canvas.drawPath(tail, fill)
        val lines = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE; strokeWidth = max(1.5f, size * 0.07f)
            strokeCap = Paint.Cap.ROUND; this.color = contrastInk(color); alpha = 200
        }
        val ly = top + rectH * 0.28f
        canvas.drawLine(left + rectW * 0.22f, ly, left + rectW * 0.78f, ly, lines)
        canvas.drawLine(left + rectW * 0.22f, ly + size * 0.16f, left + rectW * 0.62f, ly + size * 0.16f, lines)
    }

    /** A music note in [color]: an oval notehead, a stem and a small flag. */
    private fun drawMusicGlyph(canvas: Canvas, cx: Float, cy: Float, size: Float, color: Int, alpha: Int) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color; this.alpha = alpha; style = Paint.Style.FILL }
        val s = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color; this.alpha = alpha; style = Paint.Style.STROKE
            strokeWidth = max(2f, size * 0.18f); strokeCap = Paint.Cap.ROUND
        }
        // Notehead (oval), lower-left of the centre.
        val ny = cy + size * 0.3f
        canvas.drawOval(RectF(cx - size * 0.55f, ny - size * 0.25f, cx - size * 0.05f, ny + size * 0.25f), p)
        // Stem going up from the notehead.
        canvas.drawLine(cx - size * 0.08f, ny, cx - size * 0.08f, cy - size * 0.55f, s)
        // Flag.
        canvas.drawLine(cx - size * 0.08f, cy - size * 0.55f, cx + size * 0.45f, cy - size * 0.35f, s)
    }

    /** A clean rounded-rect screen with a play triangle, in [color]. */
    private fun drawVideoGlyph(canvas: Canvas, cx: Float, cy: Float, size: Float, color: Int, alpha: Int) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color; this.alpha = alpha; style = Paint.Style.FILL }
        canvas.drawRoundRect(
            RectF(cx - size * 0.55f, cy - size * 0.35f, cx + size * 0.15f, cy + size * 0.35f),
            size * 0.12f, size * 0.12f, p
        )
        val tri = Path().apply {
            moveTo(cx + size * 0.2f, cy - size * 0.28f)
            lineTo(cx + size * 0.58f, cy)
            lineTo(cx + size * 0.2f, cy + size * 0.28f)
            close()
        }
        canvas.drawPath(tri, p)
    }

    /** Two linked chain links in [color]. */
    private fun drawLinkGlyph(canvas: Canvas, cx: Float, cy: Float, size: Float, color: Int, alpha: Int) {
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color; this.alpha = alpha; style = Paint.Style.STROKE
            strokeWidth = max(2f, size * 0.2f); strokeCap = Paint.Cap.ROUND
        }
        canvas.drawCircle(cx - size * 0.22f, cy + size * 0.1f, size * 0.28f, p)
        canvas.drawCircle(cx + size * 0.22f, cy - size * 0.1f, size * 0.28f, p)
    }

    /** A picture/frame with a sun and a mountain, in [color]. */
    private fun drawImageGlyph(canvas: Canvas, cx: Float, cy: Float, size: Float, color: Int, alpha: Int) {
        val s = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color; this.alpha = alpha; style = Paint.Style.STROKE
            strokeWidth = max(1.8f, size * 0.14f)
        }
        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color; this.alpha = alpha; style = Paint.Style.FILL }
        // Outer frame.
        canvas.drawRoundRect(
            RectF(cx - size * 0.55f, cy - size * 0.42f, cx + size * 0.55f, cy + size * 0.42f),
            size * 0.1f, size * 0.1f, s
        )
        // Sun.
        canvas.drawCircle(cx - size * 0.22f, cy - size * 0.12f, size * 0.12f, fill)
        // Mountain.
        val mountain = Path().apply {
            moveTo(cx - size * 0.45f, cy + size * 0.32f)
            lineTo(cx - size * 0.05f, cy - size * 0.05f)
            lineTo(cx + size * 0.15f, cy + size * 0.18f)
            lineTo(cx + size * 0.35f, cy + size * 0.02f)
            lineTo(cx + size * 0.48f, cy + size * 0.32f)
            close()
        }
        canvas.drawPath(mountain, fill)
    }

    /** Pick a readable ink (near-black or white) for a glyph drawn on [bg]. */
    private fun contrastInk(bg: Int): Int {
        // The alpha byte is ignored. Luma uses 0.299/0.587/0.114 weights, and anything above 160
        // gets dark ink. The default white fill (luma 255) gets 0xFF212121; 0xFF2E7D32 (luma about
        // 93) gets white.
        val r = (bg shr 16) and 0xFF; val g = (bg shr 8) and 0xFF; val b = bg and 0xFF
        val lum = 0.299 * r + 0.587 * g + 0.114 * b
        return if (lum > 160) 0xFF212121.toInt() else 0xFFFFFFFF.toInt()
    }

    /**
     * Any name other than "serif" or "mono", including an empty one, falls back to sans-serif.
     */
    private fun typefaceOf(name: String): Typeface = when (name) {
        "serif" -> Typeface.SERIF
        "mono" -> Typeface.MONOSPACE
        else -> Typeface.SANS_SERIF
    }

    /**
     * The first strongly directional character decides. Digits, spaces and punctuation are
     * skipped, so "123 שלום" is RTL, and text with no strong characters counts as LTR.
     */
    private fun writesRtl(text: String): Boolean {
        for (ch in text) {
            when (Character.getDirectionality(ch)) {
                Character.DIRECTIONALITY_RIGHT_TO_LEFT,
                Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC -> return true
                Character.DIRECTIONALITY_LEFT_TO_RIGHT -> return false
            }
        }
        return false
    }

    /**
     * Expects "x,y;x,y" pairs. Any token without exactly two parseable numbers is dropped, so
     * "0.1,0.2;bad;0.3,0.4" yields two points and a trailing ";" adds nothing.
     */
    private fun parsePoints(raw: String): List<Pair<Float, Float>> {
        if (raw.isBlank()) return emptyList()
        return raw.split(';').mapNotNull { token ->
            val parts = token.split(',')
            if (parts.size != 2) null else {
                val x = parts[0].toFloatOrNull()
                val y = parts[1].toFloatOrNull()
                if (x == null || y == null) null else x to y
            }
        }
    }
}
