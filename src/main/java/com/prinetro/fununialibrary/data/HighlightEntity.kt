/*
 * Room row for one highlighted rectangle on a page: four edge coordinates plus color and opacity.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The composite index matches lookups by book, then file, then page.
 */
@Entity(
    tableName = "highlights",
    indices = [Index(value = ["bookId", "fileName", "pageIndex"])]
)
data class HighlightEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val bookId: Int,
    val fileName: String,
    val pageIndex: Int,
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
    val color: Int,
    val opacity: Float
)
