package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch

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
private fun setLangKey(langState: MutableState<String>, key: String) = setLang(langState, key)
private fun setTypeKey(typeState: MutableState<String>, key: String) = setType(typeState, key)
/**
 * A new set replaces the old one so the state holder sees a changed value; adding an existing id
 * or removing an absent one leaves the contents unchanged.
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
    // Checks run in order and only the first failure is reported; an empty string means the form
    // is valid.
    val err = when {
        getLang(langState).isBlank() -> "ভাষা সিলেক্ট করুন"
        getType(typeState).isBlank() -> "ধরন সিলেক্ট করুন"
        // At least one of the three names must be non-blank.
        getNameBn(nameBnState).isBlank() && getNameAr(nameArState).isBlank() && getNameEn(nameEnState).isBlank() -> "নাম দিন"
        // A blank share is accepted; a non-blank one must parse as a Double, so "12.5" passes and
        // "12%" is rejected.
        getOwnerShare(ownerShareState).isNotBlank() && getOwnerShare(ownerShareState).toDoubleOrNull() == null -> "মালিক পাবে সংখ্যায় দিন"
        getLibraryShare(libraryShareState).isNotBlank() && getLibraryShare(libraryShareState).toDoubleOrNull() == null -> "লাইব্রেরি পাবে সংখ্যায় দিন"
        else -> ""
    }
    // A second submit while a save is running returns without a message; a validation error is
    // shown even while busy.
    if (err.isNotEmpty() || getBusy(busyState)) {
        if (err.isNotEmpty()) Toast.makeText(context, err, Toast.LENGTH_SHORT).show()
        return
    }
    // Busy is set before launching, so a repeat tap before the coroutine starts is already
    // rejected.
    setBusy(busyState, true)
    // optInt gives 0 when the key is absent or not a number, so a missing edit object and an edit
    // without "bookId" both yield 0.
    val bookId = edit?.optInt("bookId") ?: 0
    scope.launch {
        // State holders are passed rather than their values, so the save reads whatever the fields
        // hold when it runs.
        BookSelfFormSaveBlock(context, onSaved, email, bookId, langState, typeState, nameBnState, nameArState, nameEnState, pdfState, previewState, coverState, writerIdState, publisherIdState, ownerIdState, ownerShareState, libraryShareState, freeState, categoriesState, busyState)
    }
}
