/*
 * Exposes a private SharedPreferences file of reading-alarm settings as typed properties, each
 * read or written directly on access. The three flags and the snooze length have fixed defaults.
 * The priority order and progress window are lowercased and checked against the companion
 * constants, with a fallback to defaults. Companion helpers turn role and window codes into
 * labels, taken from resources or fixed Bengali text, and treat unknown codes as self or anytime.
 */
package com.prinetro.fununialibrary

import android.content.Context

class ReadingAlarmPrefs(context: Context) {
    /**
     * Uses the application context so this object does not keep a shorter-lived context alive.
     */
    private val prefs = context.applicationContext
        .getSharedPreferences("reading_alarm_prefs", Context.MODE_PRIVATE)

    /**
     * Sound, vibration and notification all default to enabled when nothing is stored.
     */
    var soundEnabled: Boolean
        get() = prefs.getBoolean("sound", true)
        set(value) = prefs.edit().putBoolean("sound", value).apply()

    var vibrationEnabled: Boolean
        get() = prefs.getBoolean("vibration", true)
        set(value) = prefs.edit().putBoolean("vibration", value).apply()

    var notificationEnabled: Boolean
        get() = prefs.getBoolean("notification", true)
        set(value) = prefs.edit().putBoolean("notification", value).apply()

    /**
     * Defaults to 10 minutes when unset.
     */
    var snoozeMinutes: Int
        get() = prefs.getInt("snooze", 10)
        set(value) = prefs.edit().putInt("snooze", value).apply()

    /** Routine source roles in priority order; falls back to the default when the stored list is incomplete. */
    var progressPriorityOrder: List<String>
        get() {
            // Example: a stored value of "guardian, Teacher ,self" parses to guardian, teacher,
            // self and is kept.
            val raw = prefs.getString(KEY_PRIORITY, DEFAULT_PRIORITY).orEmpty()
            val parsed = raw.split(',')
                .map { it.trim().lowercase() }
                .filter { it in VALID_ROLES }
            // A list missing any role, such as "teacher,self", falls back to self, teacher,
            // guardian.
            return if (parsed.size == VALID_ROLES.size) parsed else DEFAULT_PRIORITY.split(',')
        }
        set(value) {
            // Drops unknown and repeated roles before appending the missing ones.
            val cleaned = value.map { it.trim().lowercase() }
                .filter { it in VALID_ROLES }
                .distinct()
            // Example: teacher, bogus, teacher cleans to teacher and is stored as
            // "teacher,self,guardian".
            val ordered = cleaned + VALID_ROLES.filter { it !in cleaned }
            prefs.edit().putString(KEY_PRIORITY, ordered.joinToString(",")).apply()
        }

    /** anytime | before | after */
    var progressWindow: String
        get() {
            // An unknown stored value reads back as anytime.
            val v = prefs.getString(KEY_WINDOW, WINDOW_ANYTIME).orEmpty().trim().lowercase()
            return if (v in VALID_WINDOWS) v else WINDOW_ANYTIME
        }
        set(value) {
            val v = value.trim().lowercase()
            // Invalid input is stored as anytime, so the getter always returns a valid window.
            prefs.edit().putString(KEY_WINDOW, if (v in VALID_WINDOWS) v else WINDOW_ANYTIME).apply()
        }

    companion object {
        private const val KEY_PRIORITY = "progress_priority"
        private const val KEY_WINDOW = "progress_window"
        private const val DEFAULT_PRIORITY = "self,teacher,guardian"

        const val ROLE_SELF = "self"
        const val ROLE_TEACHER = "teacher"
        const val ROLE_GUARDIAN = "guardian"
        const val WINDOW_ANYTIME = "anytime"
        const val WINDOW_BEFORE = "before"
        const val WINDOW_AFTER = "after"

        /**
         * This order is both the default and the order in which the setter appends missing roles.
         */
        private val VALID_ROLES = listOf(ROLE_SELF, ROLE_TEACHER, ROLE_GUARDIAN)
        private val VALID_WINDOWS = setOf(WINDOW_BEFORE, WINDOW_AFTER, WINDOW_ANYTIME)

        /**
         * Any value other than teacher or guardian gets the self label.
         */
        fun roleLabel(context: Context, role: String): String = when (role) {
            ROLE_TEACHER -> context.getString(R.string.routine_priority_teacher)
            ROLE_GUARDIAN -> context.getString(R.string.routine_priority_guardian)
            else -> context.getString(R.string.routine_priority_self)
        }

        fun windowLabel(context: Context, window: String): String = when (window) {
            WINDOW_BEFORE -> context.getString(R.string.routine_window_before)
            WINDOW_AFTER -> context.getString(R.string.routine_window_after)
            else -> context.getString(R.string.routine_window_anytime)
        }

        /**
         * Gives the same mapping as roleLabel but with fixed Bengali text that needs no Context.
         */
        fun roleLabelBn(role: String): String = when (role) {
            ROLE_TEACHER -> "শিক্ষক থেকে প্রাপ্ত রুটিন"
            ROLE_GUARDIAN -> "অভিভাবক থেকে প্রাপ্ত রুটিন"
            else -> "নিজ রুটিন"
        }

        /**
         * Unknown windows get the anytime text, matching windowLabel.
         */
        fun windowLabelBn(window: String): String = when (window) {
            WINDOW_BEFORE -> "আগে পড়া"
            WINDOW_AFTER -> "পরে পড়া"
            else -> "২৪ ঘণ্টায় যেকোনো সময়"
        }
    }
}
