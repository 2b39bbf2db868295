/*
 * Room access to pdf_comments: rows are read per book and file as a Flow, inserted or replaced
 * whole, and changed by id.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PdfCommentDao {
    /**
     * Both bookId and fileName must match, and Room emits a new list whenever the table changes.
     */
    @Query("SELECT * FROM pdf_comments WHERE bookId = :bookId AND fileName = :fileName")
    fun getComments(bookId: Int, fileName: String): Flow<List<PdfCommentEntity>>

    /**
     * An id of 0 gets a generated id, which is returned here; an existing id replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertComment(item: PdfCommentEntity): Long

    @Query("UPDATE pdf_comments SET text = :text WHERE id = :id")
    suspend fun updateCommentText(id: Long, text: String)

    @Query("DELETE FROM pdf_comments WHERE id = :id")
    suspend fun deleteCommentById(id: Long)

    @Query("SELECT * FROM pdf_comments")
    suspend fun getAllOnce(): List<PdfCommentEntity>

    /**
     * An id that matches no row updates nothing.
     */
    @Query("UPDATE pdf_comments SET x = :x, y = :y WHERE id = :id")
    suspend fun updateCommentPosition(id: Long, x: Float, y: Float)
}
