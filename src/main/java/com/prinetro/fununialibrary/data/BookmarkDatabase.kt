package com.prinetro.fununialibrary.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The reader's and the user's own data: bookmarks, reading history, page marks (highlights, ink,
 * text and comment notes), student document folders, reading schedules with their day logs, and
 * routine students and mentors. It lives beside the catalogue's [AppDatabase] in its own file,
 * "bookmarks_storage.db", the name SharedDataVault copies when it snapshots this database.
 *
 * Schema version 1 has no migrations. Any other stored version falls to the destructive fallback,
 * which drops all stored rows.
 */
@Database(
    entities = [
        BookmarkEntity::class, AdminBookmarkEntity::class, OnlineBookmarkEntity::class,
        HistoryEntity::class, HighlightEntity::class, InkStrokeEntity::class,
        PdfTextEntity::class, PdfCommentEntity::class,
        StudentFolderEntity::class, StudentDocEntity::class,
        ReadingScheduleEntity::class, ReadingCompletionEntity::class, ReadingDayLogEntity::class,
        ReadingDaySliceEntity::class, ReadingRoutineDayEntity::class, ReadingTotalCursorEntity::class,
        RoutineStudentEntity::class, RoutineMentorEntity::class
    ],
    version = 1,
    exportSchema = false
)
abstract class BookmarkDatabase : RoomDatabase() {

    abstract fun bookmarkDao(): BookmarkDao
    abstract fun historyDao(): HistoryDao
    abstract fun highlightDao(): HighlightDao
    abstract fun inkStrokeDao(): InkStrokeDao
    abstract fun pdfTextDao(): PdfTextDao
    abstract fun pdfCommentDao(): PdfCommentDao
    abstract fun studentDocDao(): StudentDocDao
    abstract fun readingScheduleDao(): ReadingScheduleDao
    abstract fun routineStudentDao(): RoutineStudentDao
    abstract fun routineMentorDao(): RoutineMentorDao

    companion object {
        /**
         * Volatile makes a published instance visible to other threads without taking the lock.
         */
        @Volatile private var INSTANCE: BookmarkDatabase? = null

        fun getDatabase(context: Context): BookmarkDatabase {
            // The second null check inside the lock stops two threads that both saw null from
            // building two instances.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    BookmarkDatabase::class.java,
                    "bookmarks_storage.db"
                )
                    .fallbackToDestructiveMigration()
                    .build().also { INSTANCE = it }
            }
        }

        /**
         * Closes the shared instance so its files can be copied or replaced. Any error from close
         * is ignored, and INSTANCE is cleared either way; the next getDatabase call opens a fresh
         * instance, while references to the old one stay closed.
         */
        fun closeInstance() {
            synchronized(this) {
                try {
                    INSTANCE?.takeIf { it.isOpen }?.close()
                } catch (_: Exception) {}
                INSTANCE = null
            }
        }
    }
}
