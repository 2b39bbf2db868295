/*
 * Builds a click handler that, unless locked, stores the item as the one awaiting delete
 * confirmation.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.runtime.MutableState

import com.prinetro.fununialibrary.data.ReadingScheduleEntity

internal fun deleteItemAction2(
    locked: Boolean,
    item: ReadingScheduleEntity,
    confirmDelete: MutableState<ReadingScheduleEntity?>
): () -> Unit = {
    if (!locked) {
        // Nothing is deleted here; locked keeps the value it had when the handler was built.
        confirmDelete.value = item
    }
}
