/*
 * Room row for table routine_mentor, read and written by RoutineMentorDao.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room assign a new key on insert.
 */
@Entity(tableName = "routine_mentor")
data class RoutineMentorEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val serialNo: String,
    val name: String,
    val imagePath: String,
    val gmail: String,
    val mobile: String,
    val address: String,
    val relation: String,
    val createdAt: Long
)
