/*
 * Room table row for an admin bookmark to a book page; parentId links rows, and isFolder marks
 * folders.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "admin_bookmarks")
data class AdminBookmarkEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val bookName: String,
    val title: String,
    val page: Int,
    val parentId: Long = 0,
    val isFolder: Boolean = false
)
