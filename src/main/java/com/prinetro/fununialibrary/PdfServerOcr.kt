/*
 * Renders one PDF page to a JPEG, optionally cropped to a normalized region, and sends it to an
 * OCR server as multipart form data. pageJpeg produces the image bytes, and read sends them once
 * through post. If that reply is pending, read polls with the returned job id and no image,
 * sleeping two seconds between polls, until a final answer, a failed request or a ten-minute
 * deadline. read blocks its thread with sleeps and network I/O, and no state is shared between
 * calls.
 */
package com.prinetro.fununialibrary

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

// PDF পেজকে JPEG-এ রেন্ডার করে সার্ভারে পাঠিয়ে OCR করানো।
object PdfServerOcr {
    private const val ENDPOINT = "https://server.example/student_api/api.php"

    fun pageJpeg(file: File, pageIndex: Int, region: FloatArray?): ByteArray? {
        val pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        // If PdfRenderer construction throws, the try/finally below has not been entered yet, so
        // the descriptor is closed here before rethrowing.
        val renderer = try { PdfRenderer(pfd) } catch (e: Exception) { pfd.close(); throw e }
        try {
            // An out-of-range index returns null instead of throwing, and the finally still closes
            // the renderer and the descriptor.
            if (pageIndex !in 0 until renderer.pageCount) return null
            renderer.openPage(pageIndex).use { page ->
                val long = maxOf(page.width, page.height).toFloat()
                // Scales the longer side toward 3200 px, clamped to 0.5–4. A 612×792 page gives
                // 3200/792≈4.04, clamped to 4, so it renders at 2448×3168. A side of 10000 gives
                // 0.32, raised to 0.5.
                val scale = (3200f / long.coerceAtLeast(1f)).coerceIn(0.5f, 4f)
                val w = (page.width * scale).toInt().coerceAtLeast(1)
                val h = (page.height * scale).toInt().coerceAtLeast(1)
                var bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                // JPEG has no alpha channel, so the background is painted white before the page is
                // drawn over it.
                Canvas(bmp).drawColor(Color.WHITE)
                page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                if (region != null && region.size >= 4) {
                    // region holds left, top, right, bottom as fractions of the page. Clamping x1
                    // to at least x0+1 keeps the crop at least one pixel wide. For example, with
                    // width 2448 and both fractions at 0.25, x0=612 and x1=613.
                    val x0 = (region[0].coerceIn(0f, 1f) * bmp.width).toInt().coerceIn(0, bmp.width - 1)
                    val y0 = (region[1].coerceIn(0f, 1f) * bmp.height).toInt().coerceIn(0, bmp.height - 1)
                    val x1 = (region[2].coerceIn(0f, 1f) * bmp.width).toInt().coerceIn(x0 + 1, bmp.width)
                    val y1 = (region[3].coerceIn(0f, 1f) * bmp.height).toInt().coerceIn(y0 + 1, bmp.height)
                    val crop = Bitmap.createBitmap(bmp, x0, y0, x1 - x0, y1 - y0)
                    // createBitmap may return the source object itself for a full-size crop, so
                    // the source is recycled only when a new bitmap was made.
                    if (crop != bmp) bmp.recycle()
                    bmp = crop
                }
                val bos = ByteArrayOutputStream()
                bmp.compress(Bitmap.CompressFormat.JPEG, 92, bos)
                bmp.recycle()
                return bos.toByteArray()
            }
        } finally {
            // Runs on every path, including the null return and exceptions from rendering or
            // compressing.
            renderer.close(); pfd.close()
        }
    }

    // JPEG সার্ভারে পড়াও। pending হলে জব-পোল করে টেক্সট ফেরত দেয়। reached=false মানে সার্ভারে পৌঁছায়নি।
    fun read(jpeg: ByteArray, wholePage: Boolean): ServerOcrResult {
        // প্রথমবার ছবি পাঠাই; pending না হলে ফল সাথেসাথে আসে
        var r = post(jpeg, wholePage, "")
        // A request that got no JSON reply yields empty text with reached=false.
        if (!r.reached) return ServerOcrResult("", false)
        if (!r.pending) return ServerOcrResult(r.text, true, r.message)
        // pending হলে ফল না আসা পর্যন্ত (সর্বোচ্চ ১০ মিনিট) জব পোল করি, ছবি আর পাঠাই না
        val deadline = System.currentTimeMillis() + 10 * 60 * 1000L
        var last = r
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(2000)
            // Polls send only the action, the whole flag and the job id from the first reply.
            last = post(null, wholePage, r.job)
            // Stops as soon as a poll fails to reach the server or the job is no longer pending.
            if (!last.reached || !last.pending) break
        }
        // If the deadline passes while the job is still pending, this returns whatever text the
        // last poll carried, with reached=true.
        return ServerOcrResult(last.text, last.reached, last.message)
    }

    private fun post(jpeg: ByteArray?, wholePage: Boolean, job: String): ServerOcrPoll {
        val boundary = "----FununiaOcrBoundary"
        val url = URL(ENDPOINT)
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            connectTimeout = 15000
            readTimeout = 120000
            setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        }
        val body = try {
            conn.outputStream.use { os ->
                fun writeString(value: String) = os.write(value.toByteArray(Charsets.UTF_8))
                val crlf = "\r\n"
                writeString("--$boundary$crlf")
                writeString("Content-Disposition: form-data; name=\"action\"$crlf$crlf")
                writeString("ocrPage$crlf")
                writeString("--$boundary$crlf")
                writeString("Content-Disposition: form-data; name=\"whole\"$crlf$crlf")
                writeString(if (wholePage) "1$crlf" else "0$crlf")
                if (job.isNotEmpty()) {
                    writeString("--$boundary$crlf")
                    writeString("Content-Disposition: form-data; name=\"job\"$crlf$crlf")
                    writeString("$job$crlf")
                }
                if (jpeg != null) {
                    writeString("--$boundary$crlf")
                    writeString("Content-Disposition: form-data; name=\"page\"; filename=\"page.jpg\"$crlf")
                    writeString("Content-Type: image/jpeg$crlf$crlf")
                    os.write(jpeg)
                    writeString(crlf)
                }
                writeString("--$boundary--$crlf")
            }

            val code = conn.responseCode
            // A non-2xx reply is still read from errorStream, so a JSON error body counts as
            // reached.
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            stream?.bufferedReader()?.use { it.readText() }.orEmpty()
        } finally {
            // Exceptions from writing or reading are not caught here and propagate through read to
            // its caller.
            conn.disconnect()
        }
        // JSON উত্তর না এলে reached=false
        if (body.isBlank() || body.first() != '{') return ServerOcrPoll("", "", false, false, "")

        // A body that starts with '{' but is malformed makes JSONObject throw to the caller.
        val root = JSONObject(body)
        // Missing keys become empty strings or false through the opt getters.
        return ServerOcrPoll(
            job = root.optString("job"),
            text = root.optString("text").trim(),
            pending = root.optBoolean("pending"),
            reached = true,
            message = root.optString("message")
        )
    }
}
