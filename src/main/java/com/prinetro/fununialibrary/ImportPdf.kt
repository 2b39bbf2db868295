/*
 * Imports a picked PDF into the library and reports the outcome through the given Compose state
 * holders. The uri is copied on the IO dispatcher, and the import ends early if that copy is null
 * or stop is already set. Otherwise a blank title is filled in, the form metadata is gathered, and
 * saveBook runs on IO. The copy is deleted before either return. A saved row with a positive id
 * refreshes the phone-name and stored-row fields, and noteTransfer then receives the result in
 * both cases.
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

internal suspend fun importPdf(
    stop: AtomicBoolean,
    context: Context,
    name: String,
    uri: Uri,
    transfer: MutableState<String>,
    title: MutableState<String>,
    writer: MutableState<String>,
    publisher: MutableState<String>,
    categoryName: MutableState<String>,
    language: MutableState<String>,
    bookType: MutableState<String>,
    volume: MutableIntState,
    groupKey: MutableState<String>,
    note: MutableIntState,
    noteKey: MutableState<String>,
    coverText: MutableState<String>,
    editingId: MutableIntState,
    progress: MutableState<Float>,
    sizeText: MutableState<String>,
    phoneName: MutableState<String>,
    storedUrl: MutableState<String>,
    pdfText: MutableState<String>,
    scope: CoroutineScope,
    alreadyHad: MutableState<Boolean>,
    justAdded: MutableState<Boolean>,
    fileTick: MutableIntState,
    coverName: MutableState<String>
) {
    val copied = withContext(Dispatchers.IO) { copyPdf(context, uri) }
    // stop is checked after the copy finishes, so a cancel that arrives during copying still
    // throws the copy away.
    if (copied == null || stop.get()) {
        copied?.delete()
        transfer.value = ""
        // A cancelled transfer ends silently; a failed copy tells the user.
        if (!stop.get()) Toast.makeText(
            context,
            context.getString(R.string.sub_pdf_too_big),
            Toast.LENGTH_SHORT
        ).show()
        return
    }
    // A title the user typed wins; otherwise fileTitle derives one from name, and it is written
    // back so the form shows the same title that is saved.
    val used = title.value.ifBlank { fileTitle(context, name) }
    if (title.value.isBlank())
        title.value = used
    val meta = formMeta(
        writer, publisher, categoryName, language, bookType, volume, groupKey,
        note, noteKey
    )
    val image = coverText.value.trim()
    // saveBook also receives progress, sizeText and stop, and its result may be null.
    val saved = withContext(Dispatchers.IO) {
        saveBook(
            used,
            copied,
            meta,
            image,
            editingId,
            context,
            progress,
            sizeText,
            stop
        )
    }
    copied.delete()
    // Only a non-null result with a positive id counts as a stored row; an id of 0 goes to the
    // else branch.
    if (saved != null && saved.id > 0) {
        applyPhonePdfField(context, phoneName, saved.id, name)
        pullRow(context, storedUrl, pdfText, saved.id)
    } else {
        phoneName.value = name
    }
    // noteTransfer runs for both outcomes and receives saved as is, possibly null, together with
    // the title actually used.
    noteTransfer(
        stop, context, scope, transfer, editingId, title, alreadyHad, justAdded, fileTick,
        storedUrl, pdfText, phoneName, coverText, coverName, saved, used
    )
}
