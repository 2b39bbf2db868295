/*
 * Turns onEdit into a no-argument handler that passes this item's id.
 */
package com.prinetro.fununialibrary.ui

import com.prinetro.fununialibrary.data.ReadingScheduleEntity

internal fun editItemAction(onEdit: (Long) -> Unit, item: ReadingScheduleEntity): () -> Unit =
    { onEdit(item.id) }
