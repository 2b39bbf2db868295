/*
 * Runs the pick flow for a phone PDF: it reads the display name, copies and keeps the file on the
 * IO dispatcher, then either shows a Toast and clears linkSpot or opens the phone link form.
 * phoneBusy, phoneProgress and phoneStop are reset first so an earlier run's state does not carry
 * over.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.prinetro.fununialibrary.PageLink
import com.prinetro.fununialibrary.UserOwnBook
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Keeps a chosen phone PDF and opens the phone link form when keeping succeeded */
internal suspend fun phonePdfPick(
    phoneStop: AtomicBoolean,
    context: Context,
    uri: Uri,
    phoneBusy: MutableState<Boolean>,
    phoneProgress: MutableFloatState,
    linkSpot: MutableState<PageLink.Spot?>,
    phoneLinkName: MutableState<String>,
    phoneLinkFile: MutableState<File?>,
    linkForm: MutableState<String>
) {
    phoneBusy.value = true
    phoneProgress.floatValue = 0f
    phoneStop.set(false)
    // A null cursor, an empty cursor or a null first value all give an empty name, which falls
    // back to the default label below.
    val name = context.contentResolver.query(
        uri,
        arrayOf(OpenableColumns.DISPLAY_NAME),
        null,
        null,
        null
    )?.use { c ->
        if (c.moveToFirst()) c.getString(0) else null
    } ?: ""
    val label = name.ifBlank { "ফোনের পিডিএফ" }
    val copied = withContext(Dispatchers.IO) { copyPhonePdf(context, uri) }
    // A failed copy skips keeping, so saved stays null and the first failure message is shown.
    val saved = if (copied == null) {
        null
    } else {
        withContext(Dispatchers.IO) {
            keepPhonePdf(context, copied, label, phoneProgress, phoneStop)
        }
    }
    phoneBusy.value = false
    // A cancel overrides every result: the flag is reset for the next pick, linkSpot is cleared
    // and no message is shown.
    if (phoneStop.get()) {
        phoneStop.set(false)
        linkSpot.value = null
        return
    }
    if (saved == null) {
        Toast
            .makeText(
                context,
                "ফোনের পিডিএফ নেওয়া যায়নি। ১৫০ মেগাবাইটের মধ্যে রাখুন। জিমেইল দিয়ে ঢুকুন।",
                Toast.LENGTH_LONG
            )
            .show()
        linkSpot.value = null
    } else if (saved.status == "login") {
        Toast.makeText(context, "জিমেইল দিয়ে লগইন করুন।", Toast.LENGTH_LONG).show()
        linkSpot.value = null
    } else if (saved.status == "sync") {
        Toast
            .makeText(
                context,
                "সাবস্ক্রিপশন সিঙ্ক হয়নি। ইন্টারনেট চালু করে প্রোফাইল খুলে আবার চেষ্টা করুন।",
                Toast.LENGTH_LONG
            )
            .show()
        linkSpot.value = null
    } else if (saved.status == "ownpay" || saved.status == "pay") {
        Toast
            .makeText(
                context,
                "নিজের লাইব্রেরিতে 20 টি বই ফ্রি শেষ। একবার 50 টাকা দিয়ে আনলক করুন।",
                Toast.LENGTH_LONG
            )
            .show()
        UserOwnBook.askPayment(context)
        linkSpot.value = null
    } else if (saved.status != "ok" || saved.file.isBlank()) {
        Toast.makeText(context, "এই বই ব্লক করা আছে।", Toast.LENGTH_LONG).show()
        linkSpot.value = null
    } else {
        // Only this branch leaves linkSpot set and opens the phone link form with the kept title
        // and path.
        phoneLinkName.value = saved.title
        phoneLinkFile.value = File(saved.file)
        linkForm.value = "phone"
    }
}
