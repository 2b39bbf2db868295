/*
 * Room row recording that reading for one schedule and book was completed on one day key, at time
 * completedAt.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "reading_completions")
data class ReadingCompletionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val scheduleId: Long,
    val bookId: Int,
    val dayKey: String,
    val completedAt: Long
)
