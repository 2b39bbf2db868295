/*
 * Handles reading-schedule alarm broadcasts off the main thread. It loads the schedule row, then
 * either snoozes it or shows the reminder and arms the next regular occurrence. goAsync keeps the
 * broadcast alive until the coroutine's finally block calls finish.
 */
package com.prinetro.fununialibrary

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.prinetro.fununialibrary.data.BookmarkDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class ReadingAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getLongExtra(ReadingAlarmScheduler.EXTRA_SCHEDULE_ID, 0L)
        // The extra defaults to 0 when absent, so a missing or non-positive id means there is no
        // schedule to act on.
        if (id <= 0L) return
        val pending = goAsync()
        val appContext = context.applicationContext
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                val dao = BookmarkDatabase.getDatabase(appContext).readingScheduleDao()
                val item = dao.getById(id) ?: return@launch
                val prefs = ReadingAlarmPrefs(appContext)
                if (intent.action == ReadingAlarmScheduler.ACTION_SNOOZE) {
                    val minutes = intent.getIntExtra("minutes", prefs.snoozeMinutes)
                    ReadingAlarmScheduler.snooze(appContext, item, minutes)
                    // Dismisses the notification posted under the schedule id truncated to Int.
                    notifyManager(appContext).cancel(id.toInt())
                    return@launch
                }
                // A snooze fire rings even when the schedule has since been disabled.
                val canFire = item.enabled || intent.getBooleanExtra(ReadingAlarmScheduler.EXTRA_SNOOZE_FIRE, false)
                if (canFire && prefs.notificationEnabled) {
                    ReadingAlarmNotifier.show(appContext, item, prefs)
                }
                // Only regular fires re-arm the next occurrence; a snooze fire is a one-off.
                if (!intent.getBooleanExtra(ReadingAlarmScheduler.EXTRA_SNOOZE_FIRE, false)) {
                    ReadingAlarmScheduler.schedule(appContext, item)
                }
            } finally {
                pending.finish()
            }
        }
    }
}
