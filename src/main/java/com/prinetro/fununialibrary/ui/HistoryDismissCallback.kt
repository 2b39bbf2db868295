package com.prinetro.fununialibrary.ui

import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.runtime.MutableState

import com.prinetro.fununialibrary.data.HistoryEntity

/**
 * Swipe confirmation for a [HistoryScreen] item.
 *
 * A swipe marks the item as [pendingDelete] and is rejected, so the row springs back.
 */
internal class HistoryDismissCallback(
    private val item: HistoryEntity,
    private val pendingDelete: MutableState<HistoryEntity?>,
) : ((SwipeToDismissBoxValue) -> Boolean) {
    override fun invoke(value: SwipeToDismissBoxValue): Boolean {
        // Any swipe away from Settled is refused, so the row springs back and deletion waits on
        // pendingDelete. Settled is always accepted.
        return if (value != SwipeToDismissBoxValue.Settled) {
            pendingDelete.value = item
            false
        } else true
    }
}
