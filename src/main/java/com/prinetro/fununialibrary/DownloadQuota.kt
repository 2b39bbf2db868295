package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The download quota of a signed-in account as the server last reported it (prefs "download_quota"):
 * the first [FREE_BOOKS] books are free, every further book is paid from the wallet.
 */
private const val QUOTA_PREFS = "download_quota"
private const val FREE_BOOKS = 20
private const val QUOTA_URL = "https://library.example/student_api/api.php"

/** The outcome of noting one finished download with the server. */
data class DownloadNoteResult(val ok: Boolean, val needPay: Boolean = false, val message: String = "")

private fun quotaEmail(context: Context): String =
    context.getSharedPreferences("user_profile", Context.MODE_PRIVATE)
        .getString("student_id", null).orEmpty().trim().lowercase()

private fun quotaPrefs(context: Context) =
    context.getSharedPreferences(QUOTA_PREFS, Context.MODE_PRIVATE)

private fun quotaCall(context: Context, action: String, extra: String = ""): JSONObject? = try {
    val token = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE)
        .getString("session_token", "").orEmpty()
    val conn = URL(QUOTA_URL).openConnection() as HttpURLConnection
    conn.connectTimeout = 8000; conn.readTimeout = 8000
    conn.requestMethod = "POST"
    conn.doOutput = true
    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
    val body = "action=$action&email=" + URLEncoder.encode(quotaEmail(context), "UTF-8") +
        "&sessionToken=" + URLEncoder.encode(token, "UTF-8") + extra
    val text = try {
        conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        (if (conn.responseCode in 200..299) conn.inputStream else null)
            ?.bufferedReader()?.use { it.readText() }
    } finally {
        conn.disconnect()
    }
    text?.let { JSONObject(it.substring(it.indexOf('{').coerceAtLeast(0))) }
} catch (e: Exception) { null }

// Keeps the server's counts for this account.
private fun saveQuota(context: Context, root: JSONObject) {
    quotaPrefs(context).edit()
        .putString("email", quotaEmail(context))
        .putString("synced_email", quotaEmail(context))
        .putInt("free_used", root.optInt("freeUsed"))
        .putInt("paid_books", root.optInt("paidBooks"))
        .putInt("remaining", root.optInt("remaining"))
        .putFloat("wallet", root.optDouble("wallet", 0.0).toFloat())
        .putFloat("book_fee", root.optDouble("bookFee", 0.0).toFloat())
        .putFloat("translate_spend", root.optDouble("translateSpend", 0.0).toFloat())
        .putStringSet("book_ids", List(root.optJSONArray("bookIds")?.length() ?: 0) { i ->
            root.getJSONArray("bookIds").optInt(i).toString()
        }.toSet())
        .commit()
}

/** Fetches the signed-in account's download quota; a guest has none to fetch. */
fun syncDownloadQuota(context: Context): Boolean {
    if (!quotaEmail(context).contains("@")) return false
    val root = quotaCall(context, "downloadQuota") ?: return false
    if (!root.optBoolean("ok")) return false
    saveQuota(context, root)
    return true
}

/** True once the quota of the account now signed in has been fetched. */
fun downloadQuotaSynced(context: Context): Boolean {
    val email = quotaEmail(context)
    return email.isNotEmpty() && quotaPrefs(context).getString("email", null) == email
}

/**
 * A book already taken is free again; otherwise a guest pays past the free books, and an account
 * pays when neither a free book nor the wallet covers one more book.
 */
fun downloadNeedsPayment(context: Context, bookId: Int): Boolean {
    if (!quotaEmail(context).contains("@")) {
        val ids = guestDownloadedBookIds(context)
        return bookId !in ids && ids.size >= FREE_BOOKS
    }
    val prefs = quotaPrefs(context)
    if (bookId.toString() in prefs.getStringSet("book_ids", emptySet()).orEmpty()) return false
    return prefs.getInt("remaining", 0) <= 0
}

/** The paid books taken cost more than the money loaded. */
fun paidCreditShort(context: Context): Boolean {
    val prefs = quotaPrefs(context)
    return prefs.getInt("paid_books", 0) * prefs.getFloat("book_fee", 0f) > prefs.getFloat("wallet", 0f)
}

/**
 * Notes a finished download: a guest's in [noteGuestDownload], an account's with the server, which
 * takes a free book or the fee from the wallet and refuses when neither is left.
 */
fun finishCatalogDownloadSlot(context: Context, bookId: Int): DownloadNoteResult {
    if (!quotaEmail(context).contains("@")) {
        noteGuestDownload(context, bookId)
        return DownloadNoteResult(ok = true)
    }
    val root = quotaCall(context, "noteDownload", "&bookId=$bookId")
        ?: return DownloadNoteResult(false, false, "সার্ভার সমস্যা। পরে চেষ্টা করুন।")
    if (root.has("remaining")) saveQuota(context, root)
    return DownloadNoteResult(
        ok = root.optBoolean("ok"),
        needPay = root.optBoolean("needPay"),
        message = root.optString("message"),
    )
}

/**
 * Notes the finished file of [book]; when the slot is refused the file is not kept. Used by the
 * pages router, which also clears the book it was showing.
 */
suspend fun downloadBookTask(
    book: Book,
    context: Context,
    libraryDao: LibraryDao,
    showDownloadDialog: MutableState<Boolean>,
    downloadBook: MutableState<Book?>,
    payBook: MutableState<Book?>,
    refreshTrigger: MutableIntState,
    showCompleteDialog: MutableState<Boolean>,
) {
    downloadPendingBook(book, context, libraryDao, showDownloadDialog, payBook, refreshTrigger, showCompleteDialog)
    withContext(Dispatchers.Main) { if (!showCompleteDialog.value) downloadBook.value = null }
}

/** The home host's form of [downloadBookTask]. */
suspend fun downloadPendingBook(
    book: Book,
    context: Context,
    libraryDao: LibraryDao,
    showDownloadDialog: MutableState<Boolean>,
    payBook: MutableState<Book?>,
    refreshTrigger: MutableIntState,
    showCompleteDialog: MutableState<Boolean>,
) {
    handleDownloadRequest(book, context, libraryDao, showDownloadDialog, payBook, refreshTrigger, showCompleteDialog)
    val kept = withContext(Dispatchers.Main) { showCompleteDialog.value }
    if (!kept) context.getFileStreamPath("book_${book.bookId}.pdf").delete()
}
