/*
 * Builds the save request from the current state values: type and name are trimmed, the language
 * is sent as it is, the token comes from the context, and a null photo name becomes empty.
 */
package com.prinetro.fununialibrary

import android.content.Context

import androidx.compose.runtime.MutableState

internal fun writerSelfSaveJson(
    email: String,
    context: Context,
    existing: Int,
    writerLang: MutableState<String>,
    writerType: MutableState<String>,
    writerName: MutableState<String>,
    selectedPhoto: MutableState<ByteArray?>,
    selectedPhotoName: MutableState<String?>
) = writerSelfSave(
    email,
    context.let(AccountSession::token),
    existing,
    mapOf(
        "writerLang" to writerLang.value,
        "writerType" to writerType.value.trim(),
        "writerName" to writerName.value.trim()
    ),
    selectedPhoto.value,
    selectedPhotoName.value.orEmpty()
)
