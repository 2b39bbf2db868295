/*
 * Probes the typed link off the main thread and writes the result into Compose state. Only a good
 * probe leads to saving the book on the IO dispatcher, with the busy flag and progress set around
 * it. The save's outcome picks one branch. A user stop is cleared quietly. Each failure status
 * shows a long toast, and the payment statuses also ask for payment. An "ok" result with a file
 * path fills the kept file, id and title and switches the web mode to "webapp".
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Probes the link, then keeps the book it points to and opens it in webapp mode,
// telling the user why when it can't.
suspend fun runBookLinkSave(
    ownStop: AtomicBoolean,
    context: Context,
    appUrl: MutableState<String>,
    appOk: MutableState<Boolean?>,
    appSize: MutableState<String>,
    webMode: MutableState<String>,
    keptFile: MutableState<File?>,
    webBusy: MutableState<Boolean>,
    ownProgress: MutableFloatState,
    keptId: MutableIntState,
    appName: MutableState<String>,
    keptTitle: MutableState<String>
) {
    val r = withContext(Dispatchers.IO) { probeAppUrl(appUrl) }
    appOk.value = r.ok
    appSize.value = r.sizeLabel
    if (!r.ok) {
        // A failed probe clears the web mode and kept file so no earlier book stays open, and no
        // save is tried.
        webMode.value = ""; keptFile.value = null; return
    }
    webBusy.value = true
    ownProgress.floatValue = 0f
    // Reset before saving so that a stop left from an earlier run isn't read as a stop of this one
    // at the check below.
    ownStop.set(false)
    val kept = withContext(Dispatchers.IO) { saveBookKept(context, appUrl, ownProgress, ownStop) }
    webBusy.value = false
    // Checked before the result, so a stopped save shows no toast whatever kept holds.
    if (ownStop.get()) {
        ownStop.set(false)
    } else if (kept == null) {
        Toast.makeText(
            context,
            "সেভ হয়নি। জিমেইল দিয়ে ঢুকে আবার চেষ্টা করুন।",
            Toast.LENGTH_LONG
        )
            .show()
    } else if (kept.status == "login") {
        Toast.makeText(context, "জিমেইল দিয়ে লগইন করুন।", Toast.LENGTH_LONG)
            .show()
    } else if (kept.status == "sync") {
        Toast.makeText(
            context,
            "সাবস্ক্রিপশন সিঙ্ক হয়নি। ইন্টারনেট চালু করে প্রোফাইল খুলে আবার চেষ্টা করুন।",
            Toast.LENGTH_LONG
        )
            .show()
    } else if (kept.status == "ownpay" || kept.status == "pay") {
        Toast.makeText(
            context,
            "নিজের লাইব্রেরিতে 20 টি বই ফ্রি শেষ। একবার 50 টাকা দিয়ে আনলক করুন।",
            Toast.LENGTH_LONG
        )
            .show()
        UserOwnBook.askPayment(context)
    } else if (kept.status == "ok" && kept.file.isNotBlank()) {
        keptFile.value = File(kept.file)
        keptId.intValue = kept.id
        val nm = appName.value.trim()
        // Example: name "  Notes " gives "Notes"; a blank name falls back to the kept title, then
        // to the fixed word.
        keptTitle.value = nm.ifBlank { kept.title.ifBlank { "কিতাব" } }
        webMode.value = "webapp"
    } else {
        Toast.makeText(context, "এই বই ব্লক করা আছে।", Toast.LENGTH_LONG)
            .show()
    }
}

/** Checks that the typed web-app link answers with a PDF, and its size when known. */
private fun probeAppUrl(appUrl: MutableState<String>): UserOwnBook.Probe = UserOwnBook.probe(appUrl.value.trim())
