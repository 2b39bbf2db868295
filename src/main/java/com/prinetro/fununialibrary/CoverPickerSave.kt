/*
 * Saves a picked cover image into an own-book record, then hands off to noteTransfer. The image is
 * first copied to a temporary file on the IO dispatcher, and saveCoverOwnBook then stores it along
 * with the Compose states holding the book's fields. The shared stop flag is checked after copying
 * and also passed into the save step.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun coverPickerSave(
    stop: AtomicBoolean, context: Context,
    name: String, uri: Uri?,
    transfer: MutableState<String>,
    editingId: MutableIntState,
    title: MutableState<String>, writer: MutableState<String>,
    publisher: MutableState<String>, categoryName: MutableState<String>,
    language: MutableState<String>, bookType: MutableState<String>,
    volume: MutableIntState, groupKey: MutableState<String>,
    note: MutableIntState, noteKey: MutableState<String>,
    storedUrl: MutableState<String>,
    progress: MutableState<Float>, sizeText: MutableState<String>,
    coverText: MutableState<String>,
    coverName: MutableState<String>,
    scope: CoroutineScope,
    alreadyHad: MutableState<Boolean>,
    justAdded: MutableState<Boolean>,
    fileTick: MutableIntState,
    pdfText: MutableState<String>,
    phoneName: MutableState<String>
) {
    val copied = withContext(Dispatchers.IO) { copyCover(context, uri) }
    // The stop flag is checked again after the copy, so a stop request made during copying throws
    // the copy away.
    if (copied == null || stop.get()) {
        copied?.delete()
        setTransfer(transfer, "")
        // The toast shows only on a real copy failure, not when the flow was stopped.
        if (!stop.get()) {
            Toast.makeText(
                context,
                context.getString(R.string.ownlib_image_failed),
                Toast.LENGTH_SHORT
            ).show()
        }
        return
    }
    // The result can be null, and stop is passed on so saving can also end early.
    val saved = withContext(Dispatchers.IO) {
        saveCoverOwnBook(
            context, copied, editingId,
            title, writer, publisher, categoryName, language,
            bookType, volume, groupKey,
            note, noteKey, storedUrl, progress, sizeText, stop
        )
    }
    // The temporary copy is removed once saving returns, whether or not it succeeded.
    copied.delete()
    if (saved != null && saved.status == "ok") {
        // Prefer the locally stored cover name, fall back to the picked one
        applyCoverField(
            context, coverText, coverName, saved.id,
            UserOwnBook.localCoverName(context, saved.id).ifBlank { name }
        )
    } else setCoverName(coverName, name)
    // noteTransfer receives saved even when it is null or not ok.
    noteTransfer(
        stop, context, scope, transfer,
        editingId, title, alreadyHad, justAdded,
        fileTick, storedUrl,
        pdfText, phoneName, coverText, coverName, saved
    )
}
