/*
 * Room row in downloaded_bookmarks; the id is supplied by the caller rather than generated, and
 * isDownloaded defaults to false.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "downloaded_bookmarks")
data class OnlineBookmarkEntity(
    @PrimaryKey val id: Long,
    val title: String,
    val page: Int,
    val bookName: String,
    val isDownloaded: Boolean = false
)
