/*
 * Streams a Drive file's content into dest rather than memory. It returns true only when the copy
 * finishes and leaves a non-empty file. Parent directories are created and any old file is removed
 * before the request. An exception deletes the partial output, and the finally block disconnects
 * on every path. Progress reporting matches downloadBytesBody.
 */
package com.prinetro.fununialibrary

import java.io.File

/** Downloads a file's content to [dest] (overwriting it). */
internal suspend fun downloadToFileBody(
    fileId: String,
    dest: File,
    token: String,
    onProgress: ((bytesRead: Long, totalBytes: Long) -> Unit)?,
): Boolean {
    if (fileId.isBlank()) return false
    dest.parentFile?.mkdirs()
    // Deleting up front means a non-2xx response, which returns before any write, leaves no stale
    // copy at dest.
    if (dest.exists()) dest.delete()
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
            android.util.Log.e("GoogleDrive", "downloadToFile failed code=${connection.responseCode} body=$body")
            return false
        }
        val contentLength = connection.contentLengthLong
        connection.inputStream.use { input ->
            java.io.BufferedOutputStream(java.io.FileOutputStream(dest), 8192).use { out ->
                val buf = ByteArray(256 * 1024)
                var total = 0L
                while (true) {
                    val r = input.read(buf)
                    if (r < 0) break
                    out.write(buf, 0, r)
                    total += r
                    if (onProgress != null) {
                        val know = if (contentLength > 0) contentLength else total
                        onProgress(total, know)
                    }
                }
            }
        }
        // A 2xx response with an empty body still yields false here, since the check requires a
        // length above zero.
        dest.isFile && dest.length() > 0L
    } catch (e: Exception) {
        android.util.Log.e("GoogleDrive", "downloadToFile: ${e.message}", e)
        // Removes whatever was partly written so a truncated file is not left at dest.
        dest.delete()
        false
    } finally {
        connection.disconnect()
    }
}
