/*
 * Room table of books filed into student folders; each row belongs to one folder and disappears
 * with it through the cascading foreign key.
 */
package com.prinetro.fununialibrary.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/** Book added to a student document folder. */
@Entity(
    tableName = "student_docs",
    foreignKeys = [ForeignKey(
        entity = StudentFolderEntity::class,
        parentColumns = ["id"],
        childColumns = ["folder_id"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index(value = ["folder_id", "book_id"], unique = true)]
)
/**
 * At most one row per folder and book_id pair, since the unique index enforces this.
 */
data class StudentDocEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "folder_id") val folderId: Long,
    @ColumnInfo(name = "book_id")   val bookId: Int,
    val title: String
)
