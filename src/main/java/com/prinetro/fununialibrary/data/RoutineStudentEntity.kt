package com.prinetro.fununialibrary.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Local student record for a routine.
 * [imagePath] points to the student's image file.
 */
@Entity(tableName = "routine_students")
data class RoutineStudentEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val studentCode: String,
    val studentName: String,
    val className: String,
    val imagePath: String,
    val address: String,
    val gmail: String,
    val bookIds: String,
    val bookTitles: String,
    /** Role of whoever set the routine */
    val routineSetterRole: String = "teacher",
    val createdAt: Long
)
