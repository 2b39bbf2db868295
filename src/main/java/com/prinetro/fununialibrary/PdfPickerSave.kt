/*
 * Forwards a copied pdf, its metadata and image to storePdf, reading the current editing id and
 * passing an empty string after the used value; storePdf's result is returned unchanged.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

internal suspend fun saveBook(
    used: String,
    copied: File,
    meta: UserOwnBook.Meta,
    image: String,
    editingId: MutableIntState,
    context: Context,
    progress: MutableState<Float>,
    sizeText: MutableState<String>,
    stop: AtomicBoolean
): UserOwnBook.Kept? = storePdf(
    context, progress, sizeText, stop,
    editingId.intValue, used, "", copied, meta, image
)
