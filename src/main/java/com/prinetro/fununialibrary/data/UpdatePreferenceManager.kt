/*
 * Keeps the downloaded catalog's metadata and the app-upgrade flags in a private SharedPreferences
 * file. saveDatabaseInfo records a finished database download and resets the force and
 * pending-install flags. markAppInstallIfChanged compares the phone's version code with the stored
 * one and the pending-install flag. On an upgrade it sets the just-upgraded and post-upgrade-DB
 * flags, which stay set until clearPostUpgradeDb runs. Most flag writes use commit, which writes
 * to disk before returning.
 */
package com.prinetro.fununialibrary.data

import android.content.Context
import android.content.SharedPreferences

/**
 * 🔄 Update Preference Manager
 * ডাউনলোড করা DB-র তথ্য ও অ্যাপ আপডেটের ফ্ল্যাগ SharedPreferences-এ রাখে।
 */
class UpdatePreferenceManager(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("db_update_prefs", Context.MODE_PRIVATE)

    // ── Database info ────────────────────────────────────────────────────────
    fun getVersion () : Int    = prefs.getInt   ("current_version", 0)
    fun getBookCount(): Int    = prefs.getInt   ("book_count",      0)
    fun getDbSize   (): Double = (prefs.getString("db_size", "0.0") ?: "0.0").toDouble()

    /**
     * After any save, catalogSchema reads CATALOG_SCHEMA, and both the force and pending-install
     * flags read false.
     */
    fun saveDatabaseInfo(version: Int, bookCount: Int, dbSize: Double) {
        prefs.edit()
            .putInt        ("current_version", version)
            .putInt        ("book_count",      bookCount)
            .putString     ("db_size",         dbSize.toString())
            .putBoolean    (KEY_FORCE_DATA_UPDATE, false)
            .putBoolean    (KEY_PENDING_APP_INSTALL, false)
            .putInt        (KEY_CATALOG_SCHEMA, CATALOG_SCHEMA)
            .apply()
    }

    // ── Catalog schema ───────────────────────────────────────────────────────
    val catalogSchema: Int
        get() = prefs.getInt(KEY_CATALOG_SCHEMA, 0)

    fun setCatalogSchema(schema: Int) {
        prefs.edit().putInt(KEY_CATALOG_SCHEMA, schema).commit()
    }

    // ── APK update check ─────────────────────────────────────────────────────
    /**
     * গত বার জানা অ্যাপ ভার্সন কোড। 0 = অজানা।
     */
    var knownAppVersionCode: Int
        get() = prefs.getInt(KEY_APP_VERSION_CODE, 0)
        set(value) = prefs.edit().putInt(KEY_APP_VERSION_CODE, value).apply()

    /**
     * The setter commits synchronously, unlike knownAppVersionCode, which uses apply.
     */
    var isForceDataUpdate: Boolean
        get() = prefs.getBoolean(KEY_FORCE_DATA_UPDATE, false)
        set(value) {
            prefs.edit().putBoolean(KEY_FORCE_DATA_UPDATE, value).commit()
        }

    /** pending APK ইনস্টল ট্র্যাক */
    fun markPendingAppInstall() {
        prefs.edit()
            .putBoolean(KEY_PENDING_APP_INSTALL, true)
            .commit()
    }

    fun clearPendingAppInstall() {
        prefs.edit().putBoolean(KEY_PENDING_APP_INSTALL, false).commit()
    }

    fun hadPendingAppInstall(): Boolean =
        prefs.getBoolean(KEY_PENDING_APP_INSTALL, false)

    /** APK আপডেট হলে true */
    fun justUpgradedApp(): Boolean =
        prefs.getBoolean(KEY_JUST_UPGRADED_APP, false)

    fun clearJustUpgradedApp() {
        prefs.edit().putBoolean(KEY_JUST_UPGRADED_APP, false).commit()
    }

    /** APK আপডেটের পর DB রিফ্রেশ বাকি থাকলে true */
    fun needsPostUpgradeDb(): Boolean =
        prefs.getBoolean(KEY_PENDING_POST_UPGRADE_DB, false)

    /**
     * This also clears the just-upgraded and force flags, so a single call ends the whole upgrade
     * cycle.
     */
    fun clearPostUpgradeDb() {
        prefs.edit()
            .putBoolean(KEY_PENDING_POST_UPGRADE_DB, false)
            .putBoolean(KEY_JUST_UPGRADED_APP, false)
            .putBoolean(KEY_FORCE_DATA_UPDATE, false)
            .commit()
    }

    /**
     * pending ইনস্টল বা ভার্সন কোড বদলালে APK আপডেট হয়েছে বলে চিহ্নিত করে
     * এবং DB রিফ্রেশ বাকি রাখে।
     */
    fun markAppInstallIfChanged(phoneVersionCode: Int) {
        val known = knownAppVersionCode
        // A stored code of 0 means unknown, so a first run counts as an upgrade only if the
        // pending flag is set. For example, known 12 with phone 13 gives true, and known 0 with
        // phone 13 gives false.
        val upgraded = hadPendingAppInstall() ||
            (known > 0 && phoneVersionCode != known)

        // The pending-install flag is always cleared, and the force flag is rewritten with its
        // current value.
        val edit = prefs.edit()
            .putBoolean(KEY_PENDING_APP_INSTALL, false)
            .putBoolean(KEY_JUST_UPGRADED_APP, upgraded)
            .putInt(KEY_APP_VERSION_CODE, phoneVersionCode)
            .putBoolean(KEY_FORCE_DATA_UPDATE, isForceDataUpdate)
        // This only ever sets the flag, so an earlier unfinished refresh stays pending.
        if (upgraded) {
            edit.putBoolean(KEY_PENDING_POST_UPGRADE_DB, true)
        }
        edit.commit()
    }

    private companion object {
        const val KEY_APP_VERSION_CODE    = "known_app_version_code"
        const val KEY_FORCE_DATA_UPDATE   = "force_data_update"
        const val KEY_PENDING_APP_INSTALL = "pending_app_install"
        const val KEY_CATALOG_SCHEMA      = "catalog_schema"
        const val KEY_JUST_UPGRADED_APP   = "just_upgraded_app"
        const val KEY_PENDING_POST_UPGRADE_DB = "pending_post_upgrade_db"
        /**
         * This is the value that saveDatabaseInfo stamps into KEY_CATALOG_SCHEMA.
         */
        const val CATALOG_SCHEMA          = 4
    }
}
