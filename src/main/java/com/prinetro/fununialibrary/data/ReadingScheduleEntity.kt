/*
 * Room entity for table reading_schedules, one row per reading schedule with the book, the time of
 * day, the repeat settings, a duration and a note. The fields from readMethod down to assignReadMs
 * have defaults, so callers can leave them out.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room assign a new key on insert.
 */
@Entity(tableName = "reading_schedules")
data class ReadingScheduleEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val bookId: Int,
    val bookTitle: String,
    val bookWriter: String,
    val hour: Int,
    val minute: Int,
    val repeatMode: String,
    val weekDays: String,
    val durationMinutes: Int,
    val note: String,
    val enabled: Boolean,
    val onceDateMillis: Long,
    val createdAt: Long,

    // পাঠ পদ্ধতি, ডিফল্ট "phone"
    val readMethod: String = "phone",

    // কে সময় নির্ধারণ করেছে, ডিফল্ট "user"
    val setterRole: String = "user",
    val guardianPassword: String = "",
    val guardianEmail: String = "",
    val guardianToken: String = "",
    val serverId: Long = 0L,
    val creatorEmail: String = "",

    val clientKey: String = "",

    val permissionStatus: String = "",
    // মিলি-সেকেন্ডে
    val assignReadMs: Long = 0L
)
