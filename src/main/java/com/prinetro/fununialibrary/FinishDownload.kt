/*
 * Marks a download as finished in Compose state: bumps the refresh counter, closes the download
 * dialog and opens the completion dialog.
 */
package com.prinetro.fununialibrary

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

fun finishDownload(
    refreshTrigger: MutableIntState,
    showDownloadDialog: MutableState<Boolean>,
    showCompleteDialog: MutableState<Boolean>,
) {
    refreshTrigger.intValue++
    showDownloadDialog.value = false
    showCompleteDialog.value = true
}
