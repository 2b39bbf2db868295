package com.prinetro.fununialibrary

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Single source of truth for the home screen layout, merging the user's
 * personal layout (SharedPreferences "home_order"/"home_hidden") with the
 * admin's menu visibility + serial.
 *
 * One row per item id.
 */
class HomePageSetupDb private constructor(context: Context) :
    SQLiteOpenHelper(context.applicationContext, DB_NAME, null, DB_VERSION) {

    companion object {
        private const val DB_NAME = "home_page_setup.db"
        private const val DB_VERSION = 1
        private const val TABLE = "home_page_setup"
        private const val MIGRATED_KEY = "home_page_setup_table_migrated"

        @Volatile private var instance: HomePageSetupDb? = null

        fun get(context: Context): HomePageSetupDb =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads from each building an
                // instance. The helper keeps the application context, never the caller's.
                instance ?: HomePageSetupDb(context).also { instance = it }
            }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS $TABLE (
                itemId TEXT PRIMARY KEY NOT NULL,
                titleBn TEXT NOT NULL DEFAULT '',
                adminShown INTEGER NOT NULL DEFAULT 1,
                adminSerial INTEGER NOT NULL DEFAULT 0,
                userShown INTEGER NOT NULL DEFAULT 1,
                userSerial INTEGER NOT NULL DEFAULT 0
            )
            """.trimIndent()
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // No-op.
    }

    fun allRows(): List<HomePageSetupRow> {
        readableDatabase.query(
            TABLE, null, null, null, null, null,
            "userSerial ASC, adminSerial ASC, itemId ASC"
        ).use { c ->
            val idId = c.getColumnIndexOrThrow("itemId")
            val idTitle = c.getColumnIndexOrThrow("titleBn")
            val idAShown = c.getColumnIndexOrThrow("adminShown")
            val idASer = c.getColumnIndexOrThrow("adminSerial")
            val idUShown = c.getColumnIndexOrThrow("userShown")
            val idUSer = c.getColumnIndexOrThrow("userSerial")
            val out = ArrayList<HomePageSetupRow>(c.count)
            while (c.moveToNext()) {
                out.add(
                    HomePageSetupRow(
                        itemId = c.getString(idId),
                        titleBn = c.getString(idTitle) ?: "",
                        adminShown = c.getInt(idAShown) == 1,
                        adminSerial = c.getInt(idASer),
                        userShown = c.getInt(idUShown) == 1,
                        userSerial = c.getInt(idUSer)
                    )
                )
            }
            return out
        }
    }

    fun count(): Int {
        readableDatabase.rawQuery("SELECT COUNT(*) FROM $TABLE", null).use { c ->
            return if (c.moveToFirst()) c.getInt(0) else 0
        }
    }

    /**
     * Merge new admin settings into the table. Existing rows keep their user
     * view and only get the admin half updated; rows missing from the
     * snapshot are kept with adminShown=0.
     */
    fun applyAdmin(remote: List<AdminHomePageItem>) {
        val existing = allRows().associateBy { it.itemId }
        // New items are appended after the highest existing user serial. On an empty table the
        // first new item gets serial 1.
        val maxUserSerial = existing.values.maxOfOrNull { it.userSerial } ?: 0
        var nextUserSerial = maxUserSerial + 1
        val remoteIds = remote.map { it.id }.toHashSet()
        val db = writableDatabase
        db.beginTransaction()
        try {
            remote.forEachIndexed { idx, r ->
                val newAdminSerial = if (r.serialNo > 0) r.serialNo else idx + 1
                // Any non-zero value counts as shown, so the column only ever holds 0 or 1.
                val newAdminShown = if (r.shown != 0) 1 else 0
                val current = existing[r.id]
                if (current != null) {
                    // Preserve the user's view; only update admin half.
                    val cv = ContentValues().apply {
                        put("titleBn", r.title)
                        put("adminShown", newAdminShown)
                        put("adminSerial", newAdminSerial)
                    }
                    db.update(TABLE, cv, "itemId=?", arrayOf(r.id))
                } else {
                    // Brand-new item — default user view to "shown" and
                    // append user serial at end.
                    val cv = ContentValues().apply {
                        put("itemId", r.id)
                        put("titleBn", r.title)
                        put("adminShown", newAdminShown)
                        put("adminSerial", newAdminSerial)
                        put("userShown", 1)
                        put("userSerial", nextUserSerial)
                    }
                    // Only the insert path advances the counter, so new items get consecutive
                    // serials such as 6, 7, 8 after a maximum of 5.
                    nextUserSerial++
                    db.insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_IGNORE)
                }
            }
            // Items the admin removed entirely: flip adminShown off but keep row.
            existing.keys.filter { it !in remoteIds }.forEach { id ->
                val cv = ContentValues().apply { put("adminShown", 0) }
                db.update(TABLE, cv, "itemId=?", arrayOf(id))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Persist the user's chosen order + visibility for every supplied item.
     * Items not included in `items` are left untouched.
     */
    fun saveUser(items: List<HomePoint>) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            items.forEachIndexed { idx, it ->
                val cv = ContentValues().apply {
                    put("userShown", if (it.shown) 1 else 0)
                    put("userSerial", idx + 1)
                    put("titleBn", it.title)
                }
                val n = db.update(TABLE, cv, "itemId=?", arrayOf(it.id))
                // Zero updated rows means the id is unknown. It is inserted as admin-visible, with
                // its admin serial set to its position in this list.
                if (n == 0) {
                    // Row didn't exist yet: insert it with the user values.
                    cv.put("itemId", it.id)
                    cv.put("adminShown", 1)
                    cv.put("adminSerial", idx + 1)
                    db.insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE)
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Revert the user view to whatever the admin most recently configured.
     * Admin-hidden rows stay hidden; visible rows snap back to admin order.
     */
    fun resetToAdminDefaults() {
        val rows = allRows()
        if (rows.isEmpty()) return
        val db = writableDatabase
        db.beginTransaction()
        try {
            rows.sortedBy { it.adminSerial }.forEach { row ->
                val cv = ContentValues().apply {
                    put("userShown", if (row.adminShown) 1 else 0)
                    // Admin serials can repeat, so rows may share a user serial. allRows() then
                    // breaks the tie by adminSerial and then by itemId.
                    put("userSerial", row.adminSerial)
                }
                db.update(TABLE, cv, "itemId=?", arrayOf(row.itemId))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * One-shot migration from SharedPreferences so existing users keep their
     * current layout when the table is first seeded. Idempotent.
     */
    fun migrateUserFromPrefs(context: Context) {
        val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        if (prefs.getBoolean(MIGRATED_KEY, false)) return
        // The flag is deliberately left unset here, so the migration runs again once the table has
        // rows.
        if (count() == 0) return // table not seeded yet.

        val hasOrderPref = prefs.contains("home_hidden") ||
            (prefs.getString("home_order", null)?.isNotBlank() == true) ||
            prefs.contains("nisab_darse") || prefs.contains("nisab_madani")
        // With no legacy layout stored, the table's own order stands and the migration is marked
        // done.
        if (!hasOrderPref) {
            prefs.edit().putBoolean(MIGRATED_KEY, true).apply()
            return
        }

        // "home_hidden" wins over the older per-item flags. Those flags default to true, so only
        // an explicit false hides an item.
        val hidden: Set<String> = if (prefs.contains("home_hidden")) {
            prefs.getStringSet("home_hidden", emptySet()) ?: emptySet()
        } else {
            buildSet {
                if (!prefs.getBoolean("nisab_darse", true)) add("darse")
                if (!prefs.getBoolean("nisab_madani", true)) add("madani")
            }
        }
        val orderCsv = prefs.getString("home_order", null)
        // Blank entries and repeated ids are dropped. A value like "a, ,b,a" yields [a, b].
        val order: List<String> = orderCsv?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.distinct()
            ?: emptyList()

        val existing = allRows().associateBy { it.itemId }
        // Stable order: named items first (in saved order), then any leftover
        // rows appended by user serial (or admin serial when unset).
        val serialOrder = LinkedHashSet<String>()
        // Saved ids that have no row are skipped.
        order.forEach { if (it in existing) serialOrder.add(it) }
        // Rows already placed from the saved order are ignored by the set. The rest follow in user
        // serial order, using admin serial when the user serial is 0.
        existing.keys.sortedBy { existing.getValue(it).let { r -> if (r.userSerial > 0) r.userSerial else r.adminSerial } }.forEach { serialOrder.add(it) }

        val db = writableDatabase
        db.beginTransaction()
        try {
            serialOrder.forEachIndexed { idx, id ->
                val cv = ContentValues().apply {
                    put("userShown", if (id in hidden) 0 else 1)
                    // Serials are rewritten densely from 1, in the merged order.
                    put("userSerial", idx + 1)
                }
                db.update(TABLE, cv, "itemId=?", arrayOf(id))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }

        // The flag is written only after the transaction has ended. An exception above leaves it
        // unset, so the migration is attempted again.
        prefs.edit().putBoolean(MIGRATED_KEY, true).apply()
    }

    /**
     * Rewrite the legacy SharedPreferences entries from the current DB so any
     * code still reading them sees the same view as the table.
     */
    fun mirrorToPrefs(context: Context) {
        val rows = allRows()
        // Admin-hidden rows are left out entirely, so both the order string and the hidden set
        // cover admin-visible items only.
        val visible = rows.filter { it.adminShown }.sortedBy { it.userSerial }
        val order = visible.map { it.itemId }
        val hidden = visible.filter { !it.userShown }.map { it.itemId }.toSet()
        // An item that is absent or admin-hidden is reported as shown.
        val darseShown = visible.find { it.itemId == "darse" }?.userShown ?: true
        val madaniShown = visible.find { it.itemId == "madani" }?.userShown ?: true
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            .edit()
            .putString("home_order", order.joinToString(","))
            .putStringSet("home_hidden", hidden)
            .putBoolean("nisab_darse", darseShown)
            .putBoolean("nisab_madani", madaniShown)
            .apply()
    }
}
