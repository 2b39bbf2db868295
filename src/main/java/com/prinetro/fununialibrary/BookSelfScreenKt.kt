/*
 * Validates a book form and saves it to the server, and also provides a dialog for picking an id
 * from a list. The save path runs from saveBook to submitBookForm and then to
 * BookSelfFormSaveBlock. saveBook wraps plain values in fresh state holders. submitBookForm checks
 * them, sets the busy flag and launches a coroutine. BookSelfFormSaveBlock builds the request
 * fields, calls bookSelfSave off the main thread, clears busy, and reports the outcome by toast
 * and onSaved. The busy holder is the one piece of state shared with the caller, and it stops a
 * second save from starting while one is running.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Each get/set pair only reads or writes the value of the one holder it is given; validation and
 * sending go through these rather than touching the holders directly.
 */
private fun getLang(langState: MutableState<String>) = langState.value
private fun setLang(langState: MutableState<String>, value: String) { langState.value = value }
private fun getType(typeState: MutableState<String>) = typeState.value
private fun setType(typeState: MutableState<String>, value: String) { typeState.value = value }
private fun getNameBn(nameBnState: MutableState<String>) = nameBnState.value
private fun setNameBn(nameBnState: MutableState<String>, value: String) { nameBnState.value = value }
private fun getNameAr(nameArState: MutableState<String>) = nameArState.value
private fun setNameAr(nameArState: MutableState<String>, value: String) { nameArState.value = value }
private fun getNameEn(nameEnState: MutableState<String>) = nameEnState.value
private fun setNameEn(nameEnState: MutableState<String>, value: String) { nameEnState.value = value }
private fun getPdf(pdfState: MutableState<String>) = pdfState.value
private fun setPdf(pdfState: MutableState<String>, value: String) { pdfState.value = value }
private fun getPreview(previewState: MutableState<String>) = previewState.value
private fun setPreview(previewState: MutableState<String>, value: String) { previewState.value = value }
private fun getCover(coverState: MutableState<String>) = coverState.value
private fun setCover(coverState: MutableState<String>, value: String) { coverState.value = value }
private fun getWriterId(writerIdState: androidx.compose.runtime.MutableIntState) = writerIdState.intValue
private fun setWriterId(writerIdState: androidx.compose.runtime.MutableIntState, value: Int) { writerIdState.intValue = value }
private fun getPublisherId(publisherIdState: androidx.compose.runtime.MutableIntState) = publisherIdState.intValue
private fun setPublisherId(publisherIdState: androidx.compose.runtime.MutableIntState, value: Int) { publisherIdState.intValue = value }
private fun getOwnerId(ownerIdState: androidx.compose.runtime.MutableIntState) = ownerIdState.intValue
private fun setOwnerId(ownerIdState: androidx.compose.runtime.MutableIntState, value: Int) { ownerIdState.intValue = value }
private fun getOwnerShare(ownerShareState: MutableState<String>) = ownerShareState.value
private fun setOwnerShare(ownerShareState: MutableState<String>, value: String) { ownerShareState.value = value }
private fun getLibraryShare(libraryShareState: MutableState<String>) = libraryShareState.value
private fun setLibraryShare(libraryShareState: MutableState<String>, value: String) { libraryShareState.value = value }
private fun getFree(freeState: MutableState<Boolean>) = freeState.value
private fun setFree(freeState: MutableState<Boolean>, value: Boolean) { freeState.value = value }
private fun getCategories(categoriesState: MutableState<Set<Int>>) = categoriesState.value
private fun setCategories(categoriesState: MutableState<Set<Int>>, value: Set<Int>) { categoriesState.value = value }
private fun getBusy(busyState: MutableState<Boolean>) = busyState.value
private fun setBusy(busyState: MutableState<Boolean>, value: Boolean) { busyState.value = value }
/**
 * These only forward to setLang and setType with the same key.
 */
private fun setLangKey(langState: MutableState<String>, key: String) = setLang(langState, key)
private fun setTypeKey(typeState: MutableState<String>, key: String) = setType(typeState, key)
/**
 * Builds a new set instead of changing the current one, then stores it in the holder. For example,
 * {2,5} with id 7 on gives {2,5,7}, and then id 5 off gives {2,7}. Adding an id that is already
 * present, or removing one that is absent, leaves the contents unchanged.
 */
private fun toggleCategory(categoriesState: MutableState<Set<Int>>, id: Int, on: Boolean) {
    val cur = getCategories(categoriesState).toMutableSet()
    if (on) cur.add(id) else cur.remove(id)
    setCategories(categoriesState, cur)
}

// Validates the form and shows the first problem; otherwise marks the form busy and saves in the background.
private fun submitBookForm(
    context: Context,
    edit: org.json.JSONObject?,
    scope: kotlinx.coroutines.CoroutineScope,
    langState: MutableState<String>,
    typeState: MutableState<String>,
    nameBnState: MutableState<String>,
    nameArState: MutableState<String>,
    nameEnState: MutableState<String>,
    ownerShareState: MutableState<String>,
    libraryShareState: MutableState<String>,
    busyState: MutableState<Boolean>,
    onSaved: () -> Unit,
    email: String,
    pdfState: MutableState<String>,
    previewState: MutableState<String>,
    coverState: MutableState<String>,
    writerIdState: androidx.compose.runtime.MutableIntState,
    publisherIdState: androidx.compose.runtime.MutableIntState,
    ownerIdState: androidx.compose.runtime.MutableIntState,
    freeState: MutableState<Boolean>,
    categoriesState: MutableState<Set<Int>>,
) {
    // The checks run in order, and only the first failure is reported. If the language and all
    // names are blank, only the language message appears. One of the three names is enough to
    // pass. A blank share is accepted, but a non-blank one must parse as a Double, so "12.5"
    // passes and "12%" fails.
    val err = when {
        getLang(langState).isBlank() -> "ভাষা সিলেক্ট করুন"
        getType(typeState).isBlank() -> "ধরন সিলেক্ট করুন"
        getNameBn(nameBnState).isBlank() && getNameAr(nameArState).isBlank() && getNameEn(nameEnState).isBlank() -> "নাম দিন"
        getOwnerShare(ownerShareState).isNotBlank() && getOwnerShare(ownerShareState).toDoubleOrNull() == null -> "মালিক পাবে সংখ্যায় দিন"
        getLibraryShare(libraryShareState).isNotBlank() && getLibraryShare(libraryShareState).toDoubleOrNull() == null -> "লাইব্রেরি পাবে সংখ্যায় দিন"
        else -> ""
    }
    // A busy form returns silently with no toast, so repeated taps during a save start nothing
    // new; a validation error always shows its message first.
    if (err.isNotEmpty() || getBusy(busyState)) {
        if (err.isNotEmpty()) Toast.makeText(context, err, Toast.LENGTH_SHORT).show()
        return
    }
    // Busy is set before the coroutine launches, so a second call arriving before the save begins
    // already sees it.
    setBusy(busyState, true)
    // optInt gives 0 when "bookId" is missing or not numeric, and a null edit also gives 0. The
    // save treats 0 as adding a new book and any id above 0 as editing that book.
    val bookId = edit?.optInt("bookId") ?: 0
    scope.launch {
        BookSelfFormSaveBlock(context, onSaved, email, bookId, langState, typeState, nameBnState, nameArState, nameEnState, pdfState, previewState, coverState, writerIdState, publisherIdState, ownerIdState, ownerShareState, libraryShareState, freeState, categoriesState, busyState)
    }
}

/**
 * The label colour used by IdPick.
 */
private val BookGreen = Color(0xFF1B6B43)

// A labelled button showing the current choice; tapping it opens a dialog listing the options.
@Composable
fun IdPick(label: String, value: Int, options: List<Pair<Int, String>>, onPick: (Int) -> Unit) {
    // Whether the dialog is showing; it is remembered per IdPick and starts closed.
    var open by remember { mutableStateOf(false) }
    // The label comes from the first option whose id equals value, and a blank name is replaced by
    // a placeholder. A value with no matching option, such as 0, shows the "none chosen" text. For
    // example, value 3 with options [(3, "")] shows "3 · নাম নেই".
    val selectedLabel = options.firstOrNull { it.first == value }
        ?.let { "${it.first} · ${it.second.ifBlank { "নাম নেই" }}" } ?: "বাছাই নেই"
    Column(horizontalAlignment = Alignment.Start) {
        Text(label, fontWeight = FontWeight.Bold, color = BookGreen)
        TextButton(onClick = { open = true }) { Text(selectedLabel) }
    }
    // The dialog has no confirm action because every pick closes it at once; dismissing or
    // pressing cancel closes it without calling onPick.
    if (open) {
        AlertDialog(
            onDismissRequest = { open = false },
            confirmButton = {},
            dismissButton = { TextButton({ open = false }) { Text("বাতিল") } },
            text = {
                // Bounded height so the list scrolls when the options overflow.
                Column(
                    modifier = Modifier
                        .heightIn(max = 360.dp)
                        .verticalScroll(rememberScrollState())
                ) {
                    // This first entry always reports id 0, the same value the label treats as no
                    // choice, so the user can clear a selection.
                    TextButton({ onPick(0); open = false }) { Text("এন্ট্রি করা হবে না") }
                    // With no options, a notice is shown, but the id 0 entry above stays
                    // available.
                    if (options.isEmpty()) {
                        Text(
                            "এই জিমেইলে কিছু নেই",
                            color = Color(0xFF5D6B63)
                        )
                    }
                    // Options appear in list order, one button each; each button reports that
                    // option's id and closes the dialog.
                    options.forEach { (id, name) ->
                        TextButton({ onPick(id); open = false }) { Text("$id · ${name.ifBlank { "নাম নেই" }}") }
                    }
                }
            }
        )
    }
}

/**
 * The book form's save with the values the form holds now: checked and sent by submitBookForm.
 * Serves BookSelfForm, which keeps its fields as plain values.
 */
internal fun saveBook(
    context: Context, edit: org.json.JSONObject?, scope: kotlinx.coroutines.CoroutineScope,
    lang: String, type: String, nameBn: String, nameAr: String, nameEn: String, ownerShare: String, libraryShare: String,
    busyState: MutableState<Boolean>, onSaved: () -> Unit, email: String, pdf: String, preview: String, cover: String,
    writerId: Int, publisherId: Int, ownerId: Int, free: Boolean, categories: Set<Int>,
) = submitBookForm(
    context, edit, scope, mutableStateOf(lang), mutableStateOf(type), mutableStateOf(nameBn), mutableStateOf(nameAr),
    mutableStateOf(nameEn), mutableStateOf(ownerShare), mutableStateOf(libraryShare), busyState, onSaved, email,
    mutableStateOf(pdf), mutableStateOf(preview), mutableStateOf(cover), androidx.compose.runtime.mutableIntStateOf(writerId),
    androidx.compose.runtime.mutableIntStateOf(publisherId), androidx.compose.runtime.mutableIntStateOf(ownerId),
    mutableStateOf(free), mutableStateOf(categories),
)

/** Sends the book form (bookSelfSave) and reports the result; a saved book goes to onSaved. */
private suspend fun BookSelfFormSaveBlock(
    context: Context, onSaved: () -> Unit, email: String, bookId: Int,
    langState: MutableState<String>, typeState: MutableState<String>, nameBnState: MutableState<String>,
    nameArState: MutableState<String>, nameEnState: MutableState<String>, pdfState: MutableState<String>,
    previewState: MutableState<String>, coverState: MutableState<String>,
    writerIdState: androidx.compose.runtime.MutableIntState, publisherIdState: androidx.compose.runtime.MutableIntState,
    ownerIdState: androidx.compose.runtime.MutableIntState, ownerShareState: MutableState<String>,
    libraryShareState: MutableState<String>, freeState: MutableState<Boolean>, categoriesState: MutableState<Set<Int>>,
    busyState: MutableState<Boolean>,
) {
    // The holders are read when the coroutine runs, not when the form was submitted. Text fields
    // are trimmed, but language and type are sent as they are. Ids go as decimal strings, with 0
    // when nothing is chosen. Free becomes "1" or "0". Categories are sorted and comma-joined, so
    // {9,2,5} is sent as "2,5,9" and an empty set as "".
    val fields = mapOf(
        "bookLang" to getLang(langState), "bookType" to getType(typeState),
        "bookTitle_bn" to getNameBn(nameBnState).trim(), "bookTitle_ar" to getNameAr(nameArState).trim(), "bookTitle_en" to getNameEn(nameEnState).trim(),
        "bookUrl" to getPdf(pdfState).trim(), "previewUrl" to getPreview(previewState).trim(), "book_image_link" to getCover(coverState).trim(),
        "writerId" to getWriterId(writerIdState).toString(), "publisherId" to getPublisherId(publisherIdState).toString(),
        "ownerId" to getOwnerId(ownerIdState).toString(), "ownerShare" to getOwnerShare(ownerShareState).trim(),
        "libraryShare" to getLibraryShare(libraryShareState).trim(), "ownerFree" to if (getFree(freeState)) "1" else "0",
        "appCategoryIds" to getCategories(categoriesState).sorted().joinToString(","),
    )
    // The finally clears busy whether bookSelfSave returns or throws. On a throw the exception
    // carries on to the launching scope after busy is cleared, and neither toast is shown.
    val result = try {
        // The request and the session token lookup run on the IO dispatcher; withContext then
        // resumes on the launching dispatcher, where the toasts below are shown.
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            bookSelfSave(email, sessionToken(context), bookId, fields)
        }
    } finally {
        busyState.value = false
    }
    // Success needs a non-null result whose "ok" is true; optBoolean treats a missing or
    // non-boolean "ok" as false.
    if (result != null && result.optBoolean("ok")) {
        // The wording depends on bookId, so an edit (id above 0) reports a change and a new book
        // (id 0) reports an addition; onSaved runs only on success.
        Toast.makeText(context, if (bookId > 0) "বইয়ের তথ্য বদলানো হয়েছে" else "বই যুক্ত হয়েছে", Toast.LENGTH_SHORT).show()
        onSaved()
    } else {
        // The server's message is shown when present; a null result or a blank message falls back
        // to the generic failure text, shown as a long toast.
        Toast.makeText(context, result?.optString("message").orEmpty().ifBlank { "বই সংরক্ষণ করা যায়নি" }, Toast.LENGTH_LONG).show()
    }
}
