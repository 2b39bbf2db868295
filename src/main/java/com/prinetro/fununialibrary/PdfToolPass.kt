/*
 * Gates four per-book attachment tools (audio, video, link, image) behind a free allowance of FREE
 * items each. It also keeps a separate per-tool counter and a Compose dialog for paying to unlock
 * PDF tools. PdfToolPass stores a per-account cache in the "pdf_tool_pass" preferences: server
 * replies from post pass through cache, which stamps the account email and the synced flag. The
 * local checks (isLocked, localGate, effectiveUsed, localPaidActive) read that cache and ignore it
 * when it belongs to a different signed-in email. mayUse checks the session, then asks the server,
 * and falls back to localGate when offline or when the reply fails; consume records a use on the
 * server or bumps the local count. PdfToolFreePass keeps a separate countdown in the "app"
 * preferences, which PdfToolPayDialog refills to 20 after a successful wallet unlock.
 */
package com.prinetro.fununialibrary

import android.content.Context
import com.prinetro.fununialibrary.data.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch

object PdfToolPass {

    /**
     * Number of items a tool may hold before mayUse and localGate return NeedPay when not paid;
     * for example, a used count of 19 is Allowed and 20 is NeedPay.
     */
    const val FREE = 20
    const val FEE = 100

    /**
     * Only these keys are gated: every public check returns Denied or false for any other string,
     * so a new tool must also be added to each when branch below.
     */
    val TOOLS = setOf("audio", "video", "link", "image")

    /**
     * Bengali display label; an unknown key falls back to the key itself.
     */
    fun title(tool: String): String = when (tool) {
        "audio" -> "অডিও"
        "video" -> "ভিডিও"
        "link" -> "বুক লিংক"
        "image" -> "ইমেজ লিংক"
        else -> tool
    }

    /**
     * Lists the books that have items for a tool, each with a display title and item count, sorted
     * by title; the (bookId, count) pairs come from the page store on the IO dispatcher, and
     * positive ids are resolved in one batched database query.
     */
    suspend fun booksWithTool(context: Context, tool: String): List<BookHit> {
        val rows = withContext(Dispatchers.IO) {
            when (tool) {
                "audio" -> PageAudio.bookCounts(context)
                "video" -> PageVideo.bookCounts(context)
                "link" -> PageLink.bookCounts(context)
                "image" -> PageImage.bookCounts(context)
                else -> emptyList()
            }
        }
        // Returning early skips the database and preference reads when no book has items.
        if (rows.isEmpty()) return emptyList()
        // Non-positive ids stay in rows but are left out of the lookup; their titles come from the
        // phone-only check or the numbered fallback.
        val ids = rows.map { it.first }.filter { it > 0 }
        val books = if (ids.isEmpty()) emptyMap()
            else withContext(Dispatchers.IO) {
                AppDatabase.getDatabase(context).libraryDao().getBooksByIds(ids).associateBy { it.bookId }
            }
        // Title language follows the stored db_lang setting and defaults to Bengali.
        val lang = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            .getString("db_lang", "bn") ?: "bn"
        return rows.map { (bookId, count) ->
            val title = when {
                // Phone-only books are checked before the positive-id branch and use their stored
                // title, or a generic own-book label when that is blank.
                UserOwnBook.phoneOnlyBook(bookId) -> UserOwnBook.titleFor(context, bookId).orEmpty()
                    .ifBlank { context.getString(R.string.sub_own_book) }
                bookId > 0 -> {
                    val b = books[bookId]
                    // Picks the title for the language, falls back to the Bengali title when it is
                    // blank or the book is missing, then to a numbered placeholder; for example,
                    // lang "en" with an empty English title shows the Bengali one.
                    val t = when (lang) {
                        "ar" -> b?.bookTitle_ar
                        "en" -> b?.bookTitle_en
                        else -> b?.bookTitle_bn
                    }.orEmpty().ifBlank { b?.bookTitle_bn.orEmpty() }
                    t.ifBlank { context.getString(R.string.sub_book_fallback, bookId) }
                }
                else -> context.getString(R.string.sub_book_fallback, bookId)
            }
            // The file slot holds whatever UserOwnBook.storedFile returns for the id, which may be
            // null.
            BookHit(bookId, title, count, UserOwnBook.storedFile(context, bookId))
        }.sortedBy { it.title }
    }

    /**
     * One tool's summary line: existing and existingBooks are live device counts, deleted counts
     * come from the server, and the paid fields come from the server reply or the cache.
     */
    data class Row(
        val tool: String,
        val attached: Int,
        val existing: Int,
        val existingBooks: Int,
        val deleted: Int,
        val deletedBooks: Int,
        val paid: Boolean,
        val paidAt: String = "",
        val paidUntil: String = ""
    )

    data class BookHit(val bookId: Int, val title: String, val count: Int, val file: java.io.File?)

    /**
     * Totals are recomputed from rows on each access, not stored.
     */
    data class Summary(val rows: List<Row>) {
        val attached: Int get() = rows.sumOf { it.attached }
        val existing: Int get() = rows.sumOf { it.existing }
        val deleted: Int get() = rows.sumOf { it.deleted }
    }

    /**
     * Display format for payment stamps; formatStamp renders them in the device time zone.
     */
    private val stampFmt = java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")

    fun formatStamp(iso: String): String {
        if (iso.isBlank()) return ""
        // An unparseable stamp is shown raw: its first 16 characters with the T separator replaced
        // by a space.
        val ins = parsePaidInstant(iso) ?: return iso.take(16).replace('T', ' ')
        return stampFmt.format(ins.atZone(java.time.ZoneId.systemDefault()))
    }

    /**
     * Tries progressively looser formats and returns the first that parses: ISO instant, offset
     * date-time, ISO after spaces become T, the first 19 characters as a UTC local time, then a
     * lenient SimpleDateFormat. Each runCatching returns from the function on success, so this
     * order decides precedence; null means every attempt failed.
     */
    private fun parsePaidInstant(raw: String): java.time.Instant? {
        val s0 = raw.trim()
        if (s0.isEmpty()) return null
        runCatching { return java.time.Instant.parse(s0) }
        runCatching { return java.time.OffsetDateTime.parse(s0).toInstant() }
        val norm = s0.replace(' ', 'T')
        runCatching { return java.time.Instant.parse(norm) }
        runCatching {
            // A value with no zone is read as UTC, and take(19) drops fractional seconds or
            // trailing text.
            return java.time.LocalDateTime.parse(norm.take(19))
                .atZone(java.time.ZoneId.of("UTC")).toInstant()
        }
        return runCatching {
            val f = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
            f.timeZone = java.util.TimeZone.getTimeZone("UTC")
            f.isLenient = true
            f.parse(s0.take(19).replace(' ', 'T'))?.toInstant()
        }.getOrNull()
    }

    /**
     * NeedLogin covers a missing email or a displaced or moved session, Offline means the cache is
     * not confirmed for this account, and Denied is for unknown tools.
     */
    enum class Gate { Allowed, NeedPay, NeedLogin, Offline, Denied }

    /**
     * Set by cache; marks the stored values as coming from the server.
     */
    private const val KEY_SERVER_SYNC = "server_synced"

    /**
     * Synchronous check with no network: an active paid pass unlocks, a signed-in user with an
     * unsynced cache stays locked until server data arrives, and otherwise the tool locks once
     * effective usage reaches FREE.
     */
    fun isLocked(context: Context, tool: String): Boolean {
        if (tool !in TOOLS) return false
        if (localPaidActive(context, tool)) return false
        if (signedIn(context) && !serverSynced(context)) return true
        return effectiveUsed(context, tool) >= FREE
    }

    /**
     * Takes the larger of the live device count and the cached server count, but ignores the cache
     * when it belongs to another signed-in email. For example, local 5 and cached 18 gives 18; the
     * same cache from another account gives 5.
     */
    fun effectiveUsed(context: Context, tool: String): Int {
        val local = localCount(context, tool)
        val email = ProfileManager(context).getProfile().first.orEmpty()
            .trim().lowercase()
        val prefs = context.getSharedPreferences("pdf_tool_pass", Context.MODE_PRIVATE)
        val cachedEmail = prefs.getString("cache_email", "").orEmpty()
        // The mismatch test applies only when the current email looks like an address, so a
        // signed-out user still gets the cached value.
        if (cachedEmail.isNotBlank() && email.contains("@") && cachedEmail != email) {
            return local
        }
        val cached = prefs.getInt("${tool}_used", 0)
        return maxOf(local, cached)
    }

    /** লোকাল ব্যবহার-গণনা এক বাড়ায়; ক্যাশ অন্য অ্যাকাউন্টের হলে কিছু করে না। */
    private fun bumpLocalUsed(context: Context, tool: String) {
        if (tool !in TOOLS) return
        val email = ProfileManager(context).getProfile().first.orEmpty()
            .trim().lowercase()
        val prefs = context.getSharedPreferences("pdf_tool_pass", Context.MODE_PRIVATE)
        val cachedEmail = prefs.getString("cache_email", "").orEmpty()
        if (cachedEmail.isNotBlank() && email.contains("@") && cachedEmail != email) return
        val cached = prefs.getInt("${tool}_used", 0)
        // The new value is never below the device count: cached 3 with 7 items on the device
        // becomes 7, not 4.
        val next = maxOf(cached + 1, localCount(context, tool))
        // When signed out, the previous cache email is kept so the count stays tied to the last
        // account; commit writes synchronously.
        prefs.edit()
            .putString("cache_email", if (email.isBlank()) cachedEmail else email)
            .putInt("${tool}_used", next)
            .commit()
    }

    /**
     * True when the cache for this account marks the tool paid and the expiry lies in the future;
     * a blank or unparseable expiry counts as active.
     */
    fun localPaidActive(context: Context, tool: String): Boolean {
        val email = ProfileManager(context).getProfile().first.orEmpty()
            .trim().lowercase()
        val prefs = context.getSharedPreferences("pdf_tool_pass", Context.MODE_PRIVATE)
        val cachedEmail = prefs.getString("cache_email", "").orEmpty()
        // A cache written for another signed-in account never grants paid status.
        if (cachedEmail.isNotBlank() && email.contains("@") && cachedEmail != email) return false
        if (prefs.getInt("${tool}_paid", 0) != 1) return false
        val until = prefs.getString("${tool}_until", "").orEmpty()
        if (until.isBlank()) return true
        val instant = parsePaidInstant(until) ?: return true
        return instant.isAfter(java.time.Instant.now())
    }

    /**
     * Decides from cached data only. Unlike isLocked, an unsynced cache gives Offline even for a
     * signed-out user. existing defaults to effectiveUsed, while mayUse passes its own fallback.
     */
    fun localGate(context: Context, tool: String, existing: Int = effectiveUsed(context, tool)): Gate {
        if (tool !in TOOLS) return Gate.Denied
        if (localPaidActive(context, tool)) return Gate.Allowed
        // serverSynced is false without an email, so signed-out users end here as Offline.
        if (!serverSynced(context)) return Gate.Offline
        return if (existing < FREE) Gate.Allowed else Gate.NeedPay
    }

    /**
     * A moved session counts as signed out whatever the profile email is.
     */
    fun signedIn(context: Context): Boolean {
        if (AccountSession.moved.value) return false
        return ProfileManager(context).getProfile().first.orEmpty().contains("@")
    }

    /**
     * Full gate that needs network: it requires an email-like profile, checks the session, then
     * asks the server for status. The server reply is cached, and the larger of the server's used
     * count and the local fallback decides, so the server cannot lower usage below what the device
     * or cache shows.
     */
    suspend fun mayUse(context: Context, tool: String): Gate {
        if (tool !in TOOLS) return Gate.Denied
        val email = ProfileManager(context).getProfile().first.orEmpty()
            .trim().lowercase()
        if (!email.contains("@")) return Gate.NeedLogin
        // existing is the live device count sent to the server, while fallbackUsed also includes
        // the cached count for the offline decision.
        val existing = localCount(context, tool)
        val fallbackUsed = effectiveUsed(context, tool)
        // A displaced session forces login, Offline uses the cached decision, and any other result
        // goes on to the server.
        when (withContext(Dispatchers.IO) { AccountSession.check(context) }) {
            AccountSession.Check.Displaced -> return Gate.NeedLogin
            AccountSession.Check.Offline -> return localGate(context, tool, fallbackUsed)
            else -> Unit
        }
        // The moved flag is read after the check, so a session already marked moved blocks use
        // even when check did not report Displaced.
        if (AccountSession.moved.value) return Gate.NeedLogin

        val json = withContext(Dispatchers.IO) {
            post(
                "action" to "pdfToolStatus",
                "email" to email,
                "sessionToken" to AccountSession.token(context),
                "tool" to tool,
                "existing" to existing.toString()
            )
        }
        // In a successful reply, moved wins over the status; otherwise the cache is updated before
        // deciding. For example, server used 12 with fallback 20 and unpaid gives NeedPay.
        if (json?.optBoolean("ok") == true) {
            if (json.optBoolean("moved")) {
                AccountSession.moved.value = true
                return Gate.NeedLogin
            }
            cache(context, tool, json, email)
            val used = maxOf(json.optInt("used"), fallbackUsed)
            // Paid is accepted either as the integer 1 or as boolean true.
            val paid = json.optInt("paid") == 1 || json.optBoolean("paid")
            return if (paid || used < FREE) Gate.Allowed else Gate.NeedPay
        }
        // A failed reply can still carry moved, which forces login.
        if (json?.optBoolean("moved") == true) {
            AccountSession.moved.value = true
            return Gate.NeedLogin
        }
        // A null or non-ok reply falls back to the cached decision.
        return localGate(context, tool, fallbackUsed)
    }

    /** PDF টুলের লোকাল ক্যাশ সার্ভার থেকে তাজা করে। */
    suspend fun refreshLocalCache(context: Context) {
        // One summary request fills every tool, then a per-tool mayUse refreshes each; runCatching
        // swallows a failure for one tool so the loop continues.
        withContext(Dispatchers.IO) { warmCacheSync(context) }
        for (t in TOOLS) runCatching { mayUse(context, t) }
    }

    /**
     * Blocking network call that must run off the main thread. It returns silently on no email, a
     * null reply, moved, not ok, or a missing tools object; tools absent from the object keep
     * their old cache.
     */
    fun warmCacheSync(context: Context) {
        val email = ProfileManager(context).getProfile().first.orEmpty()
            .trim().lowercase()
        if (!email.contains("@")) return
        val json = post(
            "action" to "pdfToolSummary",
            "email" to email,
            "sessionToken" to AccountSession.token(context)
        ) ?: return
        if (json.optBoolean("moved")) {
            AccountSession.moved.value = true
            return
        }
        if (!json.optBoolean("ok")) return
        val tools = json.optJSONObject("tools") ?: return
        for (t in TOOLS) {
            tools.optJSONObject(t)?.let { cache(context, t, it, email) }
        }
    }

    /** ডিভাইসে এই টুলের এখন কয়টি আইটেম আছে। */
    fun localCount(context: Context, tool: String): Int = when (tool) {
        "audio" -> PageAudio.liveStats(context).first
        "video" -> PageVideo.liveStats(context).first
        "link" -> PageLink.liveStats(context).first
        "image" -> PageImage.liveStats(context).first
        else -> 0
    }

    /** মুছে ফেলার খবর পেছনের থ্রেডে সার্ভারে পাঠায়। */
    fun noteDelete(context: Context, tool: String, bookId: Int) {
        if (tool !in TOOLS || !signedIn(context)) return
        // The email is sent as stored in the profile, without the trimming and lowercasing the
        // other requests apply.
        val email = ProfileManager(context).getProfile().first ?: ""
        val sess = AccountSession.token(context)
        // Fire-and-forget on a plain thread: the reply is ignored and the cache is not touched, so
        // the deleted count appears only on a later summary.
        Thread {
            post(
                "action" to "pdfToolDelete",
                "email" to email,
                "sessionToken" to sess,
                "tool" to tool,
                "bookId" to bookId.toString()
            )
        }.start()
    }

    /**
     * Builds rows from live device stats plus the server summary when signed in, caching each tool
     * present in the reply; for a tool with no server data, used and paid fields come from the
     * cache and deleted counts are zero.
     */
    suspend fun summary(context: Context): Summary {
        val local = mapOf(
            "audio" to PageAudio.liveStats(context),
            "video" to PageVideo.liveStats(context),
            "link" to PageLink.liveStats(context),
            "image" to PageImage.liveStats(context)
        )
        val email = ProfileManager(context).getProfile().first.orEmpty()
            .trim().lowercase()
        val prefs = context.getSharedPreferences("pdf_tool_pass", Context.MODE_PRIVATE)
        val json = if (!signedIn(context)) null else withContext(Dispatchers.IO) {
            post(
                "action" to "pdfToolSummary",
                "email" to email,
                "sessionToken" to AccountSession.token(context)
            )
        }
        if (json?.optBoolean("moved") == true) AccountSession.moved.value = true
        val tools = json?.optJSONObject("tools")
        // Tools are listed in a fixed order, so there is always one row per tool even when the
        // reply is missing.
        val rows = listOf("audio", "video", "link", "image").map { tool ->
            val cur = local[tool] ?: (0 to 0)
            val js = tools?.optJSONObject(tool)
            val jsonUsed = js?.optInt("used") ?: prefs.getInt("${tool}_used", 0)
            // attached is the larger of the server count and existing plus deleted; for example,
            // used 10 with 4 on the device and 8 deleted gives 12.
            Row(
                tool = tool,
                attached = maxOf(jsonUsed, cur.first + (js?.optInt("deleted") ?: 0)),
                existing = cur.first,
                existingBooks = cur.second,
                deleted = js?.optInt("deleted") ?: 0,
                deletedBooks = js?.optInt("deletedBooks") ?: 0,
                paid = js?.let { it.optInt("paid") == 1 || it.optBoolean("paid") }
                    ?: localPaidActive(context, tool),
                paidAt = if (js != null) js.optString("paidAt").orEmpty()
                    else prefs.getString("${tool}_at", "").orEmpty(),
                paidUntil = if (js != null) js.optString("paidUntil").orEmpty()
                    else prefs.getString("${tool}_until", "").orEmpty()
            ).also {
                // Caching here means summary also rewrites the cache email and the synced flag.
                if (js != null) cache(context, tool, js, email)
            }
        }
        return Summary(rows)
    }

    /** একটি ব্যবহার গোনে — সাইন-ইন থাকলে সার্ভারে, নইলে বা সার্ভার ব্যর্থ হলে লোকালে। */
    suspend fun consume(context: Context, tool: String) {
        if (tool !in TOOLS) return
        if (!signedIn(context)) {
            bumpLocalUsed(context, tool)
            return
        }
        val email = ProfileManager(context).getProfile().first.orEmpty()
            .trim().lowercase()
        val json = withContext(Dispatchers.IO) {
            post(
                "action" to "pdfToolUse",
                "email" to email,
                "sessionToken" to AccountSession.token(context),
                "tool" to tool,
                "existing" to localCount(context, tool).toString()
            )
        }
        // A null reply counts the use locally so it is not lost.
        if (json == null) {
            bumpLocalUsed(context, tool)
            return
        }
        // moved is recorded, but the reply is still handled by its ok field.
        if (json.optBoolean("moved")) AccountSession.moved.value = true
        if (json.optBoolean("ok")) {
            cache(context, tool, json, email)
        } else {
            bumpLocalUsed(context, tool)
        }
    }

    /**
     * Overwrites one tool's cache from a server object and stamps the account email and synced
     * flag. A missing used becomes 0, and a blank email argument falls back to the profile email.
     */
    private fun cache(context: Context, tool: String, json: JSONObject, email: String = "") {
        val paid = json.optInt("paid") == 1 || json.optBoolean("paid")
        // পার্স করা গেলে সময়গুলো Instant-এর ISO রূপে রাখা হয়, নইলে যেমন এসেছে তেমন।
        val paidUntilRaw = json.optString("paidUntil").orEmpty()
        val paidAtRaw = json.optString("paidAt").orEmpty()
        val paidUntil = parsePaidInstant(paidUntilRaw)?.toString() ?: paidUntilRaw
        val paidAt = parsePaidInstant(paidAtRaw)?.toString() ?: paidAtRaw
        val targetEmail = email.trim().lowercase().ifBlank {
            ProfileManager(context).getProfile().first.orEmpty().trim().lowercase()
        }
        context.getSharedPreferences("pdf_tool_pass", Context.MODE_PRIVATE).edit()
            .putString("cache_email", targetEmail)
            .putBoolean(KEY_SERVER_SYNC, true)
            .putInt("${tool}_used", json.optInt("used"))
            .putInt("${tool}_paid", if (paid) 1 else 0)
            .putString("${tool}_at", paidAt)
            .putString("${tool}_until", paidUntil)
            .commit()
    }

    /**
     * True only when the cache belongs to the current email and is marked synced. If the flag key
     * is absent but the email matches, the flag is written as true and true is returned.
     */
    fun serverSynced(context: Context): Boolean {
        val email = ProfileManager(context).getProfile().first.orEmpty()
            .trim().lowercase()
        if (!email.contains("@")) return false
        val prefs = context.getSharedPreferences("pdf_tool_pass", Context.MODE_PRIVATE)
        val cachedEmail = prefs.getString("cache_email", "").orEmpty()
        if (cachedEmail != email) return false
        if (prefs.getBoolean(KEY_SERVER_SYNC, false)) return true
        if (!prefs.contains(KEY_SERVER_SYNC) && cachedEmail == email) {
            prefs.edit().putBoolean(KEY_SERVER_SYNC, true).commit()
            return true
        }
        return false
    }

    /**
     * Form-URL-encodes the pairs as key=value joined by & and returns quotaPost's result
     * unchanged; callers treat null as a failed request.
     */
    fun post(vararg kv: Pair<String, String>): JSONObject? {
        val body = kv.joinToString("&") { (k, v) ->
            "${java.net.URLEncoder.encode(k, "UTF-8")}=${java.net.URLEncoder.encode(v, "UTF-8")}"
        }
        return quotaPost(body)
    }
}

/** 20-PDF free pass for the PDFTools hub. */
object PdfToolFreePass {
    /**
     * A separate preference file, independent of the pass cache above.
     */
    private const val PREFS = "app"

    private fun key(tool: String) = "pdf_tool_pass_$tool"

    fun remaining(context: Context, tool: String): Int =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key(tool), 0)

    /** True if the call was a free pass (no charge). False → caller must bill. */
    fun useIfAny(context: Context, tool: String): Boolean {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val n = prefs.getInt(key(tool), 0)
        // A zero or missing count returns false and writes nothing.
        if (n <= 0) return false
        // apply saves asynchronously, so the decrement may not yet be on disk when this returns.
        prefs.edit().putInt(key(tool), n - 1).apply()
        return true
    }

    /**
     * Sets rather than adds, so any remaining passes are replaced by exactly 20.
     */
    fun activate(context: Context, tool: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putInt(key(tool), 20).apply()
    }

    /**
     * Labels for PDF tool keys; any other key gets the generic label.
     */
    fun title(tool: String) = when (tool) {
        "image_to_pdf" -> "ইমেজ থেকে PDF"
        "pdf_to_image" -> "PDF থেকে ইমেজ"
        "delete_pages" -> "পেজ ডিলিট"
        "pdf_to_word" -> "PDF থেকে Word"
        "split_pdf" -> "PDF স্প্লিট"
        "merge_pdf" -> "PDF মার্জ"
        "reorder_pages" -> "পেজ পুনর্বিন্যাস"
        else -> "PDF টুল"
    }
}

/** Asks the user to unlock a PDF tool for a year by paying from the wallet. */
@Composable
fun PdfToolPayDialog(tool: String, onClose: () -> Unit, onPaid: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val email = remember { ProfileManager(context).getProfile().first ?: "" }
    var busy by remember { mutableStateOf(false) }
    // The displayed fee never drops below 100, whatever toolFee returns.
    val fee = toolFee(context).toInt().coerceAtLeast(100)
    // Set once from the initial wallet balance; later replaced only by error text.
    var message by remember {
        mutableStateOf(
            "প্রথম 20টি ${PdfToolFreePass.title(tool)} ফ্রি শেষ। ওয়ালেট থেকে $fee টাকা কেটে এক বছর আনলক হবে। ব্যালেন্স ৳${"%.0f".format(walletBalance(context))}।"
        )
    }

    // Closing is blocked while a payment is in flight.
    Dialog(
        onDismissRequest = { if (!busy) onClose() },
        properties = DialogProperties(dismissOnClickOutside = false)
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 22.dp),
            shape = RoundedCornerShape(18.dp),
            color = Color.White
        ) {
            Column(Modifier.padding(20.dp)) {
                Text(PdfToolFreePass.title(tool), fontWeight = FontWeight.Bold, fontSize = 18.sp)
                Spacer(Modifier.height(10.dp))
                Text(message)
                Spacer(Modifier.height(16.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = onClose, enabled = !busy) { Text("বাতিল") }
                    Button(enabled = !busy, onClick = {
                        busy = true
                        scope.launch {
                            // The session is checked before calling the wallet; anything but
                            // Active keeps the dialog open with a retry message and re-enables the
                            // buttons.
                            val gate = withContext(Dispatchers.IO) { AccountSession.check(context) }
                            if (gate != AccountSession.Check.Active) {
                                message = if (gate == AccountSession.Check.Offline) "ইন্টারনেট সংযোগ দিয়ে আবার চেষ্টা করুন।"
                                    else "এই অ্যাকাউন্টে আবার লগইন করুন।"
                                busy = false
                                return@launch
                            }
                            val json = withContext(Dispatchers.IO) {
                                walletUnlockTool(email, AccountSession.token(context), tool)
                            }
                            // On success the free-pass counter is refilled to 20 and onPaid runs;
                            // busy stays true, so closing is left to the caller.
                            if (json.optBoolean("ok")) {
                                PdfToolFreePass.activate(context, tool)
                                onPaid()
                            } else {
                                // On failure the server's message is shown, or a default when it
                                // has none.
                                message = json.optString("message", "পেমেন্ট ব্যর্থ হয়েছে।")
                                busy = false
                            }
                        }
                    }) { Text("$fee টাকা দিন") }
                }
            }
        }
    }
}
