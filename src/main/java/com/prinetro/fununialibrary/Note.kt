package com.prinetro.fununialibrary

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The timestamp defaults to construction time when none is given.
 */
@Entity(tableName = "notes")
data class Note(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val parentBookId: Int,
    val content: String,
    val timestamp: Long = System.currentTimeMillis()
)
