/*
 * Builds a deferred action that fills the edit form from one library entry by forwarding every
 * piece of form state, the context and the category line to loadEntryIntoForm. Nothing is read or
 * written until the returned lambda runs.
 */
package com.prinetro.fununialibrary

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.prinetro.fununialibrary.data.Category

/**
 * The argument order differs from the parameter order here: context, phoneName and appCatLine sit
 * elsewhere in the call, so adding a parameter means updating both lists.
 */
internal fun loadEntryIntoFormAction(
    context: Context,
    appCatLine: String,
    editingId: MutableIntState,
    storedUrl: MutableState<String>,
    title: MutableState<String>,
    writer: MutableState<String>,
    publisher: MutableState<String>,
    phoneName: MutableState<String>,
    categories: State<List<Category>>,
    categoryName: MutableState<String>,
    language: MutableState<String>,
    bookType: MutableState<String>,
    pdfText: MutableState<String>,
    coverText: MutableState<String>,
    coverName: MutableState<String>,
    volume: MutableIntState,
    groupKey: MutableState<String>,
    note: MutableIntState,
    noteKey: MutableState<String>,
    justAdded: MutableState<Boolean>,
    alreadyHad: MutableState<Boolean>,
    showForm: MutableState<Boolean>,
    entry: UserOwnBook.Entry,
) = {
    loadEntryIntoForm(
        editingId, storedUrl, title, writer, publisher, categories, categoryName,
        language, bookType, pdfText, context,
        phoneName, coverText, coverName, volume, groupKey, note, noteKey,
        justAdded, alreadyHad, showForm, entry, appCatLine)
}
