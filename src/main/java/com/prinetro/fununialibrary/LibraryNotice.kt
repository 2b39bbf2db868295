/*
 * Fetches the library's notices over HTTP and turns each JSON object in the response's data array
 * into a LibraryNotice, blocking the caller. Any failure yields an empty list instead of an
 * exception.
 */
package com.prinetro.fununialibrary

data class LibraryNotice(
    val id: Int,
    val kind: String,
    val title: String,
    val body: String,
    val bookId: Int,
    val buttonText: String,
    val dismissHours: Int
)

/** The library's current notices (listNotices); empty when the server cannot be reached. Blocking. */
fun fetchNotices(): List<LibraryNotice> = try {
    val conn = java.net.URL("https://library.example/student_api/api.php?action=listNotices").openConnection() as java.net.HttpURLConnection
    conn.connectTimeout = 8000
    conn.readTimeout = 8000
    val text = try {
        // A non-2xx status leaves text empty, so the JSONObject parse below throws and the catch
        // returns an empty list.
        if (conn.responseCode in 200..299) conn.inputStream.bufferedReader().use { it.readText() } else ""
    } finally {
        conn.disconnect()
    }
    val data = org.json.JSONObject(text).optJSONArray("data") ?: org.json.JSONArray()
    (0 until data.length()).mapNotNull { data.optJSONObject(it) }.map {
        // Absent fields fall back to the opt* default values.
        LibraryNotice(it.optInt("id"), it.optString("kind"), it.optString("title"), it.optString("body"),
            it.optInt("bookId"), it.optString("buttonText"), it.optInt("dismissHours"))
    }
} catch (e: Exception) {
    emptyList()
}
