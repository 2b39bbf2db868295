/*
 * Stores a per-day record of a schedule's reading target and progress, carrying the book title
 * alongside the book id.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Indexed by scheduleId, which the routine-day delete filters on.
 */
@Entity(
    tableName = "reading_routine_days",
    indices = [Index(value = ["scheduleId"])]
)
data class ReadingRoutineDayEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val scheduleId: Long,
    val bookId: Int,
    val bookTitle: String,
    val dayKey: String,
    val targetMinutes: Int,
    val readMethod: String,
    val completed: Boolean,
    val readMinutes: Int
)
