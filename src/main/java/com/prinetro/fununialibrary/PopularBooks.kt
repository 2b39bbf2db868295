/*
 * Builds a viewer's popular-books list and talks to the library server over HttpURLConnection.
 * resolvePopularForViewer settles the viewer and its access data, then asks fetchServerPopular for
 * a ranking. A null ranking sends it to local candidates, while any list, even an empty one, is
 * used as the ranking. fetchServerPopularWriters repeats the same fetch for writers, and
 * notifyServerDownload posts a single download. Each network call blocks its thread for up to the
 * 4 s connect and 4 s read timeouts.
 */
package com.prinetro.fununialibrary

import android.content.Context
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Popular books visible to the viewer: ordered by the server ranking when it is reachable,
 * otherwise taken from the local popular candidates.
 */
suspend fun resolvePopularForViewer(
    context: Context,
    libraryDao: LibraryDao,
    viewer: String,
    limit: Int? = null,
    waitForAccessSync: Boolean = false,
): List<Book> {
    // With waitForAccessSync set, the viewer argument is ignored; otherwise a blank viewer falls
    // back to viewerOf(context).
    val effectiveViewer = if (waitForAccessSync) {
        prepareLibraryAccessForListing(context)
    } else {
        ensureLibraryAccessLoaded(context)
        viewer.ifBlank { viewerOf(context) }
    }
    val ranks = fetchServerPopular()
    // Only a failure (null) takes the local path; an empty server list gives an empty result, not
    // the fallback.
    if (ranks == null) {
        // The fallback keeps at most 400 candidates in DAO order and filters them only by access,
        // not by the note or volume flags.
        val base = libraryDao.listPopularCandidates(400)
        val access = base.filter { it.allowedFor(effectiveViewer) }
        return if (limit != null) access.take(limit) else access
    }
    val ordered = ranks.filter { it.downloadCount > 0 }
    val ids = ordered.map { it.bookId }
    // A single batched lookup. The map drops server order, which iterating ids restores, and ids
    // the DAO does not return are skipped.
    val byId = if (ids.isEmpty()) emptyMap() else libraryDao.getBooksByIds(ids).associateBy { it.bookId }
    val countById = ordered.associate { it.bookId to it.downloadCount }
    val books = ids.mapNotNull { id ->
        val b = byId[id] ?: return@mapNotNull null
        if ((b.isNote ?: 0) != 0) return@mapNotNull null
        if ((b.isVolume ?: 0) != 0) return@mapNotNull null
        if (!b.allowedFor(effectiveViewer)) return@mapNotNull null
        // The server count wins over the stored one: stored 3 with server 7 gives a copy with
        // downloadCount 7, while equal counts reuse the same Book.
        val live = countById[id] ?: b.downloadCount ?: 0
        if (live <= 0) null else if (b.downloadCount == live) b else b.copy(downloadCount = live)
    }
    return if (limit != null) books.take(limit) else books
}

/** Server book download ranking; null when the request fails or the server reports an error. */
fun fetchServerPopular(): List<PopularRank>? {
    return try {
        val conn = URL("https://library.example/student_api/api.php?action=listPopular")
            .openConnection() as HttpURLConnection
        conn.connectTimeout = 4000; conn.readTimeout = 4000; conn.requestMethod = "GET"
        val body = try {
            conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            conn.disconnect()
        }
        val root = JSONObject(body)
        // A false or missing ok flag means failure (null); a missing data array means an empty
        // ranking.
        if (!root.optBoolean("ok")) return null
        val arr = root.optJSONArray("data") ?: return emptyList()
        List(arr.length()) { i ->
            val o = arr.getJSONObject(i)
            // optInt yields 0 for missing fields, and rows with count 0 are later dropped by
            // resolvePopularForViewer.
            PopularRank(o.optInt("bookId"), o.optInt("downloadCount"))
        }
    } catch (e: Exception) {
        // Any exception becomes null, including malformed JSON or an HTTP error status raised when
        // inputStream is read.
        null
    }
}

/** Server writer ranking (writerId, downloadTotal); null when the request fails or the server reports an error. */
fun fetchServerPopularWriters(): List<WriterRank>? {
    return try {
        val conn = URL("https://library.example/student_api/api.php?action=listPopularWriters")
            .openConnection() as HttpURLConnection
        conn.connectTimeout = 4000; conn.readTimeout = 4000; conn.requestMethod = "GET"
        val body = try {
            conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            conn.disconnect()
        }
        val root = JSONObject(body)
        if (!root.optBoolean("ok")) return null
        val arr = root.optJSONArray("data") ?: return emptyList()
        List(arr.length()) { i ->
            val o = arr.getJSONObject(i)
            // Fields missing in a row become 0, as in fetchServerPopular.
            WriterRank(o.optInt("writerId"), o.optInt("downloadTotal"))
        }
    } catch (e: Exception) { null }
}

/** Reports a book download to the server. Fire-and-forget. */
fun notifyServerDownload(bookId: Int) {
    try {
        val conn = URL("https://library.example/student_api/api.php")
            .openConnection() as HttpURLConnection
        conn.connectTimeout = 4000; conn.readTimeout = 4000
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        val body = "action=addDownload&bookId=" +
            URLEncoder.encode(bookId.toString(), "UTF-8")
        try {
            conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            // Opening the response stream completes the request; the body is never read.
            conn.inputStream.close()
        } finally {
            conn.disconnect()
        }
    } catch (e: Exception) { /* failures are ignored */ }
}
