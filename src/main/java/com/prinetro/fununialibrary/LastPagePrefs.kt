/*
 * Stores in SharedPreferences where the user last was, either an in-app screen or an open PDF with
 * its page, and reopens it once per process. Nothing is recorded unless the save switch is on, and
 * turning it off wipes the stored session. A PDF session is replaced by an app-screen session
 * through markLeftPdfForApp or clearBrokenPdfSession. restoreIfNeeded reads the stored kind. It
 * either opens a screen through LibraryPages, reopens the PDF through PdfDocumentActivity, or
 * parks a home-internal screen in pendingHomeScreen. pendingHomeScreen is then meant to be taken
 * exactly once through takePendingHomeScreen.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.File

/**
 * শেষ কোন পাতায় ছিলেন — মনে রাখা / আপস্টার্টে ফেরত।
 */
object LastPagePrefs {

    private const val PREFS = "app_settings"
    private const val KEY_SAVE = "last_page_save"
    private const val KEY_KIND = "last_page_kind"
    private const val KEY_APP_SCREEN = "last_page_app_screen"
    private const val KEY_FILE = "last_page_file"
    private const val KEY_TITLE = "last_page_title"
    private const val KEY_BOOK_ID = "last_page_book_id"
    private const val KEY_PAGE = "last_page_number"

    const val KIND_PDF = "pdf"
    const val KIND_APP = "app"

    /** হোমের ভেতরের স্ক্রিন — রিস্টোরে pendingHomeScreen হিসেবে রাখা হয়। */
    private val homeScreens = setOf(
        "popular",
        "most_read",
        "top_readers",
        "popular_authors",
        "AuthorBooks",
        "AuthorBookDetail",
        "VolumeListScreen",
        "note_screen",
        "print_editions",
        "reading_schedule",
        "reading_today",
    )

    /** LibraryPages দিয়ে খোলা স্ক্রিন। */
    private val pagesScreens = setOf(
        "settings",
        "page_setup",
        "last_read_setup",
        "last_page_setup",
        "language_setup",
        "apps_structure_setup",
        "font_setup",
        "pdf_kind_setup",
        "pdf_show_setup",
        "widget_setup",
        "update",
        "db_update",
        "phone_backup",
        "data_save",
        "profile",
        "history",
        "downloadedbook",
        "Author",
        "Publisher",
        "PublisherBooks",
        "my_documents",
        "reading_schedule",
        "reading_today",
        "best_topics",
        "popular_authors",
        "top_readers",
        "popular",
        "most_read",
    )

    fun isSaveEnabled(context: Context): Boolean =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY_SAVE, false)

    fun setSaveEnabled(context: Context, enabled: Boolean) {
        val app = context.applicationContext
        app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_SAVE, enabled)
            .commit()
        // Disabling also erases the stored session and any unconsumed pending home screen, so a
        // later re-enable starts from nothing.
        if (!enabled) clearSession(context)
    }

    fun rememberAppScreen(context: Context, screen: String) {
        if (!isSaveEnabled(context)) return
        val key = screen.trim()
        // A blank name and "home" are both stored as "home", which restoreIfNeeded treats as
        // nothing to reopen.
        if (key.isEmpty() || key == "home") {
            context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_KIND, KIND_APP)
                .putString(KEY_APP_SCREEN, "home")
                .commit()
            return
        }
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_KIND, KIND_APP)
            .putString(KEY_APP_SCREEN, key)
            .commit()
    }

    fun rememberPdfSession(
        context: Context,
        file: File,
        title: String,
        bookId: Int,
        page1Based: Int = 0,
    ) {
        if (!isSaveEnabled(context)) return
        // A path that is not an existing regular file is ignored, leaving whatever session was
        // stored before.
        if (!file.isFile) return
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_KIND, KIND_PDF)
            .putString(KEY_FILE, file.absolutePath)
            .putString(KEY_TITLE, title)
            .putInt(KEY_BOOK_ID, bookId)
        // A page of 0 or less leaves KEY_PAGE unchanged, so an earlier page stays stored alongside
        // the new file.
        if (page1Based > 0) prefs.putInt(KEY_PAGE, page1Based)
        prefs.commit()
    }

    /** @See [rememberPdfSession] */
    fun rememberSession(
        context: Context,
        file: File,
        title: String,
        bookId: Int,
        /** 1-based; 0 = অপরিবর্তিত */
        page1Based: Int = 0,
    ) {
        rememberPdfSession(context, file, title, bookId, page1Based)
    }

    fun clearSession(context: Context) {
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_KIND)
            .remove(KEY_APP_SCREEN)
            .remove(KEY_FILE)
            .remove(KEY_TITLE)
            .remove(KEY_BOOK_ID)
            .remove(KEY_PAGE)
            .commit()
        // Also drops a restored home screen that has not yet been taken.
        pendingHomeScreen = null
    }

    /**
     * খোলা যায় না এমন PDF সেশন সাফ করে হোমে রাখে।
     */
    fun clearBrokenPdfSession(context: Context) {
        // Unlike clearSession, this writes kind app with "home", so the next restore falls into
        // the app branch and does not try the PDF again.
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_KIND, KIND_APP)
            .putString(KEY_APP_SCREEN, "home")
            .remove(KEY_FILE)
            .remove(KEY_TITLE)
            .remove(KEY_BOOK_ID)
            .remove(KEY_PAGE)
            .commit()
        pendingHomeScreen = null
    }

    /** PDF সেশন সাফ করে শেষ অ্যাপ স্ক্রিন (না থাকলে হোম) রাখে। */
    fun markLeftPdfForApp(context: Context) {
        if (!isSaveEnabled(context)) return
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Trims the last remembered screen, e.g. " settings " becomes "settings", while a missing
        // or blank value becomes "home".
        val lastSection = prefs.getString(KEY_APP_SCREEN, null)?.trim().orEmpty().ifBlank { "home" }
        prefs.edit()
            .putString(KEY_KIND, KIND_APP)
            .putString(KEY_APP_SCREEN, lastSection)
            .remove(KEY_FILE)
            .remove(KEY_TITLE)
            .remove(KEY_BOOK_ID)
            .remove(KEY_PAGE)
            .commit()
    }

    /** PDF ফাইল খোলা যায় কি না — restore করার আগে দ্রুত চেক। */
    fun canOpenPdfFile(file: File): Boolean {
        // Anything under 64 bytes is rejected without opening it.
        if (!file.isFile || file.length() < 64L) return false
        return try {
            val fd = ParcelFileDescriptor.open(
                file,
                ParcelFileDescriptor.MODE_READ_ONLY,
            )
            // If the PdfRenderer constructor throws, the descriptor is closed here before
            // rethrowing, because no renderer exists to release it.
            val renderer = try {
                PdfRenderer(fd)
            } catch (e: Throwable) {
                fd.close()
                throw e
            }
            // The renderer is closed after counting. A document with zero pages counts as not
            // openable.
            renderer.use { it.pageCount > 0 }
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * One-shot read. The first caller gets the screen, and later calls return null until a new
     * restore sets it.
     */
    fun takePendingHomeScreen(): String? {
        val s = pendingHomeScreen
        pendingHomeScreen = null
        return s
    }

    /**
     * Volatile because restore, clear and take may run on different threads.
     */
    @Volatile
    private var pendingHomeScreen: String? = null

    data class PdfSession(
        val file: File,
        val title: String,
        val bookId: Int,
        val page1Based: Int,
    )

    /**
     * Returns null when no path is stored or the file no longer exists. A blank title falls back
     * to the file name, e.g. "/x/book.pdf" gives "book". A negative page is coerced to 0.
     */
    private fun savedPdf(context: Context): PdfSession? {
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val path = prefs.getString(KEY_FILE, null).orEmpty()
        if (path.isBlank()) return null
        val file = File(path)
        if (!file.isFile) return null
        val title = prefs.getString(KEY_TITLE, null).orEmpty().ifBlank { file.nameWithoutExtension }
        val bookId = prefs.getInt(KEY_BOOK_ID, 0)
        val page = prefs.getInt(KEY_PAGE, 0).coerceAtLeast(0)
        return PdfSession(file, title, bookId, page)
    }

    /** প্রতি প্রসেসে একবারই রিস্টোর। */
    @Volatile
    private var restoredThisProcess = false

    @JvmStatic
    fun restoreIfNeeded(context: Context) {
        // The flag is set before the save check, so even when saving is off, this process makes no
        // second attempt.
        if (restoredThisProcess) return
        restoredThisProcess = true
        if (!isSaveEnabled(context)) return
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        when (prefs.getString(KEY_KIND, null)) {
            KIND_APP -> {
                val screen = prefs.getString(KEY_APP_SCREEN, null)?.trim().orEmpty()
                // Home or blank means the app already starts where it should.
                if (screen.isEmpty() || screen == "home") return
                // pagesScreens is checked first, so names in both sets, such as "popular" or
                // "reading_today", go to LibraryPages rather than becoming a pending home screen.
                // Unknown names also go to LibraryPages.
                if (screen in pagesScreens) LibraryPages.open(context, screen)
                else if (screen in homeScreens) pendingHomeScreen = screen
                else LibraryPages.open(context, screen)
            }
            KIND_PDF -> restorePdfSession(context)
            else -> restorePdfSession(context) // অন্য বা না-থাকা kind — PDF সেশন চেষ্টা
        }
    }

    private fun restorePdfSession(context: Context) {
        val s = savedPdf(context) ?: return
        // The file is probed before launching, and an unopenable one resets the session to home.
        if (!canOpenPdfFile(s.file)) {
            // ভাঙা/অসম্পূর্ণ PDF — সেশন সাফ + হোমে।
            clearBrokenPdfSession(context)
            return
        }
        // Converts the stored 1-based page to a 0-based index, e.g. page 5 becomes 4, while 0
        // becomes -1.
        val startIndex = if (s.page1Based > 0) s.page1Based - 1 else -1
        PdfDocumentActivity.open(context, s.file, s.title, s.bookId, startIndex)
    }
}
