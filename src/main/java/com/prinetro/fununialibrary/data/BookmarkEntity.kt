/*
 * A Room row in the bookmarks table, used for both bookmarks and folders; the id auto-generates
 * when left at 0.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bookmarks")
data class BookmarkEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val bookName: String,
    val title: String,
    val page: Int?,
    val parentId: Long = 0L,
    val isFolder: Boolean = false
)
