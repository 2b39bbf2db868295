/*
 * Decides whether the on-disk catalog database is usable by opening it read-only and probing for a
 * books row, the app_trees table and two of its columns. Any failure counts as unhealthy, which
 * makes needsForcedRefresh true. It also checks remote schema numbers against REQUIRED_SCHEMA, and
 * markSchemaCurrent stores that number in the update preferences.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.prinetro.fununialibrary.data.UpdatePreferenceManager
import kotlin.io.use

/**
 * Checks that the SQLite catalog on disk has the tables and columns this build expects.
 */
object CatalogCompatibility {

    /** Catalog schema version this build expects. */
    const val REQUIRED_SCHEMA = 4

    fun needsForcedRefresh(context: Context): Boolean = !isHealthy(context)

    fun markSchemaCurrent(prefs: UpdatePreferenceManager) {
        prefs.setCatalogSchema(REQUIRED_SCHEMA)
    }

    /**
     * Whether [remoteSchema] may be downloaded: unknown (<= 0) or not newer than [REQUIRED_SCHEMA].
     */
    fun acceptsServerSchema(remoteSchema: Int): Boolean {
        if (remoteSchema <= 0) return true
        // Example: with REQUIRED_SCHEMA 4, a remote 3 or 4 is accepted and 5 is rejected.
        return remoteSchema <= REQUIRED_SCHEMA
    }

    fun isHealthy(context: Context): Boolean {
        val dbFile = context.getDatabasePath("fununia_library.db")
        // A missing file or one under 1024 bytes fails without being opened.
        if (!dbFile.exists() || dbFile.length() < 1024L) return false
        val db = try {
            SQLiteDatabase.openDatabase(dbFile.absolutePath, null, SQLiteDatabase.OPEN_READONLY)
        } catch (_: Exception) {
            return false
        }
        return try {
            db.use { database ->
                val hasBooks = database.rawQuery("SELECT bookId FROM books LIMIT 1", null).use { cursor ->
                    cursor.moveToFirst()
                }
                // An empty books table fails even when the schema is complete.
                if (!hasBooks) return@use false
                if (!tableExists(database, "app_trees")) return@use false
                if (!columnExists(database, "app_trees", "showPhone")) return@use false
                if (!columnExists(database, "app_trees", "initialPoints")) return@use false
                true
            }
        } catch (_: Exception) {
            // SQLite errors while probing, such as a missing books table, give false instead of
            // propagating.
            false
        }
    }

    private fun tableExists(db: SQLiteDatabase, table: String): Boolean {
        db.rawQuery(
            "SELECT 1 FROM sqlite_master WHERE type='table' AND name=? LIMIT 1",
            arrayOf(table),
        ).use { return it.moveToFirst() }
    }

    private fun columnExists(db: SQLiteDatabase, table: String, column: String): Boolean {
        db.rawQuery("PRAGMA table_info(`$table`)", null).use { cursor ->
            val idx = cursor.getColumnIndex("name")
            if (idx < 0) return false
            while (cursor.moveToNext()) {
                if (cursor.getString(idx) == column) return true
            }
        }
        return false
    }
}
