/*
 * Records individual timed reading increments with generated ids, so one book and day can gather
 * many rows.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The index serves the lookup by book and day ordered by atMs.
 */
@Entity(
    tableName = "reading_day_slices",
    indices = [Index(value = ["bookId", "dayKey", "atMs"])]
)
data class ReadingDaySliceEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val bookId: Int,
    val dayKey: String,
    val atMs: Long,
    val deltaMs: Long
)
