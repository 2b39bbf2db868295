/*
 * Room DAO for table routine_students: observe every row, get one row by id, insert-or-replace,
 * and delete by id.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface RoutineStudentDao {
    /**
     * Room emits the list again on each table change, with the highest id first.
     */
    @Query("SELECT * FROM routine_students ORDER BY id DESC")
    fun observeAll(): Flow<List<RoutineStudentEntity>>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM routine_students WHERE id=:id LIMIT 1")
    suspend fun getById(id: Long): RoutineStudentEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: RoutineStudentEntity): Long

    /**
     * An id that is not found deletes nothing.
     */
    @Query("DELETE FROM routine_students WHERE id=:id")
    suspend fun deleteById(id: Long)
}
