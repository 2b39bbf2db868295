/*
 * Saves the edited book off the main thread, reports the result with a toast, and then either
 * resets the form and reloads the list or calls onBack. Because it suspends, it must run inside a
 * coroutine. It sets busy back to false once the save returns, before any result check.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveOwnBook(
    context: Context, url: String, coverLink: String, previewListEnabled: Boolean, onBack: () -> Unit,
    editingId: MutableIntState, title: MutableState<String>, writer: MutableState<String>,
    publisher: MutableState<String>, categoryName: MutableState<String>, language: MutableState<String>,
    bookType: MutableState<String>, volume: MutableIntState, groupKey: MutableState<String>,
    note: MutableIntState, noteKey: MutableState<String>, busy: MutableState<Boolean>,
    coverText: MutableState<String>, coverName: MutableState<String>, storedUrl: MutableState<String>,
    pdfText: MutableState<String>, phoneName: MutableState<String>, justAdded: MutableState<Boolean>,
    alreadyHad: MutableState<Boolean>, showForm: MutableState<Boolean>, scope: CoroutineScope,
    source: OwnLibrarySource, rows: MutableState<List<UserOwnBook.Entry>>
) {
    // The save runs on Dispatchers.IO; withContext then resumes on the caller's dispatcher, where
    // the toasts and state writes below run. The title is trimmed, and the other fields are packed
    // by formMeta.
    val saved = withContext(Dispatchers.IO) {
        UserOwnBook.saveLibraryData(
            context, editingId.intValue, title.value.trim(),
            formMeta(writer, publisher, categoryName, language, bookType, volume, groupKey, note, noteKey),
            url, coverLink)
    }
    busy.value = false
    // A null result and a status other than "ok" each show their own long toast and stop early, so
    // the form stays as entered.
    if (saved == null) {
        Toast.makeText(context, context.getString(R.string.gdrive_save_failed), Toast.LENGTH_LONG).show()
        return
    }
    if (saved.status != "ok") {
        Toast.makeText(context, context.getString(R.string.gdrive_book_blocked), Toast.LENGTH_LONG).show()
        return
    }
    Toast.makeText(context, context.getString(R.string.ownlib_saved), Toast.LENGTH_SHORT).show()
    // Without a cover link, fall back to the locally stored cover file.
    applyCoverField(context, coverText, coverName, saved.id,
        coverLink.ifBlank { UserOwnBook.localCoverName(context, saved.id) })
    // With the preview list enabled, the user stays on this screen, so the form is cleared and
    // hidden and the rows are reloaded in scope. Otherwise onBack leaves the screen.
    if (previewListEnabled) {
        clearForm(editingId, storedUrl, title, writer, publisher, categoryName, language,
            bookType, pdfText, phoneName, coverText, coverName, volume, groupKey, note,
            noteKey, justAdded, alreadyHad)
        showForm.value = false
        reload(scope, context, source, rows)
    } else {
        onBack()
    }
}
