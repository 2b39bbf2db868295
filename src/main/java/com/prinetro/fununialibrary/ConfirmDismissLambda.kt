/*
 * Swipe-confirmation callback that never lets a sideways swipe dismiss the row and instead stores
 * the entry in pendingDelete for a later decision.
 */
package com.prinetro.fununialibrary

import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.runtime.MutableState

internal class ConfirmDismissLambda(
    private val entry: DownloadedEntry,
    private val pendingDelete: MutableState<DownloadedEntry?>,
) : (SwipeToDismissBoxValue) -> Boolean {
    override fun invoke(value: SwipeToDismissBoxValue): Boolean = when (value) {
        SwipeToDismissBoxValue.Settled -> true
        // Returning false keeps the row in place, so removal depends on whatever reads
        // pendingDelete.
        SwipeToDismissBoxValue.EndToStart, SwipeToDismissBoxValue.StartToEnd -> {
            pendingDelete.value = entry
            false
        }
    }
}
