package com.prinetro.fununialibrary.ui

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import java.io.File
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Opens [file] for the reader: one render thread, the renderer and an empty page cache. Returns
 * null when the file is not a readable PDF.
 */
internal fun openPdf(file: File): OpenPdf? = try {
    val fd = android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.MODE_READ_ONLY)
    val renderer = try { PdfRenderer(fd) } catch (e: Exception) { runCatching { fd.close() }; throw e }
    OpenPdf(Executors.newSingleThreadExecutor().asCoroutineDispatcher(), renderer, renderer.pageCount, PageBitmaps())
} catch (_: Exception) {
    null
}

/** Closes the renderer on its own thread, then the thread. */
internal fun OpenPdf.close() {
    thread.executor.execute { runCatching { renderer.close() } }
    thread.close()
}

/**
 * One page of the list: the cached render for this index and scale when there is one, else the
 * best render of the page so far while a new one is made on the PDF's render thread. Renders are
 * made at the list width times the zoom (up to 2.5x), so zoomed pages stay sharp.
 */
@Composable
internal fun PageImage(openedPdf: OpenPdf, index: Int, scale: Float, marks: PdfMarkState? = null) {
    BoxWithConstraints(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        val widthPx = constraints.maxWidth.takeIf { it in 1..100_000 } ?: 1080
        // reading revision recomposes this page when any render is stored
        openedPdf.pages.revision
        val renderScale = scale.coerceIn(1f, 2.5f)
        val shown = openedPdf.pages.get(index, renderScale) ?: openedPdf.pages.best(index)
        LaunchedEffect(index, renderScale, widthPx) {
            if (openedPdf.pages.get(index, renderScale) != null) return@LaunchedEffect
            val bmp = withContext(openedPdf.thread) {
                runCatching {
                    openedPdf.renderer.openPage(index).use { page ->
                        val w = (widthPx * renderScale).toInt().coerceAtLeast(1)
                        val h = (w.toFloat() * page.height / page.width.coerceAtLeast(1)).toInt().coerceAtLeast(1)
                        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also {
                            it.eraseColor(android.graphics.Color.WHITE)
                            page.render(it, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        }
                    }
                }.getOrNull()
            } ?: return@LaunchedEffect
            openedPdf.pages.store(index, renderScale, bmp)
            openedPdf.pages.touch()
        }
        if (shown != null) {
            // the page's marks lie over its image, in the same box
            Box(Modifier.fillMaxWidth().aspectRatio(shown.width.toFloat() / shown.height.coerceAtLeast(1))) {
                Image(
                    bitmap = shown.asImageBitmap(),
                    contentDescription = "পৃষ্ঠা ${index + 1}",
                    contentScale = ContentScale.FillWidth,
                    modifier = Modifier.fillMaxSize(),
                )
                if (marks != null) PdfPageMarks(index, marks)
            }
        } else {
            Box(Modifier.fillMaxWidth().aspectRatio(0.707f).background(Color.White))
        }
    }
}
