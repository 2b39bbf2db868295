/*
 * Closes the download dialog and shows a long toast for a failed download note, using a fixed text
 * when the message is blank.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.prinetro.fununialibrary.data.Book

fun showDownloadNoteResult(
    noted: DownloadNoteResult,
    context: Context,
    pendingDownload: Book,
    showDownloadDialog: MutableState<Boolean>,
    payBook: MutableState<Book?>,
) {
    showDownloadDialog.value = false
    if (noted.needPay) {
        Toast.makeText(
            context,
            noted.message.ifBlank { "টাকা লোড করুন" },
            Toast.LENGTH_LONG,
        ).show()
        // Only the needPay case sets payBook, handing the pending book on for payment.
        payBook.value = pendingDownload
    } else {
        Toast.makeText(
            context,
            noted.message.ifBlank { "ওয়ালেট কাটা ব্যর্থ। ফাইল রাখা হয়নি।" },
            Toast.LENGTH_LONG,
        ).show()
    }
}
