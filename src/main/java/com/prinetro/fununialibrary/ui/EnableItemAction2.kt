/*
 * Builds a switch handler for a schedule item: switching on saves and schedules the alarm at once,
 * while switching off only asks for confirmation through shared state.
 */
package com.prinetro.fununialibrary.ui

import android.content.Context
import androidx.compose.runtime.MutableState

import com.prinetro.fununialibrary.ReadingAlarmScheduler
import com.prinetro.fununialibrary.data.ReadingScheduleDao
import com.prinetro.fununialibrary.data.ReadingScheduleEntity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun enableItemAction2(
    locked: Boolean,
    scope: CoroutineScope,
    item: ReadingScheduleEntity,
    dao: ReadingScheduleDao,
    context: Context,
    confirmOff: MutableState<ReadingScheduleEntity?>
): (Boolean) -> Unit = { enabled ->
    if (locked) {
        // LOCKED: does not switch on or off
    } else {
        if (enabled) {
            // The IO dispatcher keeps the database write and alarm scheduling off the main thread,
            // and the alarm is scheduled only if the update returns without throwing.
            scope.launch(Dispatchers.IO) {
                val updated = item.copy(enabled = true)
                dao.update(updated)
                ReadingAlarmScheduler.schedule(context, updated)
            }
        } else {
            // Nothing is disabled here; the item is only stored for confirmation.
            confirmOff.value = item
        }
    }
}
