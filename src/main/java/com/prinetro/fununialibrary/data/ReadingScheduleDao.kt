/*
 * Exposes Room queries over reading schedules and their completion, day-log, slice, cursor and
 * routine-day tables. Flow-returning queries re-emit whenever their tables change, while suspend
 * variants read once. REPLACE inserts overwrite a row whose primary key already exists, so day
 * logs keep a single total per bookId and dayKey. Slices insert plainly with generated ids,
 * letting rows accumulate for the same book and day.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ReadingScheduleDao {
    /**
     * Newest first, whereas getAll returns oldest first.
     */
    @Query("SELECT * FROM reading_schedules ORDER BY createdAtMs DESC")
    fun observeAll(): Flow<List<ReadingScheduleEntity>>

    @Query("SELECT * FROM reading_schedules ORDER BY createdAtMs ASC")
    suspend fun getAll(): List<ReadingScheduleEntity>

    /**
     * Room stores Boolean columns as integers, so 1 selects enabled schedules.
     */
    @Query("SELECT * FROM reading_schedules WHERE enabled = 1")
    suspend fun getEnabled(): List<ReadingScheduleEntity>

    /**
     * Returns null when no row matches.
     */
    @Query("SELECT * FROM reading_schedules WHERE id = :id")
    suspend fun getById(id: Long): ReadingScheduleEntity?

    @Query("SELECT * FROM reading_schedules WHERE serverId = :serverId")
    suspend fun getByServerId(serverId: Long): ReadingScheduleEntity?

    @Query("SELECT * FROM reading_schedules WHERE clientKey = :clientKey")
    suspend fun getByClientKey(clientKey: String): ReadingScheduleEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: ReadingScheduleEntity): Long

    /**
     * Matches by primary key, and a row that is not present is neither updated nor inserted.
     */
    @Update
    suspend fun update(item: ReadingScheduleEntity)

    @Query("DELETE FROM reading_schedules WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Changes every schedule pairing this creator with this student, so one call can update
     * several rows.
     */
    @Query("UPDATE reading_schedules SET permissionStatus = :status WHERE createdBy = :creatorEmail AND studentEmail = :studentEmail")
    suspend fun updatePermissionForCreator(creatorEmail: String, studentEmail: String, status: String)

    @Query("SELECT * FROM reading_completions WHERE dayKey = :dayKey")
    fun observeCompletions(dayKey: String): Flow<List<ReadingCompletionEntity>>

    @Query("SELECT * FROM reading_completions ORDER BY createdAtMs DESC")
    suspend fun getAllCompletions(): List<ReadingCompletionEntity>

    @Query("SELECT * FROM reading_day_logs WHERE dayKey = :dayKey")
    fun observeDayLogs(dayKey: String): Flow<List<ReadingDayLogEntity>>

    @Query("SELECT * FROM reading_day_logs ORDER BY dayKey DESC")
    suspend fun getAllDayLogs(): List<ReadingDayLogEntity>

    /**
     * Within one day, higher schedule ids come first.
     */
    @Query("SELECT * FROM reading_routine_days ORDER BY dayKey DESC, scheduleId DESC")
    fun observeRoutineDays(): Flow<List<ReadingRoutineDayEntity>>

    @Query("SELECT * FROM reading_routine_days ORDER BY dayKey DESC, scheduleId DESC")
    suspend fun getAllRoutineDays(): List<ReadingRoutineDayEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCompletion(item: ReadingCompletionEntity)

    /**
     * Clears one schedule's completion for a single day, leaving its other days intact.
     */
    @Query("DELETE FROM reading_completions WHERE scheduleId = :scheduleId AND dayKey = :dayKey")
    suspend fun clearCompletion(scheduleId: Long, dayKey: String)

    @Query("DELETE FROM reading_completions WHERE scheduleId = :scheduleId")
    suspend fun deleteCompletions(scheduleId: Long)

    @Query(
        "SELECT * FROM reading_day_logs WHERE bookId = :bookId AND dayKey = :dayKey LIMIT 1"
    )
    /**
     * At most one row exists because bookId and dayKey form the key, and the result is null when
     * the book has no log that day.
     */
    suspend fun getDayLog(bookId: Int, dayKey: String): ReadingDayLogEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertDayLog(item: ReadingDayLogEntity)

    /**
     * Uses the default ABORT strategy, so each call adds a row with a fresh id and returns that
     * row id.
     */
    @Insert
    suspend fun insertDaySlice(item: ReadingDaySliceEntity): Long

    @Query(
        "SELECT * FROM reading_day_slices WHERE bookId = :bookId AND dayKey = :dayKey ORDER BY atMs ASC"
    )
    /**
     * Ascending atMs returns the slices in time order.
     */
    suspend fun getDaySlices(bookId: Int, dayKey: String): List<ReadingDaySliceEntity>

    @Query("SELECT * FROM reading_totals_cursor WHERE bookId = :bookId LIMIT 1")
    suspend fun getCursor(bookId: Int): ReadingTotalCursorEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertCursor(item: ReadingTotalCursorEntity)

    @Query("DELETE FROM reading_routine_days WHERE scheduleId = :scheduleId AND dayKey = :dayKey")
    suspend fun deleteRoutineDay(scheduleId: Long, dayKey: String)

    /**
     * Rows with id 0 get new generated ids, while rows whose id already exists overwrite the
     * stored ones.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertRoutineDays(items: List<ReadingRoutineDayEntity>)
}
