/*
 * Works out when a reading schedule should next ring, and arms, snoozes or cancels its
 * AlarmManager alarms. schedule clears the schedule's alarms, then checks the enabled flag and
 * alarmAllowed. It computes the next trigger from repeatMode and sets an alarm that broadcasts to
 * ReadingAlarmReceiver. Each schedule id has two PendingIntent slots, regular and snooze, told
 * apart by request code, so either can be cancelled alone. Exact alarms are used when the platform
 * permits them, otherwise inexact ones.
 */
package com.prinetro.fununialibrary

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.ReadingScheduleEntity
import java.util.Calendar

object ReadingAlarmScheduler {
    const val ACTION_FIRE = "com.prinetro.fununialibrary.READING_ALARM"
    const val ACTION_SNOOZE = "com.prinetro.fununialibrary.READING_SNOOZE"
    const val EXTRA_SCHEDULE_ID = "schedule_id"
    const val EXTRA_BOOK_ID = "open_book_id"
    const val EXTRA_BOOK_TITLE = "open_book_title"
    const val EXTRA_SNOOZE_FIRE = "snooze_fire"
    /**
     * Offset for snooze request codes: schedule 42 uses code 42 for its regular alarm and 1000042
     * for its snooze.
     */
    private const val SNOOZE_CODE = 1_000_000

    fun canScheduleExact(context: Context): Boolean {
        val alarmManager = context.getSystemService(AlarmManager::class.java) ?: return false
        // Below Android 12 exact alarms need no grant; from 12 on, the user's exact-alarm
        // permission decides.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()
    }

    fun exactAlarmSettingsIntent(context: Context): Intent? {
        // There is no such settings screen below Android 12; the package URI opens this app's
        // entry.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return null
        return Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).apply {
            data = Uri.parse("package:${context.packageName}")
        }
    }

    fun schedule(context: Context, item: ReadingScheduleEntity) {
        val appContext = context.applicationContext
        // Cancelling first means a disabled or disallowed schedule also loses any pending alarm,
        // including a snooze.
        cancel(appContext, item.id, snoozeOnly = false)
        if (!item.enabled || !alarmAllowed(item, appContext)) return
        // A null trigger, such as a past once-date or an empty weekly set, leaves no alarm armed.
        val triggerAt = nextTriggerMillis(item, System.currentTimeMillis()) ?: return
        setAlarm(appContext, triggerAt, pendingIntent(appContext, item, snooze = false))
    }

    // Routines set by a teacher or guardian only ring for the account they were assigned to.
    fun alarmAllowed(item: ReadingScheduleEntity, context: Context? = null): Boolean {
        val setterRole = item.setterRole.trim().lowercase()
        if ((setterRole == "teacher" || setterRole == "guardian") && item.guardianEmail.contains("@")) {
            // Without a context the current email is empty, so teacher or guardian routines with
            // an email are always rejected.
            val current = context?.let { ReadingRoutineSync.loggedInEmail(it) }.orEmpty()
            if (current.isBlank() || !item.guardianEmail.equals(current, ignoreCase = true)) return false
        }
        val status = item.permissionStatus.trim().lowercase()
        // A blank status counts as allowed; any other value except "accepted", such as "pending",
        // blocks the alarm.
        if (status.isEmpty()) return true
        return status == "accepted"
    }

    fun snooze(context: Context, item: ReadingScheduleEntity, minutes: Int) {
        val appContext = context.applicationContext
        // Minutes are clamped to 1..180, so 0 gives 1 minute and 500 gives 180 minutes, which is
        // 10,800,000 ms.
        val triggerAt = System.currentTimeMillis() + minutes.coerceIn(1, 180) * 60_000L
        setAlarm(appContext, triggerAt, pendingIntent(appContext, item, snooze = true))
    }

    fun cancel(context: Context, scheduleId: Long, snoozeOnly: Boolean = false) {
        val appContext = context.applicationContext
        val alarmManager = appContext.getSystemService(AlarmManager::class.java) ?: return
        if (!snoozeOnly) {
            // The book id of 0 does not matter here, because PendingIntent matching ignores extras
            // and compares action, component and request code.
            alarmManager.cancel(pendingIntent(appContext, scheduleId, 0, snooze = false))
        }
        alarmManager.cancel(pendingIntent(appContext, scheduleId, 0, snooze = true))
    }

    suspend fun rescheduleAll(context: Context) {
        val dao = BookmarkDatabase.getDatabase(context).readingScheduleDao()
        // Each enabled row still passes through schedule, so alarmAllowed and the trigger rules
        // apply again.
        dao.getEnabled().forEach { schedule(context, it) }
    }

    /**
     * An unknown repeatMode is treated as daily here, while occursOn returns false for it.
     */
    fun nextTriggerMillis(item: ReadingScheduleEntity, now: Long): Long? = when (item.repeatMode) {
        "once" -> onceTrigger(item, now)
        "weekly" -> weeklyTrigger(item, now)
        else -> dailyTrigger(item, now)
    }

    fun occursOn(item: ReadingScheduleEntity, day: Calendar): Boolean = when (item.repeatMode) {
        "once" -> sameDay(item.onceDateMillis, day)
        "weekly" -> weekDaySet(item.weekDays).contains(day.get(Calendar.DAY_OF_WEEK))
        "daily" -> true
        else -> false
    }

    private fun dailyTrigger(item: ReadingScheduleEntity, now: Long): Long {
        val target = atTime(item.hour, item.minute)
        // With a target of 07:30 and a current time of 08:00, the alarm moves to 07:30 tomorrow;
        // an exact match also moves to tomorrow.
        if (target.timeInMillis <= now) target.add(Calendar.DAY_OF_YEAR, 1)
        return target.timeInMillis
    }

    private fun onceTrigger(item: ReadingScheduleEntity, now: Long): Long? {
        val target = Calendar.getInstance().apply {
            timeInMillis = item.onceDateMillis
            set(Calendar.HOUR_OF_DAY, item.hour)
            set(Calendar.MINUTE, item.minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // A once-date whose time has passed yields null, so no alarm is set.
        return target.timeInMillis.takeIf { it > now }
    }

    private fun weeklyTrigger(item: ReadingScheduleEntity, now: Long): Long? {
        val days = weekDaySet(item.weekDays)
        if (days.isEmpty()) return null
        val cursor = atTime(item.hour, item.minute)
        // Eight steps cover today plus seven days. If today is a listed weekday whose time has
        // passed, it is found again a week later. Day numbers must be Calendar.DAY_OF_WEEK values,
        // 1 (Sunday) to 7; other numbers never match, and the method returns null.
        repeat(8) {
            if (days.contains(cursor.get(Calendar.DAY_OF_WEEK)) && cursor.timeInMillis > now) {
                return cursor.timeInMillis
            }
            cursor.add(Calendar.DAY_OF_YEAR, 1)
        }
        return null
    }

    private fun atTime(hour: Int, minute: Int): Calendar = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    private fun sameDay(millis: Long, day: Calendar): Boolean {
        val other = Calendar.getInstance().apply { timeInMillis = millis }
        return other.get(Calendar.YEAR) == day.get(Calendar.YEAR) &&
            other.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * For example, "2, 4,x" gives {2, 4}, and an empty string gives an empty set.
     */
    fun weekDaySet(raw: String): Set<Int> = raw.split(",").mapNotNull { it.trim().toIntOrNull() }.toSet()

    private fun setAlarm(context: Context, triggerAt: Long, operation: PendingIntent) {
        val alarmManager = context.getSystemService(AlarmManager::class.java) ?: return
        val exact = canScheduleExact(context)
        try {
            if (exact) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, operation)
            } else {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, operation)
            }
        } catch (e: SecurityException) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, operation)
        }
    }

    private fun pendingIntent(context: Context, item: ReadingScheduleEntity, snooze: Boolean): PendingIntent =
        pendingIntent(context, item.id, item.bookId, snooze)

    private fun pendingIntent(context: Context, scheduleId: Long, bookId: Int, snooze: Boolean): PendingIntent {
        val intent = Intent(context, ReadingAlarmReceiver::class.java).apply {
            // Snooze alarms also use ACTION_FIRE, so the receiver treats them as fires that carry
            // the snooze flag.
            action = ACTION_FIRE
            putExtra(EXTRA_SCHEDULE_ID, scheduleId)
            putExtra(EXTRA_BOOK_ID, bookId)
            putExtra(EXTRA_SNOOZE_FIRE, snooze)
        }
        // The 1,000,000 offset keeps a schedule's snooze code apart from its regular code.
        val requestCode = if (snooze) scheduleId.toInt() + SNOOZE_CODE else scheduleId.toInt()
        return PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }
}
