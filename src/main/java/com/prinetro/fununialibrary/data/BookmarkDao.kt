/*
 * Room access to the bookmarks table: one book's rows as a Flow, plus suspend inserts and deletes.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface BookmarkDao {
    /**
     * Re-emits after the table changes; a book with no rows yields an empty list.
     */
    @Query("SELECT * FROM bookmarks WHERE bookName = :bookName")
    fun getBookmarksByBook(bookName: String): Flow<List<BookmarkEntity>>

    /**
     * REPLACE overwrites rows with an existing key rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBookmark(bookmark: BookmarkEntity)

    /** Bulk insert */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(bookmarks: List<BookmarkEntity>)

    @Delete
    suspend fun deleteBookmark(bookmark: BookmarkEntity)
}
