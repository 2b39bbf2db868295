/*
 * Fetches a Drive file's content with alt=media and a bearer token, buffering the whole body in
 * memory. It returns null on a blank id, a non-2xx status or any exception. Progress is reported
 * after each chunk read, and the finally block disconnects on every path.
 */
package com.prinetro.fununialibrary

internal suspend fun downloadBytesBody(
    fileId: String,
    token: String,
    onProgress: ((bytesRead: Long, totalBytes: Long) -> Unit)?,
): ByteArray? {
    if (fileId.isBlank()) return null
    val encoded = java.net.URLEncoder.encode(fileId, "UTF-8")
    val url = java.net.URL("https://www.googleapis.com/drive/v3/files/$encoded?alt=media")
    val connection = url.openConnection() as java.net.HttpURLConnection
    connection.requestMethod = "GET"
    connection.connectTimeout = 30_000
    connection.readTimeout = 180_000
    connection.setRequestProperty("Authorization", "Bearer $token")
    return try {
        val code = connection.responseCode
        if (code !in 200..299) {
            val body = connection.errorStream?.use { it.readBytes().toString(Charsets.UTF_8) }
            // Returning here still runs the finally block, so the connection is closed after the
            // error body is logged.
            android.util.Log.e("GoogleDrive", "downloadBytes failed code=${connection.responseCode} body=$body")
            return null
        }
        val contentLength = connection.contentLengthLong
        connection.inputStream.use { input ->
            val out = java.io.ByteArrayOutputStream()
            val buf = ByteArray(256 * 1024)
            var total = 0L
            while (true) {
                val r = input.read(buf)
                if (r < 0) break
                out.write(buf, 0, r)
                total += r
                if (onProgress != null) {
                    // With no Content-Length, contentLengthLong is -1, so total is passed as both
                    // values; a 300 KB body read in 256 KB chunks reports (262144, 262144), then
                    // (307200, 307200).
                    val know = if (contentLength > 0) contentLength else total
                    onProgress(total, know)
                }
            }
            out.toByteArray()
        }
    } catch (e: Exception) {
        android.util.Log.e("GoogleDrive", "downloadBytes: ${e.message}", e)
        null
    } finally {
        connection.disconnect()
    }
}
