/*
 * Keeps one kind and value pair in private shared preferences, so the chosen routine view survives
 * restarts. The typed helpers normalise the value before writing it. The readers fall back to the
 * self kind and an empty value when nothing usable is stored.
 */
package com.prinetro.fununialibrary

import android.content.Context

/** Remembers which routine is being viewed (self, a received creator's routine, or a student's). */
object RoutineViewerStore {
    const val KIND_SELF = "self"
    const val KIND_RECEIVED = "received"
    const val KIND_STUDENT = "student"

    private const val PREFS = "routine_viewer_prefs"
    private const val KEY_KIND = "kind"
    private const val KEY_VALUE = "value"

    /**
     * Both keys go in one edit, so they are committed together, and apply writes them to disk
     * asynchronously.
     */
    fun save(context: Context, kind: String, value: String = "") {
        context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_KIND, kind)
            .putString(KEY_VALUE, value)
            .apply()
    }

    fun kind(context: Context): String {
        val k = context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_KIND, KIND_SELF)
            .orEmpty()
        // A stored blank kind, such as " ", is also read back as self.
        return k.ifBlank { KIND_SELF }
    }

    fun value(context: Context): String {
        return context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_VALUE, "")
            .orEmpty()
    }

    fun saveSelf(context: Context) = save(context, KIND_SELF)
    fun saveReceived(context: Context, creatorEmail: String) =
        save(context, KIND_RECEIVED, creatorEmail.trim().lowercase())
    fun saveStudent(context: Context, studentId: Long) = save(context, KIND_STUDENT, studentId.toString())
}
