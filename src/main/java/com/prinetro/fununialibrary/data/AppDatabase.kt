package com.prinetro.fununialibrary.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.prinetro.fununialibrary.AuthorDao
import com.prinetro.fununialibrary.Note

/**
 * The version here must equal the end version of the last registered migration, 30, or Room finds
 * no path and falls back to rebuilding; exportSchema = false means no schema JSON is written at
 * build time.
 */
@Database(
    entities = [Section::class, Category::class, Book::class, Note::class, Writer::class, AppBookCategory::class, AppBookCategoryMap::class],
    version = 30,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    /**
     * Room generates the bodies of these abstract accessors, each returning a DAO bound to this
     * database instance.
     */
    abstract fun libraryDao(): LibraryDao
    abstract fun authorDao(): AuthorDao

    companion object {
        @Volatile private var INSTANCE: AppDatabase? = null

        private val MIGRATION_11_12 = object : Migration(11, 12) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val cursor = db.query("PRAGMA table_info(`books`)")
                var hasCol = false
                val nameIdx = cursor.getColumnIndex("name")
                while (cursor.moveToNext()) {
                    if (nameIdx >= 0 && cursor.getString(nameIdx) == "book_image_link") { hasCol = true; break }
                }
                cursor.close()
                // ALTER TABLE ADD COLUMN fails on a name that already exists, so the scan above is
                // what makes this step a no-op on a books table that already has the column.
                if (!hasCol) {
                    db.execSQL("ALTER TABLE `books` ADD COLUMN `book_image_link` TEXT")
                }
            }
        }
        
        // No schema changes between these versions.
        private val MIGRATION_12_13 = object : Migration(12, 13) {
            override fun migrate(db: SupportSQLiteDatabase) {}
        }

        private val MIGRATION_15_16 = object : Migration(15, 16) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val cursor = db.query("PRAGMA table_info(`books`)")
                var hasCol = false
                val nameIdx = cursor.getColumnIndex("name")
                while (cursor.moveToNext()) {
                    if (nameIdx >= 0 && cursor.getString(nameIdx) == "writerId") { hasCol = true; break }
                }
                cursor.close()
                if (!hasCol) {
                    db.execSQL("ALTER TABLE `books` ADD COLUMN `writerId` INTEGER")
                }
                // IF NOT EXISTS leaves an existing writers table untouched, so columns it lacks
                // are added later by the 20→21 and 21→22 checks instead.
                db.execSQL("CREATE TABLE IF NOT EXISTS `writers` (`writerId` INTEGER NOT NULL, `writer_image_link` TEXT, `writerName_bn` TEXT NOT NULL, `writerName_ar` TEXT, `writerName_en` TEXT, `birthYear` INTEGER, `deathYear` INTEGER, `birthHijri` INTEGER, `deathHijri` INTEGER, `lang_bn` TEXT, `lang_ar` TEXT, `lang_en` TEXT, `country_bn` TEXT, `country_ar` TEXT, `country_en` TEXT, `religion_bn` TEXT, `religion_ar` TEXT, `religion_en` TEXT, `intro_bn` TEXT, `intro_ar` TEXT, `intro_en` TEXT, `shakha` TEXT, `mazhab` TEXT, `dhara` TEXT, `status` TEXT DEFAULT 'Published', `serialNo` INTEGER DEFAULT 0, PRIMARY KEY(`writerId`))")
            }
        }

        private val MIGRATION_16_17 = object : Migration(16, 17) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val cursor = db.query("PRAGMA table_info(`books`)")
                var hasCol = false
                val nameIdx = cursor.getColumnIndex("name")
                while (cursor.moveToNext()) {
                    if (nameIdx >= 0 && cursor.getString(nameIdx) == "downloadCount") { hasCol = true; break }
                }
                cursor.close()
                if (!hasCol) {
                    // With a DEFAULT on ADD COLUMN, SQLite reports that default for every row that
                    // already exists, so old books read 0 here rather than NULL.
                    db.execSQL("ALTER TABLE `books` ADD COLUMN `downloadCount` INTEGER DEFAULT 0")
                }
            }
        }

        private val MIGRATION_17_18 = object : Migration(17, 18) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val cursor = db.query("PRAGMA table_info(`books`)")
                var hasCol = false
                val nameIdx = cursor.getColumnIndex("name")
                while (cursor.moveToNext()) {
                    if (nameIdx >= 0 && cursor.getString(nameIdx) == "pdfAccess") { hasCol = true; break }
                }
                cursor.close()
                if (!hasCol) {
                    db.execSQL("ALTER TABLE `books` ADD COLUMN `pdfAccess` TEXT DEFAULT ''")
                }
            }
        }

        private val MIGRATION_18_19 = object : Migration(18, 19) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // A column added earlier without a default, or rows written with an explicit NULL,
                // still hold NULL; this turns those into the empty string, for example NULL
                // becomes '' while 'public' stays as it is.
                db.execSQL("UPDATE `books` SET `pdfAccess` = '' WHERE `pdfAccess` IS NULL")
            }
        }

        private val MIGRATION_19_20 = object : Migration(19, 20) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // CREATE TABLE below has no IF NOT EXISTS, so a books_new left by an interrupted
                // earlier run is dropped first to keep that statement from failing.
                db.execSQL("DROP TABLE IF EXISTS `books_new`")
                db.execSQL("CREATE TABLE `books_new` (`bookId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookTitle_en` TEXT NOT NULL, `bookTitle_bn` TEXT NOT NULL, `bookTitle_ar` TEXT NOT NULL, `bookUrl` TEXT NOT NULL, `book_image_link` TEXT, `categoryId` INTEGER NOT NULL, `writerId` INTEGER, `writerName_bn` TEXT, `writerName_ar` TEXT, `writerName_en` TEXT, `bookGroupKey` TEXT, `serialNo` INTEGER DEFAULT 0, `isDownloaded` INTEGER DEFAULT 0, `isVolume` INTEGER DEFAULT 0, `bookLang` TEXT DEFAULT 'bangla', `bookType` TEXT DEFAULT 'textbook', `shariahNisab` TEXT DEFAULT 'no', `madaniNisab` TEXT DEFAULT 'no', `darseNizami` TEXT DEFAULT 'no', `parentBookId` INTEGER DEFAULT 0, `isNote` INTEGER DEFAULT 0, `downloadCount` INTEGER DEFAULT 0, `pdfAccess` TEXT DEFAULT '')")
                // The SELECT names every old column, so all of them must already exist in books at
                // version 19. The CASE keeps pdfAccess only when it is exactly 'student' or
                // 'public'; for example 'Public', 'admin' and NULL all become ''.
                db.execSQL("INSERT INTO `books_new` (`bookId`, `bookTitle_en`, `bookTitle_bn`, `bookTitle_ar`, `bookUrl`, `book_image_link`, `categoryId`, `writerId`, `writerName_bn`, `writerName_ar`, `writerName_en`, `bookGroupKey`, `serialNo`, `isDownloaded`, `isVolume`, `bookLang`, `bookType`, `shariahNisab`, `madaniNisab`, `darseNizami`, `parentBookId`, `isNote`, `downloadCount`, `pdfAccess`) SELECT `bookId`, `bookTitle_en`, `bookTitle_bn`, `bookTitle_ar`, `bookUrl`, `book_image_link`, `categoryId`, `writerId`, `writerName_bn`, `writerName_ar`, `writerName_en`, `bookGroupKey`, `serialNo`, `isDownloaded`, `isVolume`, `bookLang`, `bookType`, `shariahNisab`, `madaniNisab`, `darseNizami`, `parentBookId`, `isNote`, `downloadCount`, CASE WHEN `pdfAccess` IN ('student', 'public') THEN `pdfAccess` ELSE '' END FROM `books`")
                // Dropping books also drops its indexes, which is why the title index is recreated
                // after the rename.
                db.execSQL("DROP TABLE `books`")
                db.execSQL("ALTER TABLE `books_new` RENAME TO `books`")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_books_bookTitle_bn_bookTitle_en_bookTitle_ar` ON `books` (`bookTitle_bn`, `bookTitle_en`, `bookTitle_ar`)")
            }
        }

        private val MIGRATION_20_21 = object : Migration(20, 21) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val columns = mutableSetOf<String>()
                val c = db.query("PRAGMA table_info(`writers`)")
                val nameIdx = c.getColumnIndex("name")
                while (c.moveToNext()) {
                    if (nameIdx >= 0) columns.add(c.getString(nameIdx))
                }
                c.close()
                // A writers table created by the 15→16 step already has these columns, so each
                // ALTER runs only for tables that predate it.
                if ("shakha" !in columns) db.execSQL("ALTER TABLE `writers` ADD COLUMN `shakha` TEXT")
                if ("mazhab" !in columns) db.execSQL("ALTER TABLE `writers` ADD COLUMN `mazhab` TEXT")
                if ("dhara" !in columns) db.execSQL("ALTER TABLE `writers` ADD COLUMN `dhara` TEXT")
            }
        }

        private val MIGRATION_21_22 = object : Migration(21, 22) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val columns = mutableSetOf<String>()
                val c = db.query("PRAGMA table_info(`writers`)")
                val nameIdx = c.getColumnIndex("name")
                while (c.moveToNext()) {
                    if (nameIdx >= 0) columns.add(c.getString(nameIdx))
                }
                c.close()
                if ("status" !in columns) {
                    db.execSQL("ALTER TABLE `writers` ADD COLUMN `status` TEXT DEFAULT 'Published'")
                }
                // ADD COLUMN with a default fills only rows that existed before; this also covers
                // rows where status was already present but NULL or blank. For example '   ' trims
                // to '' and becomes 'Published'.
                db.execSQL("UPDATE `writers` SET `status` = 'Published' WHERE `status` IS NULL OR TRIM(`status`) = ''")
            }
        }

        private val MIGRATION_22_23 = object : Migration(22, 23) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val columns = mutableSetOf<String>()
                val c = db.query("PRAGMA table_info(`books`)")
                val nameIdx = c.getColumnIndex("name")
                while (c.moveToNext()) {
                    if (nameIdx >= 0) columns.add(c.getString(nameIdx))
                }
                c.close()
                // Same guard as elsewhere: skip the ALTER when previewUrl already exists so the
                // migration can run on tables that already carry it.
                if ("previewUrl" !in columns) {
                    db.execSQL("ALTER TABLE `books` ADD COLUMN `previewUrl` TEXT DEFAULT ''")
                }
            }
        }

        private val MIGRATION_23_24 = object : Migration(23, 24) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val bookCols = mutableSetOf<String>()
                // use closes the cursor on every exit from the block, including an exception
                // thrown while reading names.
                db.query("PRAGMA table_info(`books`)").use { c ->
                    val nameIdx = c.getColumnIndex("name")
                    while (c.moveToNext()) {
                        if (nameIdx >= 0) bookCols.add(c.getString(nameIdx))
                    }
                }
                // These three checks repeat earlier steps, so books ends up with previewUrl,
                // pdfAccess and downloadCount whichever path it took to version 23, including
                // after the 19→20 rebuild, which does not create previewUrl.
                if ("previewUrl" !in bookCols) {
                    db.execSQL("ALTER TABLE `books` ADD COLUMN `previewUrl` TEXT DEFAULT ''")
                }
                if ("pdfAccess" !in bookCols) {
                    db.execSQL("ALTER TABLE `books` ADD COLUMN `pdfAccess` TEXT DEFAULT ''")
                }
                if ("downloadCount" !in bookCols) {
                    db.execSQL("ALTER TABLE `books` ADD COLUMN `downloadCount` INTEGER DEFAULT 0")
                }

                val writerCols = mutableSetOf<String>()
                db.query("PRAGMA table_info(`writers`)").use { c ->
                    val nameIdx = c.getColumnIndex("name")
                    while (c.moveToNext()) {
                        if (nameIdx >= 0) writerCols.add(c.getString(nameIdx))
                    }
                }
                if ("status" !in writerCols) {
                    db.execSQL("ALTER TABLE `writers` ADD COLUMN `status` TEXT DEFAULT 'Published'")
                }
                // Runs whether or not the column was just added, so blank or NULL status values
                // left from any earlier version are normalized too.
                db.execSQL("UPDATE `writers` SET `status` = 'Published' WHERE `status` IS NULL OR TRIM(`status`) = ''")

                // Created only if absent, so an existing notes table keeps its rows and columns
                // untouched.
                db.execSQL("CREATE TABLE IF NOT EXISTS `notes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parentBookId` INTEGER NOT NULL, `content` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)")
            }
        }

        private val MIGRATION_24_25 = object : Migration(24, 25) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val bookCols = mutableSetOf<String>()
                db.query("PRAGMA table_info(`books`)").use { c ->
                    val nameIdx = c.getColumnIndex("name")
                    while (c.moveToNext()) {
                        if (nameIdx >= 0) bookCols.add(c.getString(nameIdx))
                    }
                }
                // Each publisher name column defaults to '', so existing books read an empty
                // string rather than NULL.
                if ("publisherName_bn" !in bookCols) {
                    db.execSQL("ALTER TABLE `books` ADD COLUMN `publisherName_bn` TEXT DEFAULT ''")
                }
                if ("publisherName_ar" !in bookCols) {
                    db.execSQL("ALTER TABLE `books` ADD COLUMN `publisherName_ar` TEXT DEFAULT ''")
                }
                if ("publisherName_en" !in bookCols) {
                    db.execSQL("ALTER TABLE `books` ADD COLUMN `publisherName_en` TEXT DEFAULT ''")
                }
            }
        }

        private val MIGRATION_25_26 = object : Migration(25, 26) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val bookCols = mutableSetOf<String>()
                db.query("PRAGMA table_info(`books`)").use { c ->
                    val nameIdx = c.getColumnIndex("name")
                    while (c.moveToNext()) {
                        if (nameIdx >= 0) bookCols.add(c.getString(nameIdx))
                    }
                }
                // Both flags default to 0 for every existing book row.
                if ("isMultiPrint" !in bookCols) {
                    db.execSQL("ALTER TABLE `books` ADD COLUMN `isMultiPrint` INTEGER DEFAULT 0")
                }
                if ("printKey" !in bookCols) {
                    db.execSQL("ALTER TABLE `books` ADD COLUMN `printKey` INTEGER DEFAULT 0")
                }
            }
        }

        private val MIGRATION_26_27 = object : Migration(26, 27) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Room checks each table against its entity after migrating and throws on a
                // mismatch, so these column types, NOT NULL flags and defaults must match
                // AppBookCategory exactly.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `app_book_categories` (
                        `categoryId` INTEGER NOT NULL,
                        `name_bn` TEXT NOT NULL,
                        `name_ar` TEXT NOT NULL DEFAULT '',
                        `name_en` TEXT NOT NULL DEFAULT '',
                        `serialNo` INTEGER NOT NULL DEFAULT 0,
                        `isActive` INTEGER NOT NULL DEFAULT 1,
                        `bookCount` INTEGER NOT NULL DEFAULT 0,
                        PRIMARY KEY(`categoryId`)
                    )
                """.trimIndent())
                // The composite primary key lets a given bookId and categoryId pair appear only
                // once, while a book may still map to many categories.
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `app_book_category_map` (
                        `bookId` INTEGER NOT NULL,
                        `categoryId` INTEGER NOT NULL,
                        PRIMARY KEY(`bookId`, `categoryId`)
                    )
                """.trimIndent())
            }
        }

        private val MIGRATION_27_28 = object : Migration(27, 28) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val bookCols = mutableSetOf<String>()
                db.query("PRAGMA table_info(`books`)").use { c ->
                    val nameIdx = c.getColumnIndex("name")
                    while (c.moveToNext()) {
                        if (nameIdx >= 0) bookCols.add(c.getString(nameIdx))
                    }
                }
                // Both serial columns default to 0 for rows that already exist.
                if ("noteSerialNo" !in bookCols) {
                    db.execSQL("ALTER TABLE `books` ADD COLUMN `noteSerialNo` INTEGER DEFAULT 0")
                }
                if ("printSerialNo" !in bookCols) {
                    db.execSQL("ALTER TABLE `books` ADD COLUMN `printSerialNo` INTEGER DEFAULT 0")
                }
            }
        }

        private val MIGRATION_28_29 = object : Migration(28, 29) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val bookCols = mutableSetOf<String>()
                db.query("PRAGMA table_info(`books`)").use { c ->
                    val nameIdx = c.getColumnIndex("name")
                    while (c.moveToNext()) {
                        if (nameIdx >= 0) bookCols.add(c.getString(nameIdx))
                    }
                }
                // These three columns are added with no default, so every existing book holds NULL
                // in ownerId, ownerShare and libraryShare until it is written again.
                if ("ownerId" !in bookCols) {
                    db.execSQL("ALTER TABLE `books` ADD COLUMN `ownerId` INTEGER")
                }
                if ("ownerShare" !in bookCols) {
                    db.execSQL("ALTER TABLE `books` ADD COLUMN `ownerShare` REAL")
                }
                if ("libraryShare" !in bookCols) {
                    db.execSQL("ALTER TABLE `books` ADD COLUMN `libraryShare` REAL")
                }
            }
        }

        private val MIGRATION_29_30 = object : Migration(29, 30) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val bookCols = mutableSetOf<String>()
                db.query("PRAGMA table_info(`books`)").use { c ->
                    val nameIdx = c.getColumnIndex("name")
                    while (c.moveToNext()) {
                        if (nameIdx >= 0) bookCols.add(c.getString(nameIdx))
                    }
                }
                // Existing books get 0 here through the column default.
                if ("ownerFree" !in bookCols) {
                    db.execSQL("ALTER TABLE `books` ADD COLUMN `ownerFree` INTEGER DEFAULT 0")
                }
            }
        }

        /**
         * Returns the current instance or null and never builds one, so callers can check for an
         * open database without creating it.
         */
        fun peekDatabase(): AppDatabase? = INSTANCE

        /**
         * Double-checked locking: the first read skips the lock once an instance exists, and the
         * second read inside the lock stops two threads that both saw null from building two
         * databases.
         */
        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: run {
                    // This runs before Room opens or migrates the file, and only on the build
                    // path, so it runs once for each instance built.
                    CatalogSchemaPatch.prepare(context.applicationContext)
                    // applicationContext keeps the singleton from holding on to an activity or
                    // other short-lived context passed in by the caller.
                    Room.databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java,
                        "fununia_library.db"
                    )
                        .addMigrations(
                            MIGRATION_11_12, MIGRATION_12_13,
                            MIGRATION_15_16, MIGRATION_16_17, MIGRATION_17_18,
                            MIGRATION_18_19, MIGRATION_19_20, MIGRATION_20_21,
                            MIGRATION_21_22, MIGRATION_22_23, MIGRATION_23_24,
                            MIGRATION_24_25, MIGRATION_25_26, MIGRATION_26_27,
                            MIGRATION_27_28, MIGRATION_28_29, MIGRATION_29_30
                        )
                        .fallbackToDestructiveMigration()
                        .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
                        .build().also { INSTANCE = it }
                }
            }
        }

        /**
         * Holding the same lock as getDatabase means an instance cannot be built while this one is
         * closed and cleared. An exception from close is ignored, and INSTANCE is set to null
         * whether or not close succeeded.
         */
        fun destroyInstance() {
            synchronized(this) {
                try {
                    INSTANCE?.takeIf { it.isOpen }?.close()
                } catch (_: Exception) {}
                INSTANCE = null
            }
        }
    }
}
