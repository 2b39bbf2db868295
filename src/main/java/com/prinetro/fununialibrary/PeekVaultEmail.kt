package com.prinetro.fununialibrary

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The owner email written in a vault file's header on Drive, or "" (GoogleDriveApi's member). */
suspend fun GoogleDriveApi.peekVaultEmail(token: String, fileId: String): String =
    withContext(Dispatchers.IO) { com.prinetro.fununialibrary.peekVaultEmail(fileId, token) }

internal suspend fun peekVaultEmail(fileId: String, token: String): String {
    if (fileId.isBlank()) return ""
    val idEnc = URLEncoder.encode(fileId, "UTF-8")
    val url = URL("https://www.googleapis.com/drive/v3/files/$idEnc?alt=media")
    val conn = (url.openConnection() as HttpURLConnection).apply {
        requestMethod = "GET"
        connectTimeout = 30000
        readTimeout = 30000
        setRequestProperty("Authorization", "Bearer $token")
        // Only bytes 0 to 300 are asked for, which is 301 bytes; a 200 reply that ignores the
        // Range header is also accepted.
        setRequestProperty("Range", "bytes=0-300")
    }
    // Any failure gives an empty string, the same as a blank fileId.
    return try {
        if (conn.responseCode !in 200..299 && conn.responseCode != 206) return ""
        val head = conn.inputStream.use { inp ->
            val buf = ByteArray(320)
            var read = 0
            while (read < buf.size) {
                val n = inp.read(buf, read, buf.size - read)
                if (n < 0) break
                read += n
            }
            // Reads repeat until 320 bytes are held or the stream ends, and an empty stream
            // gives an empty array.
            if (read <= 0) ByteArray(0) else buf.copyOf(read)
        }
        SharedDataVault.headerEmail(head)
    } catch (_: Exception) {
        ""
    } finally {
        conn.disconnect()
    }
}
