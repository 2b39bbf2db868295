/*
 * Room access to freehand ink strokes: a live per-file stream for reading, and edits made one row
 * at a time by id.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface InkStrokeDao {
    /**
     * Returns strokes for every page of the file; the caller filters by pageIndex.
     */
    @Query("SELECT * FROM ink_strokes WHERE bookId = :bookId AND fileName = :fileName")
    fun getStrokes(bookId: Int, fileName: String): Flow<List<InkStrokeEntity>>

    @Query("SELECT * FROM ink_strokes")
    suspend fun getAllOnce(): List<InkStrokeEntity>

    /**
     * Returns the generated row id, which later update and delete calls need.
     */
    @Insert
    suspend fun insertStroke(stroke: InkStrokeEntity): Long

    @Query("UPDATE ink_strokes SET points = :points, thickness = :thickness WHERE id = :id")
    suspend fun updateStrokeShape(id: Long, points: String, thickness: Float)

    @Query("DELETE FROM ink_strokes WHERE id = :id")
    suspend fun deleteStrokeById(id: Long)

    /**
     * Deletes only the highest-id stroke for this book and file, and does nothing when none exist.
     */
    @Query(
        "DELETE FROM ink_strokes WHERE bookId = :bookId AND fileName = :fileName AND id = " +
            "(SELECT id FROM ink_strokes WHERE bookId = :bookId AND fileName = :fileName ORDER BY id DESC LIMIT 1)"
    )
    suspend fun deleteLast(bookId: Int, fileName: String)
}
