/*
 * Room DAO for table routine_mentor: observe every row as a Flow, look a row up by id or by gmail
 * ignoring case, insert-or-replace, and delete by id.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface RoutineMentorDao {
    @Query("SELECT * FROM routine_mentor ORDER BY id DESC")
    fun observeAll(): Flow<List<RoutineMentorEntity>>

    @Query("SELECT * FROM routine_mentor WHERE id=:id LIMIT 1")
    suspend fun getById(id: Long): RoutineMentorEntity?

    @Query("SELECT * FROM routine_mentor WHERE LOWER(gmail)=LOWER(:gmail) LIMIT 1")
    suspend fun getByGmail(gmail: String): RoutineMentorEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: RoutineMentorEntity): Long

    /**
     * An id with no matching row deletes nothing and raises no error.
     */
    @Query("DELETE FROM routine_mentor WHERE id=:id")
    suspend fun deleteById(id: Long)
}
