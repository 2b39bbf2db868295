package com.prinetro.fununialibrary

import java.util.Calendar
import java.util.TimeZone

/** A date picker's day (UTC midnight) as the same calendar day at local midnight. */
internal fun Long.utcDayToLocal(): Long {
    val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = this@utcDayToLocal }
    return Calendar.getInstance().apply {
        clear()
        set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH))
    }.timeInMillis
}

/** Local midnight of this instant's day. */
internal fun Long.startOfDay(): Long = Calendar.getInstance().apply {
    timeInMillis = this@startOfDay
    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
}.timeInMillis

/** The last millisecond of this instant's local day. */
internal fun Long.endOfDay(): Long = Calendar.getInstance().apply {
    timeInMillis = this@endOfDay.startOfDay()
    add(Calendar.DAY_OF_YEAR, 1)
}.timeInMillis - 1
