/*
 * Keeps reader rankings and reading-time totals from the student API in memory as StateFlows, and
 * also persists the per-period reader lists in SharedPreferences. load fills the flows from disk
 * first; refresh and refreshAll then post one ranking request per period, and fetch also fills the
 * per-period book and author totals from that same response. ensureAuthorTimes and
 * ensurePublisherTimes throttle separate all-time totals using in-memory timestamps, while myBooks
 * makes an uncached request for the signed-in student. Every network call catches its failures and
 * leaves existing state as it was, returning null or an empty result instead.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONArray
import org.json.JSONObject

object TopReadersSync {
    /**
     * Every request in this object posts to this one endpoint, and the form field action picks
     * which data comes back.
     */
    private const val apiUrl = "https://library.example/student_api/api.php"
    private const val prefsName = "top_readers_sync"
    private const val preferredKey = "preferred_period"
    /**
     * Five minutes, or 300000 ms, shared as the throttle window by refresh, ensureAuthorTimes and
     * ensurePublisherTimes.
     */
    private const val intervalMs = 5 * 60_000L
    /** Default size of a requested reader ranking. */
    const val pageLimit = 20
    /** Upper bound for a requested reader ranking size. */
    const val maxLimit = 200

    // Cached All-time reader ranking.
    val readers = MutableStateFlow<List<TopReader>>(emptyList())
    // Per-period public ranking cache.
    val byPeriod = MutableStateFlow<Map<TopReaderPeriod, List<TopReader>>>(emptyMap())
    // Per-period per-book totals as (bookId, totalMs) pairs.
    val bookTotals = MutableStateFlow<Map<TopReaderPeriod, List<Pair<Int, Long>>>>(emptyMap())
    // Per-period author totals keyed by writerId.
    val authorTotals = MutableStateFlow<Map<TopReaderPeriod, Map<Int, Long>>>(emptyMap())
    // Persisted preferred ranking period.
    val preferredPeriod = MutableStateFlow(TopReaderPeriod.MONTH)
    // Per-author totals keyed by writerId.
    val authorAllMs = MutableStateFlow<Map<Int, Long>>(emptyMap())
    /**
     * Time of the last successful author fetch, where 0 means never; it lives only in memory, so a
     * new process starts unthrottled.
     */
    private var authorAllAt = 0L
    private var publisherAllAt = 0L

    // Per-publisher totals keyed by publisherId.
    val publisherAllMs = MutableStateFlow<Map<Int, Long>>(emptyMap())

    /**
     * Seeds preferredPeriod, byPeriod and readers from disk without touching the network, so
     * cached lists can show before any refresh completes.
     */
    fun load(context: Context) {
        val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        preferredPeriod.value = TopReaderPeriod.fromApi(
            prefs.getString(preferredKey, TopReaderPeriod.MONTH.api)
        )
        val map = mutableMapOf<TopReaderPeriod, List<TopReader>>()
        // Only non-empty lists are put in the map, so a missing or corrupt cache entry leaves that
        // period absent rather than mapped to an empty list.
        TopReaderPeriod.values().forEach { period ->
            val cached = parseList(prefs.getString(cacheKey(period), null))
            if (cached.isNotEmpty()) map[period] = cached
        }
        // Fall back to the old single-list cache for ALL when it has no entry.
        if (map[TopReaderPeriod.ALL].isNullOrEmpty()) {
            val legacy = parseList(prefs.getString("readers", null))
            if (legacy.isNotEmpty()) map[TopReaderPeriod.ALL] = legacy
        }
        byPeriod.value = map
        // readers always mirrors the ALL entry of byPeriod, and gets an empty list when ALL has
        // nothing cached.
        readers.value = map[TopReaderPeriod.ALL].orEmpty()
    }

    fun setPreferredPeriod(context: Context, period: TopReaderPeriod) {
        // The flow is set before the asynchronous apply() write, so observers see the new period
        // right away even though the disk write lands later.
        preferredPeriod.value = period
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            .edit()
            .putString(preferredKey, period.api)
            .apply()
    }

    /**
     * Re-reads the stored value and pushes it into the flow, which overwrites any in-memory value
     * that was not yet persisted.
     */
    fun preferredPeriod(context: Context): TopReaderPeriod {
        val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val value = TopReaderPeriod.fromApi(prefs.getString(preferredKey, TopReaderPeriod.MONTH.api))
        preferredPeriod.value = value
        return value
    }

    /**
     * Returns an empty list when the period has never been loaded or fetched.
     */
    fun cached(period: TopReaderPeriod): List<TopReader> =
        byPeriod.value[period].orEmpty()

    /**
     * Refresh the ranking of [period]. All periods share one server endpoint
     * (action=pcRankList&period=...). When fewer than [limit] readers are cached
     * (clamped to 1..[maxLimit]) the list is refetched even inside the cache interval.
     */
    suspend fun refresh(context: Context, period: TopReaderPeriod = TopReaderPeriod.ALL, force: Boolean = false, limit: Int = pageLimit) {
        // When offline, the call returns without fetching and leaves the caches and the lastAt
        // timestamp unchanged.
        if (!online(context)) return
        val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val lastAt = prefs.getLong(lastKey(period), 0L)
        // The limit is clamped before comparing. For example, limit 500 becomes 200 and limit 0
        // becomes 1, so with 20 readers cached a request for 50 sets needMore and forces a fetch.
        // The limit shapes only this decision; the request body carries no size.
        val needMore = (byPeriod.value[period]?.size ?: 0) < limit.coerceIn(1, maxLimit)
        // authorTotals is filled only by fetch in memory, so the first refresh of a period after
        // process start always fetches, even if the stored lastAt is recent.
        val stale = !force && !needMore && authorTotals.value.containsKey(period) &&
            lastAt > 0L && now - lastAt < intervalMs
        if (stale) return
        // A failed fetch keeps both the old list and the old timestamp, so the next call retries
        // instead of waiting out the interval.
        val fresh = fetch(period) ?: return
        prefs.edit()
            .putString(cacheKey(period), writeList(fresh))
            .putLong(lastKey(period), now)
            .apply()
        // Replaces only this period's entry and keeps the other periods' cached lists.
        byPeriod.update { it + (period to fresh) }
        if (period == TopReaderPeriod.ALL) {
            readers.value = fresh
            // Keep the legacy single-list cache in sync.
            prefs.edit().putString("readers", writeList(fresh)).apply()
        }
    }

    suspend fun refreshAll(context: Context, force: Boolean = false) {
        // Runs the periods one after another with the default limit, and each one applies its own
        // throttle and offline check.
        TopReaderPeriod.values().forEach { refresh(context, it, force) }
    }

    /**
     * The keys are built from the period's api string, so a period whose api is x uses readers_x
     * for its list and lastAt_x for its timestamp.
     */
    private fun cacheKey(period: TopReaderPeriod) = "readers_${period.api}"
    private fun lastKey(period: TopReaderPeriod) = "lastAt_${period.api}"

    /**
     * Returns the parsed readers, or null on any failure. As a side effect of a successful
     * response, it also stores that period's book and author totals.
     */
    private fun fetch(period: TopReaderPeriod): List<TopReader>? {
        return try {
            val connection = URL(apiUrl).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 12000
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
            val encodedPeriod = URLEncoder.encode(period.api, "UTF-8")
            val body = "action=pcRankList&period=$encodedPeriod"
            val text = try {
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                // This early return still passes through the finally block, so the connection is
                // disconnected on non-2xx replies too.
                if (connection.responseCode !in 200..299) {
                    return null
                }
                connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            } finally {
                connection.disconnect()
            }
            val root = JSONObject(text)
            // When ok is false, null is returned before the totals are touched, so bookTotals and
            // authorTotals keep their previous entries.
            if (!root.optBoolean("ok")) return null
            // Per-book totals for this period.
            bookTotals.update { it + (period to parseBookTotals(root.optJSONArray("books"))) }
            // Per-author totals for this period.
            authorTotals.update { it + (period to parseAuthorTotals(root.optJSONArray("authors"))) }
            parseArray(root.optJSONArray("readers"))
        } catch (_: Exception) {
            null
        }
    }

    /** Fetches per-author totals, at most once per cache interval. */
    fun ensureAuthorTimes() {
        val now = System.currentTimeMillis()
        // An empty map counts as not cached, so an empty server result causes a refetch on every
        // call.
        if (authorAllMs.value.isNotEmpty() && now - authorAllAt < intervalMs) return
        val fresh = fetchAuthorTimes() ?: return
        authorAllMs.value = fresh
        // The timestamp moves only after a successful fetch, so failures are retried on the next
        // call.
        authorAllAt = now
    }

    /** Fetches per-publisher totals, at most once per cache interval.
     *  Call from a background thread. */
    fun ensurePublisherTimes() {
        val now = System.currentTimeMillis()
        if (publisherAllMs.value.isNotEmpty() && now - publisherAllAt < intervalMs) return
        val fresh = fetchPublisherTimes() ?: return
        publisherAllMs.value = fresh
        publisherAllAt = now
    }

    /**
     * Returns null for transport errors or ok=false, which leaves publisherAllMs unchanged. A
     * reply without a publishers array is a success and yields an empty map.
     */
    private fun fetchPublisherTimes(): Map<Int, Long>? {
        return try {
            val connection = URL(apiUrl).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 15000
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
            val text = try {
                connection.outputStream.use { it.write("action=pcPublisherTimes".toByteArray(Charsets.UTF_8)) }
                if (connection.responseCode !in 200..299) {
                    return null
                }
                connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            } finally {
                connection.disconnect()
            }
            val root = JSONObject(text)
            if (!root.optBoolean("ok")) return null
            val arr = root.optJSONArray("publishers") ?: return emptyMap()
            val out = mutableMapOf<Int, Long>()
            for (i in 0 until arr.length()) {
                val row = arr.optJSONObject(i) ?: continue
                val id = row.optInt("publisherId"); val ms = row.optLong("totalMs")
                // Rows with a non-positive id or time are dropped; org.json's optInt and optLong
                // give 0 for missing fields, so incomplete rows drop too. A repeated publisherId
                // keeps the last value.
                if (id > 0 && ms > 0) out[id] = ms
            }
            out
        } catch (_: Exception) { null }
    }

    /**
     * Has the same request and failure shape as fetchPublisherTimes, but reads the authors array
     * with the shared parseAuthorTotals. A missing array gives an empty map.
     */
    private fun fetchAuthorTimes(): Map<Int, Long>? {
        return try {
            val connection = URL(apiUrl).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 15000
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
            val text = try {
                connection.outputStream.use { it.write("action=pcAuthorTimes".toByteArray(Charsets.UTF_8)) }
                if (connection.responseCode !in 200..299) { return null }
                connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            } finally {
                connection.disconnect()
            }
            val root = JSONObject(text)
            if (!root.optBoolean("ok")) return null
            parseAuthorTotals(root.optJSONArray("authors"))
        } catch (_: Exception) { null }
    }

    /**
     * Signed-in student's own per-book reading totals for [period] (empty when
     * signed out or on any failure). Call from a background thread.
     */
    fun myBooks(context: Context, period: TopReaderPeriod): List<Pair<Int, Long>> {
        // The stored student_id is trimmed and lowercased the same way parseArray normalizes
        // ranking emails, and a missing value becomes an empty string.
        val email = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE)
            .getString("student_id", "")?.trim()?.lowercase(Locale.ROOT).orEmpty()
        val token = AccountSession.token(context)
        // No request is made unless the stored value contains @ and a session token exists.
        if (!email.contains("@") || token.isEmpty()) return emptyList()
        return try {
            val connection = URL(apiUrl).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 12000
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
            // Each value is URL-encoded, so characters such as + or & in the token or email cannot
            // break the form fields.
            val body = "action=pcMyReads&" +
                "email=${URLEncoder.encode(email, "UTF-8")}&" +
                "sessionToken=${URLEncoder.encode(token, "UTF-8")}&" +
                "period=${URLEncoder.encode(period.api, "UTF-8")}"
            val text = try {
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                // A non-2xx reply yields an empty list, and the finally block still disconnects.
                if (connection.responseCode !in 200..299) { return emptyList() }
                connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            } finally {
                connection.disconnect()
            }
            val root = JSONObject(text)
            if (!root.optBoolean("ok")) emptyList() else parseBookTotals(root.optJSONArray("books"))
        } catch (_: Exception) {
            emptyList()
        }
    }

    /**
     * Keeps the server's order and keeps repeated bookIds as separate pairs. A row such as bookId
     * 5 with totalMs 0 is dropped.
     */
    private fun parseBookTotals(arr: JSONArray?): List<Pair<Int, Long>> {
        if (arr == null) return emptyList()
        val out = mutableListOf<Pair<Int, Long>>()
        for (i in 0 until arr.length()) {
            val row = arr.optJSONObject(i) ?: continue
            val id = row.optInt("bookId")
            val ms = row.optLong("totalMs")
            if (id > 0 && ms > 0L) out.add(id to ms)
        }
        return out
    }

    /**
     * Unlike the book totals, this builds a map, so a writerId that appears twice keeps only its
     * last positive total.
     */
    private fun parseAuthorTotals(arr: JSONArray?): Map<Int, Long> {
        if (arr == null) return emptyMap()
        val out = mutableMapOf<Int, Long>()
        for (i in 0 until arr.length()) {
            val row = arr.optJSONObject(i) ?: continue
            val id = row.optInt("writerId")
            val ms = row.optLong("totalMs")
            if (id > 0 && ms > 0) out[id] = ms
        }
        return out
    }

    /**
     * Null, blank or malformed JSON all give an empty list, so a corrupt cache entry behaves like
     * a missing one instead of throwing.
     */
    private fun parseList(raw: String?): List<TopReader> {
        if (raw.isNullOrBlank()) return emptyList()
        return try {
            parseArray(JSONArray(raw))
        } catch (_: Exception) {
            emptyList()
        }
    }

    /**
     * Skips rows whose email lacks @. It lowercases emails so the same reader matches across
     * lists, and raises negative counts to zero, so a totalMs of -5 becomes 0.
     */
    private fun parseArray(arr: JSONArray?): List<TopReader> {
        if (arr == null) return emptyList()
        val out = mutableListOf<TopReader>()
        for (i in 0 until arr.length()) {
            val obj = arr.optJSONObject(i) ?: continue
            val email = obj.optString("email").trim().lowercase(Locale.ROOT)
            if (!email.contains("@")) continue
            out += TopReader(
                email = email,
                name = obj.optString("name").trim(),
                photo = obj.optString("photo").trim(),
                bookCount = obj.optInt("bookCount").coerceAtLeast(0),
                totalMs = obj.optLong("totalMs").coerceAtLeast(0L)
            )
        }
        return out
    }

    /**
     * Writes exactly the five fields parseArray reads, so a list saved here comes back unchanged
     * through parseList.
     */
    private fun writeList(list: List<TopReader>): String {
        val arr = JSONArray()
        list.forEach { reader ->
            arr.put(
                JSONObject()
                    .put("email", reader.email)
                    .put("name", reader.name)
                    .put("photo", reader.photo)
                    .put("bookCount", reader.bookCount)
                    .put("totalMs", reader.totalMs)
            )
        }
        return arr.toString()
    }

    /**
     * Returns false when the connectivity service, the active network or its capabilities are
     * unavailable. Otherwise it reports only whether the network declares internet capability.
     */
    private fun online(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
