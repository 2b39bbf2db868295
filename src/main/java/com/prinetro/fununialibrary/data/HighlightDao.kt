/*
 * Gives Room access to the highlights table. getHighlights returns a Flow that re-emits one book
 * file's highlights whenever the table changes. The suspend calls read every row once, insert
 * while replacing any conflicting row and return the row id, move a highlight's rectangle by id,
 * or delete by entity or by id.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface HighlightDao {
    @Query("SELECT * FROM highlights WHERE bookId = :bookId AND fileName = :fileName")
    fun getHighlights(bookId: Int, fileName: String): Flow<List<HighlightEntity>>

    @Query("SELECT * FROM highlights")
    suspend fun getAllOnce(): List<HighlightEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHighlight(highlight: HighlightEntity): Long

    @Delete
    suspend fun deleteHighlight(highlight: HighlightEntity)

    @Query("UPDATE highlights SET left = :left, top = :top, right = :right, bottom = :bottom WHERE id = :id")
    suspend fun updateHighlightBounds(id: Long, left: Float, top: Float, right: Float, bottom: Float)

    @Query("DELETE FROM highlights WHERE id = :id")
    suspend fun deleteHighlightById(id: Long)
}
