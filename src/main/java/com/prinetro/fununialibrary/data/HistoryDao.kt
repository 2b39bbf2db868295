/*
 * Room access to the history table, which holds one row per file name. Flow queries serve
 * observers, and one-shot suspend queries serve writers such as saveReadingProgress.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface HistoryDao {
    @Query("SELECT * FROM history ORDER BY lastReadTime DESC")
    fun getAllHistory(): Flow<List<HistoryEntity>>

    @Query("SELECT * FROM history ORDER BY lastReadTime DESC")
    suspend fun getAllHistoryOnce(): List<HistoryEntity>

    /**
     * One row per book: its total read time over all its history rows.
     */
    @Query("SELECT bookId, SUM(readDurationMs) AS readDurationMs FROM history GROUP BY bookId")
    suspend fun readSums(): List<com.prinetro.fununialibrary.data.BookReadSum>

    /**
     * bookId is not the key, so several rows may match; Room hands back the first, or null when
     * none match.
     */
    @Query("SELECT * FROM history WHERE bookId = :id")
    fun getHistoryByBookId(id: Int): Flow<HistoryEntity?>

    @Query("SELECT * FROM history WHERE fileName = :fileName LIMIT 1")
    fun getHistoryByFileName(fileName: String): Flow<HistoryEntity?>

    /**
     * fileName is the primary key, so this overwrites any existing row for the same file.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHistory(history: HistoryEntity)

    @Query("SELECT * FROM history WHERE fileName = :fileName LIMIT 1")
    suspend fun getHistoryByFileNameOnce(fileName: String): HistoryEntity?

    @Query("SELECT * FROM history WHERE bookId = :id LIMIT 1")
    suspend fun getHistoryOnce(id: Int): HistoryEntity?

    @Query("SELECT * FROM history WHERE fileName = :fileName LIMIT 1")
    suspend fun getHistoryForBook(id: Int, fileName: String, title: String): HistoryEntity?

    @Query("SELECT * FROM history ORDER BY lastReadTime DESC LIMIT 1")
    suspend fun latestHistory(): HistoryEntity?

    @Query("DELETE FROM history")
    suspend fun deleteAll()

    @Query("DELETE FROM history WHERE fileName = :fileName")
    suspend fun deleteByFileName(fileName: String)

    /**
     * Null when no row has this bookId.
     */
    @Query("SELECT readDurationMs FROM history WHERE bookId = :id")
    suspend fun getReadDurationMs(id: Int): Long?
}
