package com.prinetro.fununialibrary.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A folder for student-specific documents. */
@Entity(tableName = "student_folders")
data class StudentFolderEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    @ColumnInfo(name = "sort_order") val sortOrder: Int = 0,
    /** Parent folder id. 0 = root folder. */
    @ColumnInfo(name = "parent_id")  val parentId: Long = 0
)
