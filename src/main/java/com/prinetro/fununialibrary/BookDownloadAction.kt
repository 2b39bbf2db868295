/*
 * Decides what happens when a book's download/delete control is tapped: a missing file goes
 * through a chain of gate checks in beginBookDownload before the caller's onDownload runs, and an
 * existing file leads to deletion unless viewerBlocksBook objects. The gates read the
 * "user_profile" preferences, shared account state and network status, and report failures with
 * okPopup. They can also send the user to the profile or payment page through a LibraryPageHost
 * found in the context's wrapper chain. A separate preference set records distinct book ids
 * downloaded in guest mode.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.content.ContextWrapper
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.ContextThemeWrapper
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.prinetro.fununialibrary.data.Book
import java.util.Locale

/**
 * An existing file that viewerBlocksBook blocks gets no action at all; deletion itself is left to
 * the caller's onDeleteRequest.
 */
fun handleBookDownloadAction(
    context: Context,
    book: Book,
    isFileExists: Boolean,
    onDownload: () -> Unit,
    onDeleteRequest: () -> Unit
) {
    if (!isFileExists) {
        beginBookDownload(context, book, onDownload)
    } else if (!viewerBlocksBook(context, book)) {
        onDeleteRequest()
    }
}

/**
 * The checks run in a fixed order, and the first one that fails shows a popup and returns, so
 * onDownload runs only when every check passes.
 */
fun beginBookDownload(context: Context, book: Book, onDownload: () -> Unit) {
    if (!deviceHasNetwork(context)) {
        okPopup(context, "আপনার নেটওয়ার্ক সমস্যা। চেক করুন।")
        return
    }
    if (AccountSession.moved.value) {
        okPopup(context, "এই অ্যাকাউন্ট অন্য ফোনে চালু হয়েছে")
        return
    }
    // A missing student_id becomes an empty string, so both contains("@") tests are false; an id
    // with "@" is sent through quota sync and the payment page rather than the login prompt.
    val sid = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE)
        .getString("student_id", null).orEmpty()
    if (sid.contains("@") && !downloadQuotaSynced(context)) {
        okPopup(context, "সাবস্ক্রিপশন সিঙ্ক হয়নি। ইন্টারনেট চালু করে প্রোফাইল খুলে আবার চেষ্টা করুন।")
        findPageHost(context)?.openProfile?.invoke()
        return
    }
    // For a book that needs payment, an id without "@" gets a login prompt whose text depends on
    // paidCreditShort before the profile opens; an id with "@" goes straight to the payment page
    // with this book.
    if (downloadNeedsPayment(context, book.bookId)) {
        if (!sid.contains("@")) {
            val msg = if (paidCreditShort(context))
                "লোড করা টাকার চেয়ে পেইড বই বেশি। পেমেন্টের জন্য জিমেইলে লগইন করুন।"
            else context.getString(R.string.profile_login_required)
            okPopup(context, msg)
            findPageHost(context)?.openProfile?.invoke()
        } else {
            findPageHost(context)?.openDownloadPay?.invoke(book)
        }
        return
    }
    if (viewerBlocksBook(context, book)) return
    if (!bookLinkLooksValid(book.bookUrl)) {
        okPopup(context, "পিডিএফটির লিংক সমস্যা। এডমিনকে অভিযোগ দিন।")
        return
    }
    onDownload()
}

// গেস্ট মোডে ডাউনলোড করা বইগুলোর আইডি
private const val GUEST_DOWNLOAD_PREFS = "guest_downloads"
private const val KEY_GUEST_DOWNLOAD_IDS = "book_ids"

/**
 * Ids are stored as strings, so entries that don't parse as Int are silently dropped.
 */
fun guestDownloadedBookIds(context: Context): Set<Int> {
    val raw = context.getSharedPreferences(GUEST_DOWNLOAD_PREFS, Context.MODE_PRIVATE)
        .getStringSet(KEY_GUEST_DOWNLOAD_IDS, emptySet()) ?: emptySet()
    return raw.mapNotNull { it.toIntOrNull() }.toSet()
}

/**
 * Adding an id that is already stored leaves the set unchanged, so the result counts distinct
 * books: with {3, 7} stored, noting 7 returns 2.
 */
fun noteGuestDownload(context: Context, bookId: Int): Int {
    val ids = guestDownloadedBookIds(context).toMutableSet()
    ids += bookId
    context.getSharedPreferences(GUEST_DOWNLOAD_PREFS, Context.MODE_PRIVATE)
        .edit().putStringSet(KEY_GUEST_DOWNLOAD_IDS, ids.map { it.toString() }.toSet()).apply()
    return ids.size
}

private fun bookLinkLooksValid(bookUrl: String?): Boolean {
    val link = bookUrl?.trim().orEmpty()
    if (link.isEmpty() || link == "-" || link == "--" || link == "==") return false
    return link.substringBefore('?').lowercase(Locale.ROOT).contains(".pdf")
}

fun deviceHasNetwork(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = cm.activeNetwork ?: return false
    val caps = cm.getNetworkCapabilities(network) ?: return false
    return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}

/**
 * The AppCompat alert theme wrapper styles the dialog whatever the caller's theme; the OK button
 * has a null listener, so it only dismisses.
 */
fun okPopup(context: Context, message: String) {
    AlertDialog.Builder(
        ContextThemeWrapper(
            context,
            androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert
        )
    )
        .setMessage(message)
        .setPositiveButton("ওকে", null)
        .show()
}

/**
 * Follows baseContext links until it reaches a context that is not a ContextWrapper; null means no
 * host was found, and callers then skip navigation through ?.
 */
private fun findPageHost(context: Context): LibraryPageHost? {
    var current = context
    while (current is ContextWrapper) {
        if (current is LibraryPageHost) return current
        current = current.baseContext
    }
    return null
}

private fun findMainActivity(context: Context): MainActivity? {
    var current = context
    while (current is ContextWrapper) {
        if (current is MainActivity) return current
        current = current.baseContext
    }
    return null
}

/**
 * Deletes book_<id>.pdf from the app's private files without asking; onDelete and the toast run
 * only when delete() returns true, so a missing file gives no feedback.
 */
fun handleBookDownloadAction0(
    context: Context,
    book: Book,
    isFileExists: Boolean,
    onDownload: () -> Unit,
    onDelete: () -> Unit
) {
    if (!isFileExists) {
        beginBookDownload(context, book, onDownload)
    } else if (!viewerBlocksBook(context, book)) {
        val fileName = "book_${book.bookId}.pdf"
        if (context.getFileStreamPath(fileName).delete()) {
            onDelete()
            Toast.makeText(context, "বইটি ডিলিট করা হয়েছে", Toast.LENGTH_SHORT).show()
        }
    }
}

fun handleBookDownloadAction1(
    context: Context,
    book: Book,
    isFileExists: Boolean,
    onDownload: () -> Unit,
    onDelete: () -> Unit
) {
    // A null or empty student id makes a tap on an existing file do nothing.
    val sid = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE)
        .getString("student_id", null)
    if (!isFileExists) {
        beginBookDownload(context, book, onDownload)
        return
    }
    if (sid.isNullOrEmpty()) return
    if (viewerBlocksBook(context, book)) return

    if (!isFileExists) {
        onDownload()
    } else {
        // Deletion happens only after the user confirms, and unlike the direct variant, a failed
        // delete() shows its own toast.
        AlertDialog.Builder(context)
            .setTitle("বইটি কি ডিলিট করতে চান?")
            .setMessage("${book.bookTitle_bn} বইটি আপনার ফোন থেকে মুছে ফেলা হবে।")
            .setPositiveButton("হ্যাঁ, ডিলিট করুন") { _, _ ->
                val fileName = "book_${book.bookId}.pdf"
                if (context.getFileStreamPath(fileName).delete()) {
                    onDelete()
                    Toast.makeText(context, "বইটি ডিলিট করা হয়েছে", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "ফাইলটি খুঁজে পাওয়া যায়নি", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("না", null)
            .show()
    }
}
