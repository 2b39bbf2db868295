/*
 * Room row for one text overlay on a page, with font, size, color and opacity; boxWidth defaults
 * to 0.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "pdf_texts"
)
data class PdfTextEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val bookId: Int,
    val fileName: String,
    val pageIndex: Int,
    val x: Float,
    val y: Float,
    val text: String,
    val font: String,
    val size: Float,
    val color: Int,
    val opacity: Float,
    val boxWidth: Float = 0f
)
