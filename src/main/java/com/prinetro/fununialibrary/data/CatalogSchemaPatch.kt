package com.prinetro.fununialibrary.data

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log

/**
 * Applies catalog DB schema changes via ALTER before Room opens the database.
 */
object CatalogSchemaPatch {
    private const val IDENTITY_HASH = "4520ae6750f921cd42b856b1ed470010"
    private const val TAG = "CatalogSchemaPatch"
    /**
     * Becomes the user version only in the else branch below, when no usable Room stamp exists.
     */
    const val ROOM_VERSION = 30

    fun prepare(context: Context) {
        val dbPath = context.getDatabasePath("fununia_library.db")
        // A missing or near-empty file, under 1024 bytes, is left untouched.
        if (!dbPath.exists() || dbPath.length() < 1024L) return
        try {
            val db = SQLiteDatabase.openDatabase(
                dbPath.absolutePath,
                null,
                SQLiteDatabase.OPEN_READWRITE,
            )
            // use closes the handle even when a step throws.
            db.use { database ->
                ensureColumn(database, "books", "previewUrl", "TEXT DEFAULT ''")
                ensureColumn(database, "books", "ownerId", "INTEGER")
                ensureColumn(database, "books", "ownerShare", "REAL")
                ensureColumn(database, "books", "libraryShare", "REAL")
                ensureColumn(database, "books", "ownerFree", "INTEGER DEFAULT 0")
                ensureColumn(database, "books", "pdfAccess", "TEXT DEFAULT ''")
                ensureColumn(database, "books", "downloadCount", "INTEGER DEFAULT 0")
                ensureColumn(database, "books", "book_image_link", "TEXT")
                ensureColumn(database, "books", "writerId", "INTEGER")
                ensureColumn(database, "books", "publisherName_bn", "TEXT DEFAULT ''")
                ensureColumn(database, "books", "publisherName_ar", "TEXT DEFAULT ''")
                ensureColumn(database, "books", "publisherName_en", "TEXT DEFAULT ''")
                ensureColumn(database, "books", "isMultiPrint", "INTEGER DEFAULT 0")
                ensureColumn(database, "books", "printKey", "INTEGER DEFAULT 0")
                ensureColumn(database, "books", "noteSerialNo", "INTEGER DEFAULT 0")
                ensureColumn(database, "books", "printSerialNo", "INTEGER DEFAULT 0")
                ensureAppBookCategoryTables(database)
                ensureNotesTable(database)
                ensureWriterExtras(database)
                // This step has no table check: without books it throws, the catch logs it, and
                // the master-table stamp is skipped.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_books_bookTitle_bn_bookTitle_en_bookTitle_ar` ON `books` (`bookTitle_bn`, `bookTitle_en`, `bookTitle_ar`)")
                // Record the identity hash Room expects so it accepts the patched database.
                if (tableExists(database, "room_master_table") && database.version != 0) {
                    // Only the hash is replaced; the file's version stays as it was.
                    database.execSQL(
                        "INSERT OR REPLACE INTO room_master_table (id, identity_hash) VALUES(42, '$IDENTITY_HASH')",
                    )
                } else {
                    // Reached when the master table was missing or the version was 0.
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY, identity_hash TEXT)",
                    )
                    // id=42 is Room's single master-table row
                    database.execSQL(
                        "INSERT OR REPLACE INTO room_master_table (id, identity_hash) VALUES(42, '$IDENTITY_HASH')",
                    )
                    database.version = ROOM_VERSION
                }
            }
        } catch (e: Exception) {
            // No transaction wraps the steps, so statements that ran before a failure stay
            // applied.
            Log.e(TAG, "prepare failed: ${e.message}")
        }
    }

    /**
     * The map's composite key keeps each bookId/categoryId pair unique.
     */
    private fun ensureAppBookCategoryTables(db: SQLiteDatabase) {
        db.execSQL(
            """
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
            """.trimIndent(),
        )
        // Needed for a table created before bookCount existed, since CREATE IF NOT EXISTS leaves
        // such a table unchanged.
        ensureColumn(db, "app_book_categories", "bookCount", "INTEGER DEFAULT 0")
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `app_book_category_map` (
                `bookId` INTEGER NOT NULL,
                `categoryId` INTEGER NOT NULL,
                PRIMARY KEY(`bookId`, `categoryId`)
            )
            """.trimIndent(),
        )
    }

    private fun ensureNotesTable(db: SQLiteDatabase) {
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS `notes` (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                `parentBookId` INTEGER NOT NULL,
                `content` TEXT NOT NULL,
                `timestamp` INTEGER NOT NULL
            )""".trimIndent(),
        )
    }

    private fun ensureWriterExtras(db: SQLiteDatabase) {
        if (!tableExists(db, "writers")) return
        ensureColumn(db, "writers", "shakha", "TEXT")
        ensureColumn(db, "writers", "mazhab", "TEXT")
        ensureColumn(db, "writers", "dhara", "TEXT")
        ensureColumn(db, "writers", "status", "TEXT DEFAULT 'Published'")
        // A status that is NULL or whitespace only, e.g. '  ', becomes 'Published'; other values
        // are kept.
        db.execSQL(
            "UPDATE `writers` SET `status` = 'Published' WHERE `status` IS NULL OR TRIM(`status`) = ''",
        )
    }

    /**
     * A missing table or an existing column makes this do nothing, so reruns add nothing.
     */
    private fun ensureColumn(db: SQLiteDatabase, table: String, column: String, typeSql: String) {
        if (!tableExists(db, table)) return
        if (columnExists(db, table, column)) return
        // typeSql is appended raw and must be valid SQLite column syntax.
        db.execSQL("ALTER TABLE `$table` ADD COLUMN `$column` $typeSql")
        Log.i(TAG, "added $table.$column")
    }

    /**
     * True when sqlite_master holds at least one table row with this name, which is passed as a
     * bound argument.
     */
    private fun tableExists(db: SQLiteDatabase, table: String): Boolean {
        db.rawQuery(
            "SELECT 1 FROM sqlite_master WHERE type='table' AND name=? LIMIT 1",
            arrayOf(table),
        ).use { c: Cursor -> return c.moveToFirst() }
    }

    private fun columnExists(db: SQLiteDatabase, table: String, column: String): Boolean {
        db.rawQuery("PRAGMA table_info(`$table`)", null).use { c ->
            val nameIdx = c.getColumnIndex("name")
            if (nameIdx < 0) return false
            while (c.moveToNext()) {
                if (c.getString(nameIdx) == column) return true
            }
        }
        return false
    }
}
