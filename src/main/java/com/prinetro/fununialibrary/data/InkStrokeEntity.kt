/*
 * Room row for one ink stroke, with its points held in a single string beside tool, color,
 * thickness and opacity.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The index matches the bookId and fileName filter used to load strokes.
 */
@Entity(
    tableName = "ink_strokes",
    indices = [Index(value = ["bookId", "fileName"])]
)
data class InkStrokeEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val bookId: Int,
    val fileName: String,
    val pageIndex: Int,
    val tool: String,
    val color: Int,
    val thickness: Float,
    val opacity: Float,
    val points: String
)
