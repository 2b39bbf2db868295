package com.prinetro.fununialibrary.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room table "reading_total_cursors", the name ReadingScheduleDao_Impl reads and writes: one
 * running total per book.
 */
@Entity(tableName = "reading_total_cursors")
data class ReadingTotalCursorEntity(
    @PrimaryKey val bookId: Int,
    // মিলি-সেকেন্ডে
    val totalMs: Long
)
