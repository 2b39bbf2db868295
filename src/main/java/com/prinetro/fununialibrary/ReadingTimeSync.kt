/*
 * Keeps per-book reading time in step with a remote API along two paths. sync uploads each book's
 * local reading sum when it has grown past the value last accepted, then merges the server's
 * per-book totals into the totals flow and into preferences, and refreshes the cached leaderboard
 * config. Separately, noteBest banks reading deltas into pending rows keyed by book and by month
 * in Dhaka time. sendBestToPcIfDue uploads those rows on a schedule the server sets and subtracts
 * whatever the server accepts. All state lives in one private preferences file, and most keys are
 * scoped by the normalized email; totals stays empty until load or a successful sync fills it.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.prinetro.fununialibrary.data.BookmarkDatabase
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONArray
import org.json.JSONObject

// বইগুলোর পড়ার সময় সার্ভারে জমা দেয় এবং সার্ভারের মোট সময় টেনে আনে
object ReadingTimeSync {

    /**
     * Name of the single SharedPreferences file that holds totals, sent values, pending rows,
     * gates and the board cache.
     */
    private const val prefsName = "read_time_sync"
    private const val API_URL = "https://library-api.example/student_api/api.php"
    /**
     * Default gap between full syncs, five minutes, used whenever no valid server-supplied everyMs
     * is stored.
     */
    const val intervalMs = 5 * 60 * 1000L
    private const val EVERY_MIN = 1 * 60 * 1000L
    /**
     * EVERY_MIN and EVERY_MAX bound an accepted everyMs to between one minute and 999 days; values
     * outside that range are ignored.
     */
    private const val EVERY_MAX = 999L * 24L * 60L * 60L * 1000L
    /**
     * Upper bound on the addMs sent for any one pending row per upload (48 hours), so one request
     * never claims more than that for a row.
     */
    private const val PC_SYNC_MAX_MS = 48L * 60L * 60L * 1000L

    // bookId -> সার্ভারের মোট পড়ার সময় (ms)
    val totals = MutableStateFlow<Map<Int, Long>>(emptyMap())

    fun load(context: Context) {
        val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // A missing or unparsable saved map yields an empty map, so totals is never null.
        totals.value = readMap(prefs.getString("totals", null))
    }

    /**
     * Unless force is true, a full sync runs at most once per interval; inside the interval only
     * the pending monthly rows may be sent.
     */
    suspend fun sync(context: Context, force: Boolean = false) {
        if (!isOnline(context)) return
        val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        if (!force) {
            val last = prefs.getLong("lastSyncAt", 0L)
            // বিরতি শেষ না হলে শুধু পিসি-সেরা সময় পাঠানো হয়
            if (last > 0L && now - last < currentIntervalMs(prefs)) {
                sendBestToPcIfDue(context, emailOf(context))
                return
            }
        }

        val email = emailOf(context)
        val db = BookmarkDatabase.getDatabase(context)
        val sums = db.historyDao().readSums()
        val own = sums
            .filter { it.bookId > 0 && it.readDurationMs > 0L }

        // sent maps bookId to the largest local sum the server has accepted for this email; the
        // map is stored under its own key for each email.
        val sent = readMap(prefs.getString(sentKey(email), null)).toMutableMap()
        val batch = JSONArray()
        if (email.isNotEmpty()) {
            for (sum in own) {
                val already = sent[sum.bookId] ?: 0L
                // A book is queued only if its local sum grew since the last accepted value, and
                // at most 80 books go in one request. For example, a local 600000 against a sent
                // 540000 is queued, while an equal value is skipped.
                if (sum.readDurationMs > already && batch.length() < 80) {
                    batch.put(JSONObject().put("bookId", sum.bookId).put("ownMs", sum.readDurationMs))
                }
            }
        }

        // The request is still made with an empty batch (no email or nothing new), so the server
        // totals are refreshed anyway.
        val result = post(email, batch)
        if (result != null) {
            // Only the values the server reports back as accepted advance sent, so rejected books
            // are offered again on the next sync.
            for ((bookId, sentMs) in result.accepted) sent[bookId] = sentMs

            val merged = totals.value.toMutableMap()
            for ((bookId, total) in result.totals) {
                // Positive server totals overwrite local ones; books that are missing or
                // non-positive in the reply keep their cached total.
                if (total > 0L) merged[bookId] = total
            }

            // lastSyncAt moves forward only after a successful reply, so a failed post leaves the
            // next sync due immediately.
            prefs.edit()
                .putString("totals", writeMap(merged))
                .putString(sentKey(email), writeMap(sent))
                .putLong("lastSyncAt", now)
                .apply()
            totals.value = merged

            // লিডারবোর্ড কনফিগও এখানেই টানা হয়
            pullBoard(context)
        }
        // Runs whether or not the full sync succeeded; it does its own email, token and time
        // checks.
        sendBestToPcIfDue(context, email)
    }

    /**
     * Returns this email's pending (not yet accepted) milliseconds for one book within the period:
     * "year" matches the current year prefix, "all" matches every month, and any other value
     * matches only the current month.
     */
    fun pendingBestMs(context: Context, period: String, bookId: Int): Long {
        if (bookId <= 0) return 0L
        val email = emailOf(context)
        if (!email.contains("@")) return 0L
        val now = System.currentTimeMillis()
        val month = monthKey(now)
        // Month keys have the form yyyy-MM, so the first four characters are the year.
        val year = month.take(4)
        val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        return loadPending(prefs, email).sumOf { pending ->
            if (pending.bookId != bookId) {
                0L
            } else {
                val inPeriod = when (period) {
                    "year" -> pending.month.startsWith(year)
                    "all" -> true
                    else -> pending.month == month
                }
                if (inPeriod) pending.ms else 0L
            }
        }
    }

    /**
     * Adds delta milliseconds of reading that ended at now to the pending rows. It splits the
     * delta at a month boundary when the previous note for this book came before the current month
     * began.
     */
    fun noteBest(context: Context, bookId: Int, delta: Long, now: Long) {
        if (bookId <= 0 || delta <= 0L) return
        val email = emailOf(context)
        if (email.isEmpty()) return
        // Holds the object monitor, as sendBestToPcIfDue does, so a read-modify-write of the
        // pending list cannot interleave with an upload's own update.
        synchronized(this) {
            val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            val notedKey = "pcNoted:$email:$bookId"
            val lastNoted = prefs.getLong(notedKey, 0L)
            val start = monthStart(now)
            // আগের মাসে শুরু হওয়া পড়ার অংশ আগের মাসের হিসাবেই যোগ হয়
            val carried = if (lastNoted > 0L && lastNoted < start) (start - (now - delta)).coerceIn(0L, delta) else 0L
            val rows = loadPending(prefs, email).toMutableList()
            // start − 1 is the last millisecond of the previous month, which gives that month's
            // key.
            if (carried > 0L) addPending(rows, bookId, monthKey(start - 1L), carried)
            val rest = delta - carried
            if (rest > 0L) addPending(rows, bookId, monthKey(now), rest)
            prefs.edit()
                .putString(pendingKey(email), writePending(rows))
                .putLong(notedKey, now)
                .commit()
        }
    }

    /**
     * Uploads pending monthly rows when the per-email next-send time has passed. It needs an email
     * containing "@" and a non-empty session token.
     */
    private fun sendBestToPcIfDue(context: Context, email: String) {
        if (!email.contains("@") || AccountSession.token(context).isEmpty()) return
        // bestSyncLock allows one upload at a time. The inner lock on this is held only around
        // preference reads and writes, not around the network call, so noteBest is not blocked
        // during the request.
        synchronized(bestSyncLock) {
            val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            val nowForGate = System.currentTimeMillis()
            val books = synchronized(this) {
                val next = prefs.getLong(nextKey(email), 0L)
                // With no gate stored yet, the first call only schedules a send one interval from
                // now and sends nothing.
                if (next == 0L) {
                    // প্রথমবার শুধু পরের পাঠানোর সময় ঠিক করে রাখে
                    prefs.edit().putLong(nextKey(email), currentIntervalMs(prefs) + nowForGate).commit()
                    null
                } else if (nowForGate < next) null else {
                    val snapshot = loadPending(prefs, email)
                        .filter { it.bookId > 0 && it.ms > 0L && it.month.length == 7 }
                    if (snapshot.isEmpty()) null else {
                        val array = JSONArray()
                        for (item in snapshot.take(80)) {
                            val delta = item.ms.coerceAtMost(PC_SYNC_MAX_MS)
                            array.put(
                                JSONObject()
                                    .put("bookId", item.bookId)
                                    .put("month", item.month)
                                    .put("addMs", delta)
                                    .put("seq", item.seq + 1L)
                            )
                        }
                        array
                    }
                }
            } ?: return

            val response = postBest(email, AccountSession.token(context), books) ?: return
            // The server's nextMs sets the next gate, with a floor of one minute.
            val wait = response.nextMs.coerceAtLeast(60_000L)
            synchronized(this) {
                // When the server marks the reply as early, pending rows stay unchanged and only
                // the gate moves.
                if (!response.early) {
                    // The pending list is reloaded rather than reusing the snapshot, so deltas
                    // that noteBest added during the request survive the subtraction.
                    val current = loadPending(prefs, email).toMutableList()
                    for (accepted in response.accepted) {
                        val index = current.indexOfFirst {
                            it.bookId == accepted.bookId && it.month == accepted.month
                        }
                        if (index >= 0) {
                            val local = current[index]
                            val maxSeq = maxOf(accepted.seq, local.seq)
                            // গৃহীত অংশ বাদ দিয়ে বাকিটুকু পেন্ডিং থাকে
                            val remaining = if (accepted.ms <= 0L) {
                                local.ms
                            } else if (local.ms > accepted.ms) {
                                local.ms - accepted.ms
                            } else 0L
                            current[index] = local.copy(ms = remaining, seq = maxSeq)
                        }
                    }
                    prefs.edit().putString(pendingKey(email), writePending(current)).commit()
                }
                prefs.edit().putLong(nextKey(email), System.currentTimeMillis() + wait).commit()
            }
        }
    }

    // লিডারবোর্ড বোর্ড টেনে ক্যাশ করে; বৈধ everyMs থাকলে সেটাও রাখে
    fun pullBoard(context: Context) {
        // Nothing is stored when the fetch fails or the reply is not ok, so the previous cached
        // board stays.
        val raw = boardText() ?: return
        // A body that cannot be parsed, or that has no everyMs, yields 0, which is out of range
        // and therefore not stored.
        val everyMs = try {
            JSONObject(raw).optLong("everyMs", 0L)
        } catch (e: Exception) {
            0L
        }
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().apply {
            putString("board", raw)
            if (everyMs in EVERY_MIN..EVERY_MAX) putLong("everyMs", everyMs)
            apply()
        }
    }

    /**
     * Returns the raw cached board JSON, or an empty string if none has been saved.
     */
    fun savedBoard(context: Context): String =
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("board", "") ?: ""

    private fun currentIntervalMs(prefs: SharedPreferences): Long =
        prefs.getLong("everyMs", intervalMs).takeIf { it in EVERY_MIN..EVERY_MAX }
            ?: intervalMs

    /**
     * Posts action=pcSyncInfo and returns the raw body only on a 2xx status with "ok" true; any
     * exception, including a JSON parse error, yields null.
     */
    private fun boardText(): String? = try {
        val conn = URL(API_URL).openConnection() as HttpURLConnection
        conn.connectTimeout = 8000
        conn.readTimeout = 12000
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
        val body = try {
            conn.outputStream.use { it.write("action=pcSyncInfo".toByteArray(Charsets.UTF_8)) }
            val code = conn.responseCode
            if (code !in 200..299) null else conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } finally {
            // The connection is closed whether or not reading succeeds.
            conn.disconnect()
        }
        if (body == null) {
            null
        } else {
            if (JSONObject(body).optBoolean("ok")) body else null
        }
    } catch (e: Exception) {
        null
    }

    /**
     * The identity is the stored student_id, trimmed and lowercased. It is used only if it
     * contains "@" and is at most 200 characters long, otherwise it is an empty string.
     */
    private fun emailOf(context: Context): String {
        val id = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE)
            .getString("student_id", "").orEmpty().trim().lowercase()
        return if (id.contains("@") && id.length <= 200) id else ""
    }

    /**
     * An empty email maps to the key "sent:-" rather than "sent:".
     */
    private fun sentKey(email: String) = "sent:${email.ifEmpty { "-" }}"

    private fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        // Only checks that the active network claims internet capability; the request itself can
        // still fail.
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * accepted pairs bookId with the local sum the server took; totals pairs bookId with the
     * server's total.
     */
    private data class Reply(val accepted: List<Pair<Int, Long>>, val totals: List<Pair<Int, Long>>)

    /**
     * Posts action=syncReadTime with the email and the batch JSON. It returns null on a non-2xx
     * status, a reply without "ok" true, or any exception.
     */
    private fun post(email: String, batch: JSONArray): Reply? = try {
        val conn = URL(API_URL).openConnection() as HttpURLConnection
        conn.connectTimeout = 8000
        conn.readTimeout = 8000
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
        val form = "action=syncReadTime" +
            "&email=" + URLEncoder.encode(email, "UTF-8") +
            "&books=" + URLEncoder.encode(batch.toString(), "UTF-8")
        val body = try {
            conn.outputStream.use { it.write(form.toByteArray(Charsets.UTF_8)) }
            val code = conn.responseCode
            if (code !in 200..299) null else conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } finally {
            conn.disconnect()
        }
        if (body == null) {
            null
        } else {
            val json = JSONObject(body)
            if (!json.optBoolean("ok")) null else Reply(
                readPairs(json.optJSONArray("accepted"), "sentMs"),
                readPairs(json.optJSONArray("totals"), "totalMs")
            )
        }
    } catch (e: Exception) {
        null
    }

    /**
     * Skips entries that are not objects and entries with a non-positive bookId; a missing value
     * field reads as 0.
     */
    private fun readPairs(array: JSONArray?, key: String): List<Pair<Int, Long>> {
        if (array == null) return emptyList()
        return (0 until array.length()).mapNotNull { index ->
            val obj = array.optJSONObject(index) ?: return@mapNotNull null
            val bookId = obj.optInt("bookId")
            if (bookId > 0) bookId to obj.optLong(key) else null
        }
    }

    /**
     * Expects a JSON object whose keys are decimal bookIds. Keys that are not numeric or not
     * positive are dropped, and any parse error gives an empty map.
     */
    private fun readMap(raw: String?): Map<Int, Long> {
        if (raw.isNullOrBlank()) return emptyMap()
        return try {
            val json = JSONObject(raw)
            json.keys().asSequence().mapNotNull { key ->
                val bookId = key.toIntOrNull() ?: return@mapNotNull null
                if (bookId > 0) bookId to json.optLong(key) else null
            }.toMap()
        } catch (e: Exception) {
            emptyMap()
        }
    }

    private fun writeMap(map: Map<Int, Long>): String {
        val json = JSONObject()
        // Entries with a zero or negative value are not written, so they disappear on the next
        // read.
        for ((bookId, ms) in map) if (bookId > 0 && ms > 0L) json.put(bookId.toString(), ms)
        return json.toString()
    }

    /**
     * Posts action=pcSyncRead with email, session token and rows. Accepted entries need a positive
     * bookId and a seven-character month, and their addedMs becomes the accepted ms.
     */
    private fun postBest(email: String, token: String, books: JSONArray): BestReply? = try {
        val conn = URL(API_URL).openConnection() as HttpURLConnection
        conn.connectTimeout = 8000
        conn.readTimeout = 20000
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
        val form = "action=pcSyncRead" +
            "&email=" + URLEncoder.encode(email, "UTF-8") +
            "&sessionToken=" + URLEncoder.encode(token, "UTF-8") +
            "&books=" + URLEncoder.encode(books.toString(), "UTF-8")
        val body = try {
            conn.outputStream.use { it.write(form.toByteArray(Charsets.UTF_8)) }
            val code = conn.responseCode
            if (code !in 200..299) null else conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } finally {
            conn.disconnect()
        }
        if (body == null) {
            null
        } else {
            val json = JSONObject(body)
            if (!json.optBoolean("ok")) null else {
                val accepted = ArrayList<MonthPending>()
                val array = json.optJSONArray("accepted")
                if (array != null) {
                    for (index in 0 until array.length()) {
                        val item = array.optJSONObject(index) ?: continue
                        val bookId = item.optInt("bookId")
                        val month = item.optString("month")
                        if (bookId > 0 && month.length == 7) {
                            accepted.add(MonthPending(bookId, month, item.optLong("addedMs"), item.optLong("seq")))
                        }
                    }
                }
                BestReply(json.optBoolean("early"), json.optLong("nextMs"), accepted)
            }
        }
    } catch (e: Exception) {
        null
    }

    private data class BestReply(
        val early: Boolean,
        val nextMs: Long,
        val accepted: List<MonthPending>
    )

    /**
     * One pending entry: the reading time not yet accepted for a book in a yyyy-MM month, plus the
     * highest sequence number seen for that entry.
     */
    private data class MonthPending(
        val bookId: Int,
        val month: String,
        val ms: Long,
        val seq: Long
    )

    private fun pendingKey(email: String) = "pcPending:$email"

    private fun nextKey(email: String) = "pcNext:$email"

    private val bestSyncLock = Any()

    /**
     * Normalizes month digits, keeps rows with a valid yyyy-MM month and positive ms or seq, and
     * merges duplicate book and month pairs by summing ms and taking the largest seq. A corrupt
     * value gives an empty list.
     */
    private fun loadPending(
        prefs: SharedPreferences,
        email: String
    ): List<MonthPending> {
        val raw = prefs.getString(pendingKey(email), null)
        if (raw.isNullOrBlank()) return emptyList()
        return try {
            val array = JSONArray(raw)
            (0 until array.length()).mapNotNull { index ->
                val obj = array.optJSONObject(index) ?: return@mapNotNull null
                MonthPending(
                    obj.optInt("bookId"),
                    asciiMonth(obj.optString("month")),
                    obj.optLong("ms"),
                    obj.optLong("seq")
                ).takeIf {
                    it.bookId > 0 && it.month.matches(Regex("""\d{4}-\d{2}""")) &&
                        (it.ms > 0L || it.seq > 0L)
                }
            }.groupBy { it.bookId to it.month }.map { (key, rows) ->
                MonthPending(
                    key.first,
                    key.second,
                    rows.sumOf { it.ms.coerceAtLeast(0L) },
                    rows.maxOf { it.seq.coerceAtLeast(0L) }
                )
            }
        } catch (_: Exception) {
            emptyList()
        }
    }

    private fun writePending(items: List<MonthPending>): String {
        val array = JSONArray()
        for (item in items) {
            // Drops rows with neither time nor sequence left, which is how fully accepted rows
            // with seq 0 are removed.
            if (item.bookId > 0 && item.month.length == 7 &&
                (item.ms > 0L || item.seq > 0L)
            ) {
                array.put(
                    JSONObject()
                        .put("bookId", item.bookId)
                        .put("month", item.month)
                        .put("ms", item.ms)
                        .put("seq", item.seq)
                )
            }
        }
        return array.toString()
    }

    private fun addPending(rows: MutableList<MonthPending>, bookId: Int, month: String, delta: Long) {
        if (bookId <= 0 || delta <= 0L || month.length != 7) return
        val index = rows.indexOfFirst { it.bookId == bookId && it.month == month }
        if (index < 0) {
            // A new row starts with seq 0; an existing row keeps its seq and grows by delta.
            rows.add(MonthPending(bookId, month, delta, 0L))
        } else {
            val row = rows[index]
            rows[index] = MonthPending(bookId, month, row.ms + delta, row.seq)
        }
    }

    /**
     * Replaces each character found in either digit string with the ASCII digit at the same index
     * and leaves all other characters unchanged.
     */
    private fun asciiMonth(raw: String): String {
        val bn = "০১২৩৪৫৬৭৮৯"
        val ar = "٠١٢٣٤٥٦٧٨٩"
        return raw.trim().map { ch ->
            val bi = bn.indexOf(ch)
            val ai = ar.indexOf(ch)
            when {
                bi >= 0 -> ('0'.code + bi).toChar()
                ai >= 0 -> ('0'.code + ai).toChar()
                else -> ch
            }
        }.joinToString("")
    }

    /**
     * Month boundaries and keys are computed in the Asia/Dhaka time zone, not the device zone.
     */
    private fun dhaka(): Calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Dhaka"))

    private fun monthKey(millis: Long): String {
        val calendar = dhaka().apply {
            timeInMillis = millis
        }
        // Locale.US keeps the digits ASCII, so keys match the yyyy-MM pattern that loadPending
        // checks.
        return String.format(
            Locale.US,
            "%04d-%02d",
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1
        )
    }

    /**
     * Returns the first millisecond of the month containing millis, in Dhaka time.
     */
    private fun monthStart(millis: Long): Long {
        val calendar = dhaka().apply {
            timeInMillis = millis
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return calendar.timeInMillis
    }

}
