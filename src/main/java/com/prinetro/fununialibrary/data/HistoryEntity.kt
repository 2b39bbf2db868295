/*
 * Room row of reading progress; fileName is the key, so each file has at most one row.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "history")
data class HistoryEntity(
    @PrimaryKey val fileName: String,
    val bookId: Int,
    val lastReadTime: Long,
    val lastPage: Int,
    val totalPages: Int,
    val readDurationMs: Long = 0,
    val readCount: Int = 0
)
