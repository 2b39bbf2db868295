/*
 * Keeps one accumulated reading duration per book per day, keyed jointly by book and day.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Entity

@Entity(
    tableName = "reading_day_logs",
    primaryKeys = ["bookId", "dayKey"]
)
data class ReadingDayLogEntity(
    val bookId: Int,
    val dayKey: String,
    val durationMs: Long
)
