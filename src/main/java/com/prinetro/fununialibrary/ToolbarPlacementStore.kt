/*
 * Saves a toolbar placement and an admin-only translate flag in one private SharedPreferences
 * file. write stores every field plus a marker, and read returns the caller's fallback until that
 * marker exists. Both directions clamp length and icon scale. The translate getter and setter
 * check isLibraryAdmin first, so non-admins always read false and their writes are dropped.
 */
package com.prinetro.fununialibrary

import android.content.Context

object ToolbarPlacementStore {
    private const val PREFS = "pdf_toolbar_float"
    private const val KEY_X = "x"
    private const val KEY_Y = "y"
    private const val KEY_H = "horizontal"
    private const val KEY_LEN = "length_frac"
    private const val KEY_ICON = "icon_scale"
    /**
     * Set to true only by write; before that, read ignores any stored fields.
     */
    private const val KEY_SET = "set"
    private const val KEY_TRANSLATE_EXPLAIN = "translate_with_explain"

    fun read(context: Context, fallback: ToolbarPlacement): ToolbarPlacement {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (!p.getBoolean(KEY_SET, false)) return fallback
        return ToolbarPlacement(
            p.getFloat(KEY_X, fallback.x),
            p.getFloat(KEY_Y, fallback.y),
            p.getBoolean(KEY_H, fallback.horizontal),
            p.getFloat(KEY_LEN, fallback.lengthFrac).coerceIn(.35f, 1f),
            p.getFloat(KEY_ICON, fallback.iconScale).coerceIn(.55f, 1.25f),
        )
    }

    /**
     * apply updates memory at once and writes to disk in the background, so a read right after
     * this sees the new values.
     */
    fun write(context: Context, placement: ToolbarPlacement) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_SET, true)
            .putFloat(KEY_X, placement.x)
            .putFloat(KEY_Y, placement.y)
            .putBoolean(KEY_H, placement.horizontal)
            .putFloat(KEY_LEN, placement.lengthFrac.coerceIn(.35f, 1f))
            .putFloat(KEY_ICON, placement.iconScale.coerceIn(.55f, 1.25f))
            .apply()
    }

    fun isLibraryAdmin(): Boolean {
        val r = LibraryAccess.roles
        // The contains check needs an exact match; any repeats it ignoring case, so a role "Admin"
        // also passes.
        return r.contains("admin") || r.any { it.equals("admin", true) }
    }

    /** Only library admins can read or change this setting. */
    fun translateWithExplain(context: Context): Boolean {
        if (!isLibraryAdmin()) return false
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY_TRANSLATE_EXPLAIN, false)
    }

    fun setTranslateWithExplain(context: Context, withExplain: Boolean) {
        if (!isLibraryAdmin()) return
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_TRANSLATE_EXPLAIN, withExplain).apply()
    }
}
