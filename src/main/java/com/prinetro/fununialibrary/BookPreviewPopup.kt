/*
 * Shows a full-screen dialog with a watermarked, read-only preview of a book's PDF.
 * resolveBookPreviewUrl picks the path to fetch, either the book's own preview link or one derived
 * from its PDF name. BookPreviewPopup's effect then downloads that path into a per-book cache file
 * on the IO dispatcher with ensurePreviewDownloaded and renders up to PREVIEW_MAX_PAGES pages with
 * renderPreviewPages, where stampWatermark draws the app name across each bitmap. The bitmaps live
 * in Compose state and are recycled when replaced and when the dialog leaves composition. A render
 * failure deletes the cached file so the next opening downloads it again.
 */
package com.prinetro.fununialibrary

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.prinetro.fununialibrary.data.Book
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private val PreviewBarTeal = androidx.compose.ui.graphics.Color(0xFF00897B)

/**
 * Upper bound on rendered pages, so a longer PDF shows only its first 40 pages.
 */
private const val PREVIEW_MAX_PAGES = 40
/**
 * Bitmap pixels per PDF point: a 612 by 792 page renders as a 1224 by 1584 bitmap.
 */
private const val PREVIEW_RENDER_SCALE = 2f
private val PreviewPageGap = 10.dp

/**
 * Returns the path to fetch, or null when neither field yields one. An explicit previewUrl wins if
 * it passes previewLinkLooksValid; otherwise the name is derived from bookUrl, and a bookUrl that
 * does not end in .pdf gives null.
 */
fun resolveBookPreviewUrl(book: Book): String? {
    val fromList = book.previewUrl?.trim().orEmpty()
    if (previewLinkLooksValid(fromList)) return fromList

    val pdf = book.bookUrl.trim()
    // These placeholder values mean the book has no file.
    if (pdf.isEmpty() || pdf == "-" || pdf == "--") return null

    // Derive the preview file from the full book PDF: name.pdf -> name-preview.pdf
    val q = pdf.indexOf('?')
    // Splits off the query string so the suffix goes before it: a/b.pdf?v=2 becomes
    // a/b-preview.pdf?v=2.
    val base = if (q >= 0) pdf.substring(0, q) else pdf
    val query = if (q >= 0) pdf.substring(q) else ""
    val lower = base.lowercase()
    // The check ignores case, and dropLast(4) then removes whatever four characters end the name,
    // so Book.PDF gives the stem Book.
    val endsWithPdf = lower.endsWith(".pdf")
    if (!endsWithPdf) return null

    val stem = base.dropLast(4)
    // A path that already names a preview file is returned unchanged, which avoids a doubled
    // suffix.
    return if (stem.endsWith("-preview", ignoreCase = true) || stem.endsWith("প্রিভিউ")) {
        base + query
    } else {
        "$stem-preview.pdf$query"
    }
}

/**
 * Accepts any path whose part before '?' contains .pdf anywhere, not only at the end, after
 * rejecting empty and placeholder values.
 */
private fun previewLinkLooksValid(path: String): Boolean {
    if (path.isEmpty() || path == "-" || path == "--" || path == "==") return false
    val base = path.substringBefore('?').lowercase()
    return base.contains(".pdf")
}

@Composable
fun BookPreviewPopup(
    book: Book,
    bookTitle: String,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    val watermark = stringResource(R.string.app_name)
    // Keyed on the fields resolveBookPreviewUrl reads, so a changed link recomputes the path.
    val previewPath = remember(book.bookId, book.previewUrl, book.bookUrl) {
        resolveBookPreviewUrl(book)
    }
    // One cache file per bookId in the app's private files directory. It is reused across
    // openings, so if the preview path changes for the same book, the old file is still read while
    // it is larger than 512 bytes.
    val cacheFile: File? = remember(book.bookId) {
        context.getFileStreamPath("book_${book.bookId}_preview.pdf")
    }

    var loading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var pages by remember { mutableStateOf<List<Bitmap>>(emptyList()) }

    // Reruns whenever the book or the resolved path changes, clearing the old state first.
    LaunchedEffect(book.bookId, previewPath) {
        loading = true
        errorMessage = null
        pages = emptyList()
        if (previewPath.isNullOrBlank()) {
            loading = false
            errorMessage = context.getString(R.string.author_preview_missing)
            return@LaunchedEffect
        }
        // Being offline stops here only when there is no cached file. With a cached file over 512
        // bytes, the download step returns early and rendering proceeds.
        if (!deviceHasNetwork(context) && cacheFile?.isFile != true) {
            loading = false
            errorMessage = context.getString(R.string.author_preview_network)
            return@LaunchedEffect
        }

        // Network and PdfRenderer work run off the main thread, and runCatching turns any
        // exception into a Result that is handled below.
        val result = withContext(Dispatchers.IO) {
            runCatching {
                val file = checkNotNull(cacheFile) { "ফাইল তৈরি হয়নি" }
                ensurePreviewDownloaded(file, previewPath)
                // A file that downloads but fails to render is deleted, so the next attempt
                // fetches it again instead of failing on the same cache.
                runCatching { renderPreviewPages(file, watermark) }
                    .onFailure { file.delete() }
                    .getOrThrow()
            }
        }

        // New bitmaps are published before the old ones are recycled, so composition never draws a
        // recycled bitmap.
        result.fold(
            onSuccess = { rendered ->
                val old = pages
                pages = rendered
                old.forEach { if (!it.isRecycled) it.recycle() }
                loading = false
            },
            onFailure = { err ->
                loading = false
                errorMessage = when {
                    // Network is checked first, so an offline failure shows the network message
                    // even when the error was a FileNotFoundException.
                    !deviceHasNetwork(context) -> context.getString(R.string.author_preview_network)
                    // FileNotFoundException comes from a 404 or 410 response, a body under 64
                    // bytes, or a PDF with zero pages.
                    err is FileNotFoundException -> context.getString(R.string.author_preview_missing)
                    else -> context.getString(R.string.author_preview_failed)
                }
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
            },
        )
    }

    // Keyed on Unit, so it runs once. When the dialog leaves composition it recycles whatever
    // bitmaps the state holds at that moment.
    DisposableEffect(Unit) {
        onDispose {
            pages.forEach { if (!it.isRecycled) it.recycle() }
            pages = emptyList()
        }
    }

    // Back press dismisses but outside taps do not. The platform default width is turned off so
    // the Surface can fill the screen.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(0.dp),
            color = androidx.compose.ui.graphics.Color(0xFFF5F5F5),
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp)
                        .background(PreviewBarTeal)
                        .padding(start = 14.dp, end = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // weight(1f) gives the title the remaining width and ellipsizes it, so the
                    // close button stays visible.
                    Text(
                        text = bookTitle,
                        color = androidx.compose.ui.graphics.Color.White,
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 16.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                    IconButton(onClick = onDismiss) {
                        Icon(
                            Icons.Filled.Close,
                            contentDescription = stringResource(R.string.common_close),
                            tint = androidx.compose.ui.graphics.Color.White,
                        )
                    }
                }

                when {
                    loading -> Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(color = PreviewBarTeal)
                    }
                    // The effect clears pages before every load, so a failure leaves pages empty
                    // and this branch shows the message.
                    errorMessage != null && pages.isEmpty() -> Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(24.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = errorMessage.orEmpty(),
                            color = androidx.compose.ui.graphics.Color(0xFF455A64),
                            fontSize = 15.sp,
                        )
                    }
                    else -> {
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .verticalScroll(rememberScrollState())
                                .padding(horizontal = 8.dp, vertical = 10.dp),
                        ) {
                            // Each page fills the width, keeps its aspect ratio, and has
                            // PreviewPageGap below it.
                            pages.forEach { page ->
                                Image(
                                    bitmap = page.asImageBitmap(),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(bottom = PreviewPageGap),
                                    contentScale = ContentScale.FillWidth,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Downloads previewPath into dest unless dest already holds more than 512 bytes. On any failure
 * the partial file is deleted and the exception rethrown, and the connection is closed in every
 * case.
 */
private fun ensurePreviewDownloaded(dest: File, previewPath: String) {
    if (dest.isFile && dest.length() > 512L) return
    // A leftover file that is too small is removed before downloading again.
    if (dest.exists()) dest.delete()

    val url = URL(ApiConstants.bookFileUrl(previewPath))
    val conn = (url.openConnection() as HttpURLConnection).apply {
        connectTimeout = 15_000
        readTimeout = 30_000
        instanceFollowRedirects = true
    }
    try {
        conn.connect()
        when (conn.responseCode) {
            // 404 and 410 become FileNotFoundException, which the popup shows as a missing
            // preview. Any other code outside 200..299 becomes IOException.
            404, 410 -> throw FileNotFoundException("preview")
            !in 200..299 -> throw IOException("server ${conn.responseCode}")
        }
        conn.inputStream.use { input ->
            FileOutputStream(dest).use { output ->
                val buf = ByteArray(8_192)
                // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    output.write(buf, 0, n)
                }
            }
        }
        // A 300-byte file passes this check, but it is downloaded again on the next opening
        // because of the 512-byte check at the top.
        if (!dest.isFile || dest.length() < 64L) {
            dest.delete()
            throw FileNotFoundException("preview empty")
        }
    } catch (e: Exception) {
        // Removes partial output so a broken download is not reused from the cache later.
        if (dest.exists()) dest.delete()
        throw e
    } finally {
        conn.disconnect()
    }
}

/**
 * Renders each page to an ARGB_8888 bitmap at PREVIEW_RENDER_SCALE and stamps it. use closes the
 * descriptor, the renderer and each page even when a step throws.
 */
private fun renderPreviewPages(file: File, watermark: String): List<Bitmap> {
    val out = mutableListOf<Bitmap>()
    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { pfd ->
        PdfRenderer(pfd).use { renderer ->
            val total = renderer.pageCount.coerceAtMost(PREVIEW_MAX_PAGES)
            repeat(total) { index ->
                renderer.openPage(index).use { page ->
                    val w = (page.width * PREVIEW_RENDER_SCALE).toInt().coerceAtLeast(1)
                    val h = (page.height * PREVIEW_RENDER_SCALE).toInt().coerceAtLeast(1)
                    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                    // Fills the bitmap white before rendering so pages without their own
                    // background are not transparent.
                    Canvas(bitmap).drawColor(android.graphics.Color.WHITE)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    stampWatermark(bitmap, watermark)
                    out.add(bitmap)
                }
            }
        }
    }
    // A PDF with no pages counts as a missing preview.
    if (out.isEmpty()) throw FileNotFoundException("preview pages")
    return out
}

/**
 * Draws the label repeatedly in a rotated column through the centre of the bitmap. A blank label
 * draws nothing.
 */
private fun stampWatermark(bitmap: Bitmap, text: String) {
    val label = text.trim()
    if (label.isBlank()) return
    val canvas = Canvas(bitmap)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.argb(72, 80, 80, 80)
        // Text size is width divided by 14, clamped to the range 28 to 72 px: a 1224 px wide page
        // gives 87.4, clamped to 72.
        textSize = (bitmap.width / 14f).coerceIn(28f, 72f)
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
    }
    val cx = bitmap.width / 2f
    val cy = bitmap.height / 2f
    canvas.save()
    // Rotates the canvas by -32 degrees about the centre so the lines run diagonally.
    canvas.rotate(-32f, cx, cy)
    val spacing = paint.textSize * 3.2f
    // Starts two spacings above the centre and steps down until one spacing past the bottom. With
    // a text size of 72 the spacing is 230.4 px.
    var y = cy - spacing * 2
    while (y < bitmap.height + spacing) {
        canvas.drawText(label, cx, y, paint)
        y += spacing
    }
    // Undoes the rotation set after save.
    canvas.restore()
}
