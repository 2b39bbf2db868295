/*
 * Imports each chosen URI in order through importUri, sharing the same name, progress and tick
 * state across all of them, and holds a busy flag for the whole batch.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.File

/** Imports the chosen files one by one. */
suspend fun importPdfUris(
    uris: List<Uri>,
    importBusy: MutableState<Boolean>,
    context: Context,
    onOpenBook: (File, String, Int) -> Unit,
    downloadingName: MutableState<String>,
    progress: MutableFloatState,
    defaultBook: String,
    listTick: MutableIntState,
) {
    importBusy.value = true
    try {
        uris.forEach { uri ->
            importUri(
                context,
                onOpenBook,
                downloadingName,
                progress,
                defaultBook,
                listTick,
                uri,
            )
        }
    } finally {
        // The finally clears the flag even when an import throws or the coroutine is cancelled.
        importBusy.value = false
    }
}
