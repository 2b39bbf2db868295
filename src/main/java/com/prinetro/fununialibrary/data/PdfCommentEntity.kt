/*
 * Room row for one comment box placed at x, y on a page of a book file; an id of 0 means it is not
 * yet stored.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pdf_comments")
data class PdfCommentEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val bookId: Int,
    val fileName: String,
    val pageIndex: Int,
    val x: Float,
    val y: Float,
    val text: String,
    val boxColor: Int,
    val font: String,
    val size: Float
)
