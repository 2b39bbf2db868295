/*
 * Stores the library home widget's settings in the app_settings SharedPreferences file: on/off,
 * list mode, background colour and opacity, corner size, slot count and a hand-picked book list.
 * Each getter maps the stored raw value through an enum lookup, and an unknown or missing value
 * falls back to a default. Each setter writes synchronously with commit and only then calls
 * LibraryWidgetUpdater.requestUpdate. The manual list is kept as comma-separated ids, newest
 * first, capped at MAX_MANUAL.
 */
package com.prinetro.fununialibrary

import android.content.Context

/** উপরের উইজেটের পছন্দসমূহ (সেটিংস + কুইক-অ্যাড)। */
object LibraryWidgetPrefs {

    /**
     * This cap is applied both when reading (take) and when adding (Full).
     */
    const val MAX_MANUAL = 11

    /**
     * Equals the largest SlotCount value.
     */
    const val MAX_SLOT_COUNT = 11

    /** বাইরের স্বচ্ছতা ন্যূনতম ৪০% — এরচেয়ে হালকা করা যাবে না। */
    const val ALPHA_MIN = 40
    const val ALPHA_MAX = 100
    /**
     * The default sits at the lower bound ALPHA_MIN.
     */
    const val ALPHA_DEFAULT = 40

    enum class Mode(val key: String) {
        MostRead("most"),
        Recent("recent"),
        Mine("mine");

        companion object {
            /**
             * The key strings are what gets stored. Renaming one makes previously saved values
             * read back as MostRead.
             */
            fun fromKey(raw: String?): Mode = entries.firstOrNull { it.key == raw } ?: MostRead
        }
    }

    enum class BgColor(val key: String, val rgb: Int) {
        /**
         * ARGB values with full alpha. toInt() turns each Long literal, which is above
         * Int.MAX_VALUE, into the matching signed Int.
         */
        Green("green", 0xFF1B4332.toInt()),
        Cream("cream", 0xFFF8F4E8.toInt()),
        Black("black", 0xFF121212.toInt());

        companion object {
            fun fromKey(raw: String?): BgColor = entries.firstOrNull { it.key == raw } ?: Green
        }
    }

    /** তালিকায় কতটি আইটেম দেখাবে (হোম উইজেট)। */
    enum class SlotCount(val count: Int) {
        Three(3),
        Seven(7),
        Eleven(11);

        companion object {
            /**
             * Only 3, 7 or 11 match. Any other stored number, e.g. 5, reads back as Seven.
             */
            fun fromCount(raw: Int): SlotCount =
                entries.firstOrNull { it.count == raw } ?: Seven
        }
    }

    /** বাইরের কোণার মসৃণতা — ছোট / মাঝারি / বড়। */
    enum class Corner(val key: String, val dp: Float) {
        Small("small", 8f),
        Medium("medium", 16f),
        Large("large", 24f);

        companion object {
            fun fromKey(raw: String?): Corner = entries.firstOrNull { it.key == raw } ?: Small
        }
    }

    /**
     * Returned by addBook so the caller can tell why a book was or wasn't added.
     */
    enum class AddResult { Added, Already, Full, Disabled, Invalid }

    private const val PREFS = "app_settings"

    private const val KEY_ENABLED = "library_widget_enabled"

    private const val KEY_MODE = "library_widget_mode"

    private const val KEY_BG_COLOR = "library_widget_bg_color"

    private const val KEY_BG_ALPHA = "library_widget_bg_alpha"

    private const val KEY_CORNER = "library_widget_corner"

    private const val KEY_SLOT_COUNT = "library_widget_slot_count"

    private const val KEY_BOOKS = "library_widget_book_ids"

    /**
     * Defaults to true, so the widget counts as enabled until it is turned off.
     */
    fun isEnabled(context: Context): Boolean =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY_ENABLED, true)

    fun setEnabled(
        context: Context,
        enabled: Boolean,
    ) {
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_ENABLED, enabled)
            .commit()
        LibraryWidgetUpdater.requestUpdate(context)
    }

    fun mode(context: Context): Mode =
        Mode.fromKey(
            context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_MODE, Mode.MostRead.key),
        )

    /**
     * Passing refresh = false lets a caller save the mode without triggering a widget update.
     */
    fun setMode(context: Context, mode: Mode, refresh: Boolean = true) {
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_MODE, mode.key)
            .commit()
        if (refresh) LibraryWidgetUpdater.requestUpdate(context)
    }

    fun bgColor(context: Context): BgColor =
        BgColor.fromKey(
            context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_BG_COLOR, BgColor.Green.key),
        )

    fun setBgColor(context: Context, color: BgColor) {
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_BG_COLOR, color.key)
            .commit()
        LibraryWidgetUpdater.requestUpdate(context)
    }

    /**
     * বাইরের ফ্রেমের স্বচ্ছতা (শতাংশ)। ন্যূনতম [ALPHA_MIN]%।
     */
    fun bgAlphaPercent(context: Context): Int =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getInt(KEY_BG_ALPHA, ALPHA_DEFAULT)
            .coerceIn(ALPHA_MIN, ALPHA_MAX)

    /**
     * The value is clamped before storing as well as on read, so 150 is saved as 100 and 10 as 40.
     */
    fun setBgAlphaPercent(context: Context, percent: Int) {
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putInt(KEY_BG_ALPHA, percent.coerceIn(ALPHA_MIN, ALPHA_MAX))
            .commit()
        LibraryWidgetUpdater.requestUpdate(context)
    }

    fun corner(context: Context): Corner =
        Corner.fromKey(
            context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_CORNER, Corner.Small.key),
        )

    fun setCorner(context: Context, corner: Corner) {
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_CORNER, corner.key)
            .commit()
        LibraryWidgetUpdater.requestUpdate(context)
    }

    fun slotCount(context: Context): SlotCount =
        SlotCount.fromCount(
            context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getInt(KEY_SLOT_COUNT, SlotCount.Seven.count),
        )

    fun setSlotCount(context: Context, count: SlotCount) {
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putInt(KEY_SLOT_COUNT, count.count)
            .commit()
        LibraryWidgetUpdater.requestUpdate(context)
    }

    fun manualBookIds(context: Context): List<Int> {
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // orEmpty turns a null from getString into an empty string.
        val raw = prefs.getString(KEY_BOOKS, "").orEmpty()
        if (raw.isBlank()) return emptyList()
        // Entries that aren't integers, and zeros, are dropped; duplicates keep their first place;
        // the result is cut to MAX_MANUAL. For example, "5, x,0,5,9" gives [5, 9].
        return raw.split(',')
            .mapNotNull { it.trim().toIntOrNull()?.takeIf { id -> id != 0 } }
            .distinct()
            .take(MAX_MANUAL)
    }

    fun addBook(context: Context, bookId: Int): AddResult {
        // Zero is rejected, matching how manualBookIds throws 0 away.
        if (bookId == 0) return AddResult.Invalid
        if (!isEnabled(context)) return AddResult.Disabled
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Reading through manualBookIds means the list being extended is already cleaned and
        // capped.
        val current = manualBookIds(context).toMutableList()
        if (current.contains(bookId)) return AddResult.Already
        // With 11 ids already stored, a twelfth returns Full and nothing is written.
        if (current.size >= MAX_MANUAL) return AddResult.Full
        // Inserting at index 0 keeps the most recently added book first.
        current.add(0, bookId)
        prefs.edit().putString(KEY_BOOKS, current.joinToString(",")).commit()
        // Adding a book switches the widget to Mine mode. setMode already requests an update, so
        // the else branch asks for one only when the mode is unchanged, which avoids a second
        // request.
        if (mode(context) != Mode.Mine) {
            setMode(context, Mode.Mine)
        } else {
            LibraryWidgetUpdater.requestUpdate(context)
        }
        return AddResult.Added
    }

    fun removeBook(context: Context, bookId: Int) {
        // If the id isn't present, the cleaned list is written back unchanged, which also drops
        // any bad entries that were in the stored string.
        val next = manualBookIds(context).filterNot { it == bookId }
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_BOOKS, next.joinToString(","))
            .commit()
        LibraryWidgetUpdater.requestUpdate(context)
    }

    fun clearBooks(context: Context) {
        // An empty string reads back through manualBookIds as an empty list.
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_BOOKS, "")
            .commit()
        LibraryWidgetUpdater.requestUpdate(context)
    }
}
