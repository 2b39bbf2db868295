package com.prinetro.fununialibrary

import androidx.compose.runtime.MutableState

/** Commit an image-link edit and clear the busy flag. */
private fun saveImageLink(
    onSave: (String) -> Unit,
    url: MutableState<String>,
    busy: MutableState<Boolean>
) {
    // Cleared only after onSave returns; if onSave throws, busy stays true.
    onSave(url.value.trim())
    busy.value = false
}
