/*
 * Composes the PDF tool statistics table, reading the current summary from its MutableState and
 * passing it with the open-book callback and false.
 */
package com.prinetro.fununialibrary

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.io.File

internal class SubscriptionToolStatsContent(
    private val onOpenBook: (File, String, Int) -> Unit,
    private val toolSummary: MutableState<PdfToolPass.Summary>,
) {
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        PdfToolStatsTable(toolSummary.value, onOpenBook, false)
    }
}
