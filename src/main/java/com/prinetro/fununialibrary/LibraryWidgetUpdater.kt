/*
 * Renders the library home-screen widget. It reads the widget preferences and picks up to eleven
 * books for the chosen mode, drawing on reading history, popular candidates or a manual list. It
 * loads and letterboxes each book's cover, then fills a fixed three-row, four-column RemoteViews
 * grid and pushes it to every placed instance. requestUpdate and updateAll are the entry points:
 * the book list and total count are resolved once on the IO dispatcher, then coverLimitsPx and
 * buildViews run per widget id so each instance gets caps for its own size. buildViews applies
 * background chrome, localized labels and click PendingIntents before bindBookGrid lays out the
 * cells, always keeping the cell after the last book as a "more" tile.
 */
package com.prinetro.fununialibrary

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TypefaceSpan
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import com.prinetro.fununialibrary.data.AppDatabase
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.data.LibraryDao

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Builds and pushes the library home-screen widget (4 columns, up to 12 cells).
 * Book grid clicks open [MainActivity] with the book id as an extra.
 */
object LibraryWidgetUpdater {
    private const val TAG = "LibraryWidget"

    /**
     * Cells per row; rows are found by ceiling division by this value in both coverLimitsPx and
     * bindBookGrid.
     */
    private const val COLS = 4
    /**
     * Matches the twelve entries of every id array below; because one cell always goes to the
     * "more" tile, at most CELL_COUNT - 1 = 11 books are shown.
     */
    private const val CELL_COUNT = 12

    /**
     * Parallel arrays indexed by cell position 0..11: index i in each array names part of the same
     * cell, so their order must agree and their length must equal CELL_COUNT.
     */
    private val cellIds = intArrayOf(
        R.id.widget_cell_0, R.id.widget_cell_1, R.id.widget_cell_2, R.id.widget_cell_3,
        R.id.widget_cell_4, R.id.widget_cell_5, R.id.widget_cell_6, R.id.widget_cell_7,
        R.id.widget_cell_8, R.id.widget_cell_9, R.id.widget_cell_10, R.id.widget_cell_11,
    )
    private val coverIds = intArrayOf(
        R.id.widget_cover_0, R.id.widget_cover_1, R.id.widget_cover_2, R.id.widget_cover_3,
        R.id.widget_cover_4, R.id.widget_cover_5, R.id.widget_cover_6, R.id.widget_cover_7,
        R.id.widget_cover_8, R.id.widget_cover_9, R.id.widget_cover_10, R.id.widget_cover_11,
    )
    private val titleIds = intArrayOf(
        R.id.widget_title_0, R.id.widget_title_1, R.id.widget_title_2, R.id.widget_title_3,
        R.id.widget_title_4, R.id.widget_title_5, R.id.widget_title_6, R.id.widget_title_7,
        R.id.widget_title_8, R.id.widget_title_9, R.id.widget_title_10, R.id.widget_title_11,
    )
    private val slotIds = intArrayOf(
        R.id.widget_slot_0, R.id.widget_slot_1, R.id.widget_slot_2, R.id.widget_slot_3,
        R.id.widget_slot_4, R.id.widget_slot_5, R.id.widget_slot_6, R.id.widget_slot_7,
        R.id.widget_slot_8, R.id.widget_slot_9, R.id.widget_slot_10, R.id.widget_slot_11,
    )
    private val moreIds = intArrayOf(
        R.id.widget_more_0, R.id.widget_more_1, R.id.widget_more_2, R.id.widget_more_3,
        R.id.widget_more_4, R.id.widget_more_5, R.id.widget_more_6, R.id.widget_more_7,
        R.id.widget_more_8, R.id.widget_more_9, R.id.widget_more_10, R.id.widget_more_11,
    )
    private val moreLabelIds = intArrayOf(
        R.id.widget_more_label_0, R.id.widget_more_label_1, R.id.widget_more_label_2, R.id.widget_more_label_3,
        R.id.widget_more_label_4, R.id.widget_more_label_5, R.id.widget_more_label_6, R.id.widget_more_label_7,
        R.id.widget_more_label_8, R.id.widget_more_label_9, R.id.widget_more_label_10, R.id.widget_more_label_11,
    )
    /**
     * Row r holds cells r*4 through r*4+3; rows beyond the number needed are hidden by
     * bindBookGrid.
     */
    private val rowIds = intArrayOf(R.id.widget_row_0, R.id.widget_row_1, R.id.widget_row_2)

    /**
     * Pixel caps for one cover ImageView, computed separately for each widget instance from the
     * size its host reports.
     */
    private data class CoverLimits(val maxWidthPx: Int, val maxHeightPx: Int)

    /**
     * One resolved grid entry; the cover is already decoded and redrawn at 180x240 pixels before
     * any views are bound.
     */
    private data class WidgetBook(
        val bookId: Int,
        val title: String,
        val cover: Bitmap,
    )

    /**
     * Finds every placed instance of LibraryWidgetProvider and refreshes them all; when none are
     * placed it returns before any database or preference work.
     */
    fun requestUpdate(context: Context) {
        val mgr = AppWidgetManager.getInstance(context)
        val ids = mgr.getAppWidgetIds(
            ComponentName(context, LibraryWidgetProvider::class.java),
        )
        if (ids.isEmpty()) return
        updateAll(context, mgr, ids)
    }

    /**
     * runBlocking holds the calling thread until the IO work finishes. The book list and total are
     * resolved once and shared by all ids. When the widget is disabled, no database is touched and
     * every instance gets the disabled hint with a zero total.
     */
    fun updateAll(context: Context, manager: AppWidgetManager, appWidgetIds: IntArray) {
        if (appWidgetIds.isEmpty()) return
        val app = context.applicationContext
        try {
            val enabled = LibraryWidgetPrefs.isEnabled(app)
            val mode = LibraryWidgetPrefs.mode(app)
            val slots = LibraryWidgetPrefs.slotCount(app)
            val books = if (enabled) {
                // resolveBooks clamps the slot count to 1..11, so this list never holds more than
                // eleven books.
                runBlocking { resolveBooks(app, mode, slots.count) }
            } else {
                emptyList()
            }
            val totalBooks = if (enabled) {
                runBlocking { totalBookCount(app) }
            } else {
                0
            }

            for (appWidgetId in appWidgetIds) {
                // Caps follow the number of books actually shown, not the configured slot count;
                // for example, 3 books with 8 slots size the covers for 3.
                val limits = coverLimitsPx(app, manager, appWidgetId, books.size.coerceAtMost(slots.count))
                val views = buildViews(app, books, enabled, mode, totalBooks, slots, limits)
                manager.updateAppWidget(appWidgetId, views)
            }
            Log.i(
                TAG,
                "updated widgets=${appWidgetIds.size} books=${books.size} slots=${slots.count} mode=$mode total=$totalBooks",
            )
        } catch (t: Throwable) {
            // Any failure, in the lookups or partway through the loop, ends the update here with
            // only a log entry; ids not yet reached keep whatever they showed before.
            Log.e(TAG, "updateAll failed", t)
        }
    }

    /**
     * Splits the widget's minimum size into cells and turns one cell into cover caps. Example at
     * density 2 with the 280x180 dp defaults and 3 books: 4 cells, 1 row, 4 columns; grid height
     * max(84, 72) = 84 dp; cell 76 dp tall and 60 dp wide; height cap (76 - 28) * 2 = 96 px and
     * width cap 120 px, both inside their clamps.
     */
    private fun coverLimitsPx(
        context: Context,
        manager: AppWidgetManager,
        appWidgetId: Int,
        bookCount: Int,
    ): CoverLimits {
        val density = context.resources.displayMetrics.density
        val opts = manager.getAppWidgetOptions(appWidgetId)
        // Fallback sizes in dp, used when the host has not reported a size for this instance.
        val minWdp = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 280)
        val minHdp = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 180)
        val n = bookCount.coerceAtLeast(1)
        // The +1 accounts for the "more" cell, so 4 books need 5 cells and therefore two rows.
        val slotCells = (n + 1).coerceAtMost(CELL_COUNT)
        val rows = ((slotCells + COLS - 1) / COLS).coerceIn(1, rowIds.size)
        val colsUsed = slotCells.coerceAtMost(COLS)
        val titleReserveDp = 28f
        // 96 dp is taken off the minimum height before it is shared among the rows, with 72 dp as
        // a floor.
        val gridHdp = (minHdp - 96).coerceAtLeast(72)
        val cellHdp = (gridHdp / rows) - 8
        val cellWdp = (minWdp / colsUsed) - 10
        // On very small widgets cellHdp minus the 28 dp title reserve can go negative; the clamp
        // still yields a cap between 48 and 420 px.
        val maxH = ((cellHdp - titleReserveDp) * density).toInt().coerceIn(48, 420)
        val maxW = (cellWdp * density).toInt().coerceIn(40, 320)
        return CoverLimits(maxW, maxH)
    }

    /**
     * Any database failure reports 0, which formatTotal renders as the placeholder string.
     */
    private suspend fun totalBookCount(context: Context): Int = withContext(Dispatchers.IO) {
        try {
            AppDatabase.getDatabase(context).libraryDao().getTotalBookCountSync()
        } catch (_: Throwable) {
            0
        }
    }

    private suspend fun resolveBooks(
        context: Context,
        mode: LibraryWidgetPrefs.Mode,
        slotCount: Int,
    ): List<WidgetBook> = withContext(Dispatchers.IO) {
        // want is never 0 or 12, since the twelfth cell is always kept for the "more" tile.
        val want = slotCount.coerceIn(1, CELL_COUNT - 1)
        // If the database cannot be opened, the result is empty and buildViews shows the
        // empty-state hint.
        val dao = try {
            AppDatabase.getDatabase(context).libraryDao()
        } catch (_: Throwable) {
            null
        } ?: return@withContext emptyList()

        val ids = when (mode) {
            // Manual picks keep their stored order and are only cut to want; gaps are not filled
            // from other sources.
            LibraryWidgetPrefs.Mode.Mine -> LibraryWidgetPrefs.manualBookIds(context).take(want)
            LibraryWidgetPrefs.Mode.MostRead -> {
                // Shortfalls are filled from popular candidates, skipping ids already chosen and
                // stopping at want. Example: want 4, history [7, 2], popular [2, 9, 5] gives [7,
                // 2, 9, 5].
                val fromHistory = mostReadIds(context).take(want)
                if (fromHistory.size >= want) {
                    fromHistory
                } else {
                    val merged = fromHistory.toMutableList()
                    for (id in popularFallbackIds(dao, want)) {
                        if (merged.size >= want) break
                        if (id !in merged) merged.add(id)
                    }
                    merged
                }
            }
            LibraryWidgetPrefs.Mode.Recent -> {
                // Gaps here are filled from most-read ids rather than popular ones, so with no
                // reading history at all this mode returns an empty list.
                val fromHistory = recentIds(context).take(want)
                if (fromHistory.size >= want) {
                    fromHistory
                } else {
                    val merged = fromHistory.toMutableList()
                    for (id in mostReadIds(context)) {
                        if (merged.size >= want) break
                        if (id !in merged) merged.add(id)
                    }
                    merged
                }
            }
        }
        if (ids.isEmpty()) return@withContext emptyList()

        // The content language picks which title field is shown; it defaults to "bn" when unset.
        val lang = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            .getString("db_lang", "bn") ?: "bn"
        // Rows are keyed by id and walked in the order of ids, so the ranking survives whatever
        // order the query returns, and ids with no matching row are dropped. Covers are loaded one
        // by one on this IO dispatcher.
        val rows = dao.getBooksByIds(ids)
        val byId = rows.associateBy { it.bookId }
        ids.mapNotNull { id ->
            byId[id]?.let { row ->
                WidgetBook(
                    bookId = id,
                    title = bookTitleForLang(row, lang),
                    cover = loadCoverBitmap(context, row.book_image_link, id),
                )
            }
        }
    }

    /**
     * Tries the content-language title first, then bn, en and ar in turn, skipping blank ones; if
     * all are blank the result is blank and bindBookGrid shows a dash instead.
     */
    private fun bookTitleForLang(book: Book, lang: String): String =
        when (lang) {
            "en" -> book.bookTitle_en
            "ar" -> book.bookTitle_ar
            else -> book.bookTitle_bn
        }.ifBlank { book.bookTitle_bn }
            .ifBlank { book.bookTitle_en }
            .ifBlank { book.bookTitle_ar }

    /**
     * Requests twice want so that enough candidates usually remain after skipping ids already
     * taken from history; any failure gives an empty list.
     */
    private suspend fun popularFallbackIds(dao: LibraryDao, want: Int): List<Int> =
        try {
            dao.listPopularCandidates(want * 2).map { it.bookId }
        } catch (_: Throwable) {
            emptyList()
        }

    /**
     * Ranks books by reading time, merging local history sums with synced totals. Example: local
     * {3: 500}, synced {3: 200, 8: 900} gives [8, 3], because book 3 is ranked by its synced 200
     * rather than its local 500.
     */
    private suspend fun mostReadIds(context: Context): List<Int> {
        try {
            // A load is attempted before totals is read, and any failure is ignored; if totals
            // cannot be read, ranking uses local history alone.
            ReadingTimeSync.load(context)
        } catch (_: Throwable) {
        }
        val localRows = try {
            BookmarkDatabase.getDatabase(context).historyDao().readSums()
        } catch (_: Throwable) {
            emptyList()
        }
        val local = localRows
            .filter { it.bookId > 0 && it.readDurationMs > 0 }
            .associate { it.bookId to it.readDurationMs }
        val synced = try {
            ReadingTimeSync.totals.value
        } catch (_: Throwable) {
            emptyMap()
        }
        // The set union removes duplicate ids; only positive ids with a positive duration in at
        // least one source are kept.
        val keys = (local.keys + synced.keys)
            .filter { id -> id > 0 && ((local[id] ?: 0L) > 0L || (synced[id] ?: 0L) > 0L) }
        // A synced value always takes precedence over the local sum for the same id, even when it
        // is smaller.
        return keys.sortedByDescending { id -> synced[id] ?: local[id] ?: 0L }
    }

    /**
     * Newest read first; distinct keeps only the first, most recent occurrence of each book, so a
     * book read several times appears once.
     */
    private suspend fun recentIds(context: Context): List<Int> {
        val rows = try {
            BookmarkDatabase.getDatabase(context).historyDao().getAllHistoryOnce()
        } catch (_: Throwable) {
            emptyList()
        }
        return rows
            .filter { it.bookId > 0 }
            .sortedByDescending { it.lastReadTime }
            .map { it.bookId }
            .distinct()
    }

    /**
     * Sources are tried in order: the local file resolved from link, then own_<id>.jpg under
     * filesDir/book_photos, then the drawn placeholder. Files of 64 bytes or less are skipped, and
     * a file that fails to decode falls through to the next source, so a bitmap is always
     * returned.
     */
    private fun loadCoverBitmap(context: Context, link: String?, bookId: Int): Bitmap {
        val local = localBookCoverFile(context, link)
        if (local != null && local.isFile && local.length() > 64) {
            decodeCover(local.absolutePath)?.let { return roundCover(it) }
        }
        // abs keeps a minus sign out of the file name for negative ids.
        val own = File(File(context.filesDir, "book_photos"), "own_${kotlin.math.abs(bookId)}.jpg")
        if (own.isFile && own.length() > 64) {
            decodeCover(own.absolutePath)?.let { return roundCover(it) }
        }
        return placeholderCover()
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, the second samples down by a
     * power of two until both edges are at most 512. Example: 2000x1500 goes through sample 2 and
     * then 4, giving about 500x375. An unreadable or non-image file returns null at the bounds
     * check.
     */
    private fun decodeCover(path: String): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        val maxEdge = 512
        var sample = 1
        val w = bounds.outWidth
        val h = bounds.outHeight
        while (w / sample > maxEdge || h / sample > maxEdge) sample *= 2
        val opts = BitmapFactory.Options().apply {
            inSampleSize = sample.coerceAtLeast(1)
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        return BitmapFactory.decodeFile(path, opts)
    }

    /**
     * Scales the source to fit inside 180x240 with its aspect ratio kept, centred on a solid fill.
     * Example: 400x400 uses scale min(0.45, 0.6) = 0.45, so it becomes 180x180 drawn at top 30,
     * leaving 30 px bands above and below.
     */
    private fun roundCover(src: Bitmap): Bitmap {
        val outW = 180
        val outH = 240
        val out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        canvas.drawColor(0xFFE8F5E9.toInt())
        val scale = minOf(outW.toFloat() / src.width, outH.toFloat() / src.height)
        val sw = src.width * scale
        val sh = src.height * scale
        val left = (outW - sw) / 2f
        val top = (outH - sh) / 2f
        val dst = RectF(left, top, left + sw, top + sh)
        canvas.drawBitmap(src, null, dst, paint)
        return out
    }

    /**
     * Drawn at the same 180x240 size as decoded covers; the 16 px offset lowers the text baseline
     * toward the vertical centre.
     */
    private fun placeholderCover(): Bitmap {
        val w = 180
        val h = 240
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        canvas.drawColor(0xFF1B4332.toInt())
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFFFFFFFF.toInt()
            textAlign = Paint.Align.CENTER
            textSize = 48f
            isFakeBoldText = true
        }
        canvas.drawText("FL", w / 2f, h / 2f + 16f, paint)
        return out
    }

    /**
     * Applies chrome, labels, header and settings intents, tabs and the total first, then chooses
     * one of three outcomes: the disabled hint with tabs hidden, the empty hint with tabs shown,
     * or the filled grid.
     */
    private fun buildViews(
        context: Context,
        books: List<WidgetBook>,
        enabled: Boolean,
        mode: LibraryWidgetPrefs.Mode,
        totalBooks: Int,
        slotCount: LibraryWidgetPrefs.SlotCount,
        coverLimits: CoverLimits,
    ): RemoteViews {
        // Strings are read through locCtx, while the package name, preferences and PendingIntents
        // use the plain context.
        val locCtx = wrapAppLocale(context)
        val views = RemoteViews(context.packageName, R.layout.library_widget)
        val bg = LibraryWidgetPrefs.bgColor(context)
        val bgAlpha = LibraryWidgetPrefs.bgAlphaPercent(context)
        val corner = LibraryWidgetPrefs.corner(context)
        applyBackgroundChrome(context, views, bg, bgAlpha, corner)

        // UI labels use the font for the app language and book titles use the font for the content
        // language; the two can differ.
        val uiLang = appLanguageCode(context)
        val dbLang = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            .getString("db_lang", "bn") ?: "bn"
        val uiFont = AppFontPrefs.typefaceForLang(context, uiLang)
        val bookFont = AppFontPrefs.typefaceForLang(context, dbLang)

        setFontText(views, R.id.widget_brand_title, locCtx.getString(R.string.widget_title), uiFont)
        setFontText(views, R.id.widget_brand_subtitle, locCtx.getString(R.string.widget_subtitle), uiFont)
        setFontText(views, R.id.widget_tab_recent, locCtx.getString(R.string.widget_tab_recent), uiFont)
        setFontText(views, R.id.widget_tab_most, locCtx.getString(R.string.widget_tab_most), uiFont)
        setFontText(views, R.id.widget_tab_mine, locCtx.getString(R.string.widget_tab_mine), uiFont)
        val moreLabel = locCtx.getString(R.string.widget_more)
        // All twelve "more" labels get their text, although bindBookGrid shows at most one of
        // them.
        moreLabelIds.forEach { labelId -> setFontText(views, labelId, moreLabel, uiFont) }

        val openApp = Intent(
            context,
            MainActivity::class.java,
        ).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Fixed request codes keep the header, settings, tab and book PendingIntents distinct;
        // with FLAG_UPDATE_CURRENT, reusing a code for the same kind of intent would replace its
        // extras.
        val openAppPi = activityPi(context, 9001, openApp)
        views.setOnClickPendingIntent(R.id.widget_header, openAppPi)

        // The settings activity is addressed by class name, and the "screen" extra selects the
        // widget setup page.
        val settings = Intent().setClassName(
            context,
            "com.prinetro.fununialibrary.LibraryPagesActivity",
        ).apply {
            putExtra("screen", "widget_setup")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        val settingsPi = activityPi(context, 9002, settings)
        views.setOnClickPendingIntent(R.id.widget_settings, settingsPi)

        bindTabs(locCtx, views, mode)
        setFontText(views, R.id.widget_total, formatTotal(locCtx, totalBooks), uiFont)

        if (!enabled) {
            views.setViewVisibility(R.id.widget_tabs, View.GONE)
            views.setViewVisibility(R.id.widget_grid, View.GONE)
            views.setViewVisibility(R.id.widget_empty, View.VISIBLE)
            setFontText(
                views,
                R.id.widget_empty,
                locCtx.getString(R.string.widget_disabled_hint),
                uiFont,
            )
            return views
        }

        views.setViewVisibility(R.id.widget_tabs, View.VISIBLE)
        // Mine gets its own hint, since that list stays empty until books are picked by hand; the
        // other modes share the general hint.
        if (books.isEmpty()) {
            views.setViewVisibility(R.id.widget_grid, View.GONE)
            views.setViewVisibility(R.id.widget_empty, View.VISIBLE)
            val hint = when (mode) {
                LibraryWidgetPrefs.Mode.Mine -> R.string.widget_empty_mine
                else -> R.string.widget_empty_hint
            }
            setFontText(views, R.id.widget_empty, locCtx.getString(hint), uiFont)
            return views
        }

        views.setViewVisibility(R.id.widget_grid, View.VISIBLE)
        views.setViewVisibility(R.id.widget_empty, View.GONE)

        // The header PendingIntent is reused as the click target of the "more" tile.
        bindBookGrid(context, views, books, slotCount.count, openAppPi, coverLimits, bookFont)
        return views
    }

    /**
     * Sets visibility for every row and cell so no state from the layout defaults leaks through.
     * Example: 5 books with maxBooks 8 gives shownCount 5, "more" at cell 5, 6 cells needed and 2
     * rows; cells 0-4 hold books, 5 is "more", 6-7 are invisible, and row 2 (cells 8-11) is gone.
     */
    private fun bindBookGrid(
        context: Context,
        views: RemoteViews,
        books: List<WidgetBook>,
        maxBooks: Int,
        openApp: PendingIntent,
        coverLimits: CoverLimits,
        titleFont: Typeface,
    ) {
        val shownCount = books.size.coerceAtMost(maxBooks.coerceIn(1, CELL_COUNT - 1))
        // moreCell is always the cell right after the last book, and since shownCount is at most
        // 11 it stays inside the arrays.
        val moreCell = shownCount.coerceAtMost(CELL_COUNT - 1)
        val cellsNeeded = (shownCount + 1).coerceAtMost(CELL_COUNT)
        val rowsNeeded = ((cellsNeeded + COLS - 1) / COLS).coerceIn(1, rowIds.size)
        rowIds.forEachIndexed { row, rowId ->
            views.setViewVisibility(
                rowId,
                if (row >= rowsNeeded) View.GONE else View.VISIBLE,
            )
        }

        for (i in 0 until CELL_COUNT) {
            val row = i / COLS
            if (row >= rowsNeeded) {
                views.setViewVisibility(cellIds[i], View.GONE)
                views.setViewVisibility(slotIds[i], View.GONE)
                views.setViewVisibility(moreIds[i], View.GONE)
                continue
            }
            when {
                i < shownCount -> {
                    val book = books[i]
                    views.setViewVisibility(cellIds[i], View.VISIBLE)
                    views.setInt(
                        cellIds[i],
                        "setBackgroundResource",
                        R.drawable.library_widget_slot_bg,
                    )
                    views.setViewVisibility(slotIds[i], View.VISIBLE)
                    views.setViewVisibility(moreIds[i], View.GONE)

                    // Cap the cover size so it fits inside its row.
                    views.setInt(coverIds[i], "setMaxWidth", coverLimits.maxWidthPx)
                    views.setInt(coverIds[i], "setMaxHeight", coverLimits.maxHeightPx)
                    views.setImageViewBitmap(coverIds[i], book.cover)

                    views.setViewVisibility(titleIds[i], View.VISIBLE)
                    setFontText(views, titleIds[i], book.title.ifBlank { "—" }, titleFont)

                    views.setContentDescription(coverIds[i], book.title)
                    // Each book gets its own request code so its open_book_id extra is not
                    // overwritten by another book's intent under FLAG_UPDATE_CURRENT.
                    val clickId = 9100 + book.bookId
                    val detail = Intent(context, MainActivity::class.java).apply {
                        action = Intent.ACTION_VIEW
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                        putExtra("open_book_id", book.bookId)
                    }
                    val pi = activityPi(context, clickId, detail)
                    // Both the slot and the whole cell carry the same intent, so a tap anywhere in
                    // the cell opens the book.
                    views.setOnClickPendingIntent(slotIds[i], pi)
                    views.setOnClickPendingIntent(cellIds[i], pi)
                }
                i == moreCell -> {
                    views.setViewVisibility(cellIds[i], View.VISIBLE)
                    views.setInt(
                        cellIds[i],
                        "setBackgroundResource",
                        R.drawable.library_widget_more_bg,
                    )
                    views.setViewVisibility(slotIds[i], View.GONE)
                    views.setViewVisibility(moreIds[i], View.VISIBLE)
                    views.setOnClickPendingIntent(cellIds[i], openApp)
                    views.setOnClickPendingIntent(moreIds[i], openApp)
                }
                // Leftover cells in the last used row are INVISIBLE rather than GONE, so they keep
                // their space and the visible cells in that row keep the same width as in full
                // rows.
                i < (row + 1) * COLS && i >= cellsNeeded -> {
                    views.setViewVisibility(cellIds[i], View.INVISIBLE)
                    views.setViewVisibility(slotIds[i], View.GONE)
                    views.setViewVisibility(moreIds[i], View.GONE)
                }
                else -> {
                    views.setViewVisibility(cellIds[i], View.GONE)
                    views.setViewVisibility(slotIds[i], View.GONE)
                    views.setViewVisibility(moreIds[i], View.GONE)
                }
            }
        }
    }

    /**
     * Wraps the whole text in one span carrying the typeface, because a RemoteViews text view can
     * only get a custom font through styled text; the TypefaceSpan(Typeface) constructor requires
     * API level 28.
     */
    private fun setFontText(
        views: RemoteViews,
        viewId: Int,
        text: CharSequence,
        typeface: Typeface,
    ) {
        val spannable = SpannableString(text)
        spannable.setSpan(
            TypefaceSpan(typeface),
            0,
            spannable.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        views.setTextViewText(viewId, spannable)
    }

    /**
     * Draws the panel as a square bitmap of 420 dp clamped to 240..720 px, with corners of
     * corner.dp. The alpha percent is clamped to 40..100 before scaling; for example, 70 percent
     * gives 0.7 * 255 = 178.
     */
    private fun applyBackgroundChrome(
        context: Context,
        views: RemoteViews,
        bg: LibraryWidgetPrefs.BgColor,
        alphaPercent: Int,
        corner: LibraryWidgetPrefs.Corner,
    ) {
        val density = context.resources.displayMetrics.density
        val sizePx = (420f * density).toInt().coerceIn(240, 720)
        val radiusPx = corner.dp * density
        val alpha = ((alphaPercent.coerceIn(LibraryWidgetPrefs.ALPHA_MIN, LibraryWidgetPrefs.ALPHA_MAX) / 100f) * 255f).toInt().coerceIn(0, 255)
        val fill = Color.argb(
            alpha,
            Color.red(bg.rgb),
            Color.green(bg.rgb),
            Color.blue(bg.rgb),
        )
        val bmp = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = fill }
        val rect = RectF(0f, 0f, sizePx.toFloat(), sizePx.toFloat())
        canvas.drawRoundRect(rect, radiusPx, radiusPx, paint)
        views.setImageViewBitmap(R.id.widget_bg, bmp)

        // Cream is the only light background: it gets dark text and the dark settings icon, and
        // every other color gets light text.
        val light = bg == LibraryWidgetPrefs.BgColor.Cream
        val text = if (light) 0xFF1B4332.toInt() else 0xFFFFFFFF.toInt()
        val subtle = if (light) 0xB31B4332.toInt() else 0xB3FFFFFF.toInt()
        val mutedLabel = if (light) 0xFF1B4332.toInt() else 0xFFE8F5E9.toInt()
        views.setTextColor(R.id.widget_brand_title, text)
        views.setTextColor(R.id.widget_brand_subtitle, subtle)
        views.setTextColor(R.id.widget_total, text)
        views.setTextColor(R.id.widget_empty, mutedLabel)
        val settingsRes = if (light) {
            R.drawable.library_widget_settings_dark
        } else {
            R.drawable.library_widget_settings
        }
        views.setImageViewResource(R.id.widget_settings, settingsRes)
    }

    /**
     * The selected tab gets the "on" background with white text; the others get the "off"
     * background with dark text.
     */
    private fun bindTabStyle(
        views: RemoteViews,
        tabId: Int,
        selected: Boolean,
    ) {
        val bg = if (selected) {
            R.drawable.library_widget_tab_on
        } else {
            R.drawable.library_widget_tab_off
        }
        views.setInt(tabId, "setBackgroundResource", bg)
        views.setTextColor(
            tabId,
            if (selected) 0xFFFFFFFF.toInt() else 0xFF1B4332.toInt(),
        )
    }

    /**
     * Each tab has its own broadcast request code, so the three differing mode extras are not
     * merged under FLAG_UPDATE_CURRENT.
     */
    private fun bindTabs(
        context: Context,
        views: RemoteViews,
        mode: LibraryWidgetPrefs.Mode,
    ) {
        bindTabStyle(views, R.id.widget_tab_most, mode == LibraryWidgetPrefs.Mode.MostRead)
        bindTabStyle(views, R.id.widget_tab_recent, mode == LibraryWidgetPrefs.Mode.Recent)
        bindTabStyle(views, R.id.widget_tab_mine, mode == LibraryWidgetPrefs.Mode.Mine)

        views.setOnClickPendingIntent(
            R.id.widget_tab_most,
            modePi(context, 9201, LibraryWidgetPrefs.Mode.MostRead),
        )
        views.setOnClickPendingIntent(
            R.id.widget_tab_recent,
            modePi(context, 9202, LibraryWidgetPrefs.Mode.Recent),
        )
        views.setOnClickPendingIntent(
            R.id.widget_tab_mine,
            modePi(context, 9203, LibraryWidgetPrefs.Mode.Mine),
        )
    }

    /**
     * Builds an explicit broadcast to LibraryWidgetProvider carrying the mode key under the
     * WIDGET_SET_MODE action; FLAG_IMMUTABLE satisfies the rule that PendingIntents on newer
     * Android versions declare their mutability.
     */
    private fun modePi(
        context: Context,
        requestCode: Int,
        mode: LibraryWidgetPrefs.Mode,
    ): PendingIntent {
        val intent = Intent(context, LibraryWidgetProvider::class.java).apply {
            action = "com.prinetro.fununialibrary.WIDGET_SET_MODE"
            putExtra("mode", mode.key)
        }
        return PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    private fun activityPi(context: Context, requestCode: Int, intent: Intent): PendingIntent =
        PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

    /**
     * A total of zero or less shows the placeholder string; below 1000 the exact count is shown;
     * from 1000 up it is floored to the hundred, and the result is then localized and placed into
     * widget_total_fmt.
     */
    private fun formatTotal(context: Context, total: Int): String =
        if (total <= 0) {
            context.getString(R.string.widget_total_placeholder)
        } else {
            val lang = appLanguageCode(context)
            val label = if (total >= 1000) {
                // e.g. 1764 → 1700 (floored to the hundred)
                val hundreds = (total / 100) * 100
                formatCount(hundreds.coerceAtLeast(1000), lang)
            } else {
                formatCount(total, lang)
            }
            context.getString(R.string.widget_total_fmt, label)
        }

    /**
     * For bn and ar, each ASCII digit is shifted into the contiguous block of digits that starts
     * at the given code point, so '7' becomes the code point base + 7; any other character, and
     * all text for other languages, stays unchanged.
     */
    private fun formatCount(n: Int, lang: String): String {
        val latin = n.toString()
        return when (lang) {
            "bn" ->
                latin.map { c ->
                    if (c in '0'..'9') (0x09E6 + (c - '0')).toChar() else c
                }.joinToString("")
            "ar" ->
                latin.map { c ->
                    if (c in '0'..'9') (0x0660 + (c - '0')).toChar() else c
                }.joinToString("")
            else -> latin
        }
    }
}
