/*
 * Room access to pdf_texts, mirroring the comment DAO: reads per book and file as a Flow,
 * whole-row insert or replace, and updates by id.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PdfTextDao {
    @Query("SELECT * FROM pdf_texts WHERE bookId = :bookId AND fileName = :fileName")
    fun getTexts(bookId: Int, fileName: String): Flow<List<PdfTextEntity>>

    /**
     * An id of 0 inserts with a generated id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertText(item: PdfTextEntity): Long

    @Query("DELETE FROM pdf_texts WHERE id = :id")
    suspend fun deleteTextById(id: Long)

    @Query("SELECT * FROM pdf_texts")
    suspend fun getAllOnce(): List<PdfTextEntity>

    @Query("UPDATE pdf_texts SET x = :x, y = :y WHERE id = :id")
    suspend fun updateTextPosition(id: Long, x: Float, y: Float)

    /**
     * Text and boxWidth are always written together, so callers must pass the current width even
     * when only the text changes.
     */
    @Query("UPDATE pdf_texts SET text = :text, boxWidth = :boxWidth WHERE id = :id")
    suspend fun updateTextContent(id: Long, text: String, boxWidth: Float)
}
