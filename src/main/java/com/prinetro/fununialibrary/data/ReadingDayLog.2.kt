package com.prinetro.fununialibrary.data

import com.prinetro.fununialibrary.ReadingAlarmScheduler

import java.util.Calendar

// Local-time day key in the form yyyy-MM-dd.
fun readingDayKey(millis: Long): String {
    // Uses the device's default time zone.
    val cal = Calendar.getInstance()
    cal.timeInMillis = millis
    // Calendar months start at zero, so add one; zero padding keeps keys sortable as text.
    return "%04d-%02d-%02d".format(
        cal.get(Calendar.YEAR),
        cal.get(Calendar.MONTH) + 1,
        cal.get(Calendar.DAY_OF_MONTH)
    )
}

private fun startOfDay(millis: Long): Long {
    val cal = Calendar.getInstance()
    cal.timeInMillis = millis
    cal.set(Calendar.HOUR_OF_DAY, 0)
    cal.set(Calendar.MINUTE, 0)
    cal.set(Calendar.SECOND, 0)
    cal.set(Calendar.MILLISECOND, 0)
    return cal.timeInMillis
}

/**
 * Unknown repeat modes never match; a once item matches only its own local calendar day.
 */
private fun matchesDay(item: ReadingScheduleEntity, day: Calendar): Boolean = when (item.repeatMode) {
    "daily" -> true
    "weekly" -> ReadingAlarmScheduler.weekDaySet(item.weekDays).contains(day.get(Calendar.DAY_OF_WEEK))
    "once" -> {
        val cal = Calendar.getInstance()
        cal.timeInMillis = item.onceDateMillis
        cal.get(Calendar.YEAR) == day.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)
    }
    else -> false
}
