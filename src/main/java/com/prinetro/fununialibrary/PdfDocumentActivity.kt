package com.prinetro.fununialibrary

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.prinetro.fununialibrary.data.AppDatabase
import com.prinetro.fununialibrary.data.BookmarkDatabase
import com.prinetro.fununialibrary.ui.PdfViewerScreen
import com.prinetro.fununialibrary.ui.BookmarkViewerScreen
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * PDF পড়ার Activity — প্রতিটি বই নিজস্ব "fununia-pdf://" URI দিয়ে আলাদা document task হিসেবে খুলতে পারে।
 *
 * - [PdfDocumentActivity.open] — বই খোলার entry।
 */
class PdfDocumentActivity : ComponentActivity() {

    /** Viewer-এ কোন পৃষ্ঠা/অবস্থানে যেতে হবে; -1 মানে কিছু নয়। */
    private val jumpPageState = mutableStateOf(-1)
    /**
     * Horizontal/vertical alignment for the jump target, paired with jumpPageState; -1f means
     * none. renderViewer passes it as startAlign, and onViewerReset sets it back to -1f.
     */
    private val jumpAlignState = mutableStateOf(-1f)

    /**
     * লাইব্রেরি/হোমে ফেরার সময় true — [onPause] এ শেষ পৃষ্ঠা overwrite না হয়।
     */
    private var leavingToMain = false

    /**
     * Stays null until onCreate passes both file checks or onNewIntent gets an existing file;
     * onPause saves nothing while it is null.
     */
    private var sessionFile: File? = null
    private var sessionTitle: String = ""
    private var sessionBookId: Int = 0

    override fun attachBaseContext(newBase: Context) {
        applyAppLocaleOverride(this, newBase)
        super.attachBaseContext(newBase)
    }

    /**
     * Every resource lookup from this activity goes through withAppLanguage, including the strings
     * read with getString in renderViewer.
     */
    override fun getResources(): Resources = super.getResources().withAppLanguage()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty path, and File("") is not a file, so the check below
        // rejects it.
        val path = intent.getStringExtra(EXTRA_FILE).orEmpty()
        val file = File(path)
        val rawTitle = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        // Title fallback order: the intent title, then the file name without its extension (for
        // example "book_12.pdf" gives "book_12"), then a fixed default.
        val title = rawTitle.ifBlank { file.nameWithoutExtension.ifBlank { "কিতাব" } }
        val bookId = intent.getIntExtra(EXTRA_BOOK_ID, 0)
        // Missing extras give -1 and -1f, meaning "no jump"; rememberSession below turns a page
        // index p into p + 1, so index 4 is stored as 5 and -1 as 0.
        jumpPageState.value = intent.getIntExtra(EXTRA_START_PAGE, -1)
        jumpAlignState.value = intent.getFloatExtra(EXTRA_START_ALIGN, -1f)

        // No usable file: the stale session is cleared and the activity finishes before any
        // content is set.
        if (path.isBlank() || !file.isFile) {
            Toast.makeText(this, "বইটি খুঁজে পাওয়া যায়নি", Toast.LENGTH_SHORT).show()
            LastPagePrefs.clearBrokenPdfSession(this)
            finish()
            return
        }
        // The file exists but cannot be opened as a PDF, so besides clearing the session the
        // library is brought forward or started, so the user is not left without a screen.
        if (!LastPagePrefs.canOpenPdfFile(file)) {
            Toast.makeText(this, "পিডিএফ খোলা যায়নি। ফাইল নষ্ট বা অসম্পূর্ণ।", Toast.LENGTH_LONG).show()
            LastPagePrefs.clearBrokenPdfSession(this)
            startActivity(Intent(this, MainActivity::class.java).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
            ))
            finish()
            return
        }
        // Session fields are set only after both checks pass; onPause relies on them to save the
        // reading position.
        sessionFile = file
        sessionTitle = title
        sessionBookId = bookId
        // সেশন মনে রাখা হয়; শুরুর পৃষ্ঠা থাকলে 1-ভিত্তিক পৃষ্ঠা নম্বর, না থাকলে 0
        LastPagePrefs.rememberSession(
            this, file, title, bookId,
            if (jumpPageState.value >= 0) jumpPageState.value + 1 else 0,
        )
        // The window title and the recents card both show the resolved title.
        setTitle(title)
        applyTaskDescription(title, bookId, file)

        // হার্ডওয়্যার back — মূল অ্যাপে ফেরে
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // The callback is created enabled, so system back never finishes the activity
            // directly; it always goes through closeToMainApp.
            override fun handleOnBackPressed() = closeToMainApp()
        })

        renderViewer(file, title, bookId)
    }

    /**
     * Top bar back বা হার্ডওয়্যার back — reader বন্ধ করে মূল অ্যাপে ফেরে।
     */
    fun closeToMainApp() {
        // This must be set before finish(): finish triggers onPause, which would otherwise write
        // the session again after markLeftPdfForApp has recorded the exit.
        leavingToMain = true
        LastPagePrefs.markLeftPdfForApp(this)
        bringLibraryTaskForwardIfSeparate()
        finish()
    }

    /** Separate task mode: লাইব্রেরির task সামনে আনে, না পেলে MainActivity খোলে */
    private fun bringLibraryTaskForwardIfSeparate() {
        // Only the exact value "separate" counts; a missing setting defaults to "same", and in
        // that case the method does nothing.
        val separateTasks = applicationContext.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            .getString("pdf_task_mode", "same") == "separate"
        if (!separateTasks) return
        try {
            val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // The first app task whose id differs from this reader's task is brought to the front;
            // if no such task exists, MainActivity is started in a new task.
            am.appTasks.firstOrNull { it.taskInfo.taskId != taskId }?.moveToFront()
                ?: run {
                    val intent1 = Intent(this, MainActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    }
                    startActivity(intent1)
                }
        } catch (_: Exception) {
            // If the task lookup or moveToFront throws, the code falls back to starting
            // MainActivity the same way.
            startActivity(Intent(this, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            })
        }
    }

    /**
     * Runs when an existing instance receives a new launch intent instead of a new activity being
     * created.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent means later reads of intent see these extras and not the
        // ones from the first launch.
        setIntent(intent)
        jumpPageState.value = intent.getIntExtra(EXTRA_START_PAGE, -1)
        jumpAlignState.value = intent.getFloatExtra(EXTRA_START_ALIGN, -1f)
        // Incrementing the key makes the key() block in renderViewer drop the old viewer and build
        // a new one with the new start page, even for the same file.
        viewerKeyState.value = viewerKeyState.value + 1
        val path = intent.getStringExtra(EXTRA_FILE).orEmpty()
        val rawTitle = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        val file = File(path)
        val bookId = intent.getIntExtra(EXTRA_BOOK_ID, 0)
        // If the path is not a file, the session and content stay as they were; only the jump
        // state and the viewer key have changed.
        if (file.isFile) {
            sessionFile = file
            sessionTitle = rawTitle.ifBlank { file.nameWithoutExtension }
            sessionBookId = bookId
            LastPagePrefs.rememberSession(
                this, file, sessionTitle, bookId,
                if (jumpPageState.value >= 0) jumpPageState.value + 1 else 0,
            )
            renderViewer(file, sessionTitle, bookId)
        }
        // The title and recents card change only when the new intent carries a non-blank title.
        if (rawTitle.isNotBlank()) {
            setTitle(rawTitle)
            applyTaskDescription(rawTitle, bookId, file)
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving through closeToMainApp already recorded the exit, so the session is not saved
        // again here.
        if (leavingToMain) return
        val file = sessionFile ?: return
        LastPagePrefs.rememberPdfSession(this, file, sessionTitle, sessionBookId)
    }

    /**
     * Each call replaces the whole Compose content, so onNewIntent can switch to a different file
     * with a fresh tree.
     */
    private fun renderViewer(file: File, title: String, bookId: Int) {
        val activity = this
        setContent {
            MaterialTheme {
                val scope = rememberCoroutineScope()
                var showDocDialog by remember { mutableStateOf(false) }
                // The DAO is remembered so recompositions do not fetch it again; the folder flow
                // below starts as an empty list until the first emission.
                val bookmarkDocDao = remember { BookmarkDatabase.getDatabase(activity).studentDocDao() }
                val folders by bookmarkDocDao.getFolders().collectAsState(initial = emptyList())
                // Reading these state values during composition makes the content recompose when
                // onNewIntent or onViewerReset changes them.
                val pageForEffect = jumpPageState.value
                val alignForEffect = jumpAlignState.value
                val closeAction: () -> Unit = { activity.closeToMainApp() }
                val openDocDialog: () -> Unit = { showDocDialog = true }
                // Linked PDFs go back through open(), so the view-mode and task-mode settings and
                // the book id resolution apply to them too.
                val openLinkedPdf: (File, String, Int, Int, Float) -> Unit = { linkFile, linkTitle, linkBookId, linkPage, linkAlign ->
                    PdfDocumentActivity.open(activity, linkFile, linkTitle, linkBookId, linkPage, linkAlign)
                }
                // Asks MainActivity, reordered to the front, to show the subscription screen
                // through the "open_subscription" extra; the reader stays open.
                val openPremium: () -> Unit = {
                    val intent = Intent(activity, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        putExtra("open_subscription", true)
                    }
                    activity.startActivity(intent)
                }
                // Loads the book on the IO dispatcher. A missing book, or a writer id that is null
                // or not above 0, only shows a toast. Otherwise an author page request is queued
                // and the reader closes.
                val onOpenWriter: () -> Unit = {
                    scope.launch {
                        // Fetch the library book for its writer.
                        val book = withContext(Dispatchers.IO) {
                            AppDatabase.getDatabase(activity).libraryDao().getBookByIdSync(bookId)
                        }
                        val writerId = book?.writerId ?: 0
                        if (book == null || writerId <= 0) {
                            Toast.makeText(activity, "এই বইয়ের লেখক পাওয়া যায়নি।", Toast.LENGTH_SHORT).show()
                            return@launch
                        }
                        // "db_lang" picks the writer name column: "ar" and "en" select their own
                        // columns, and any other value, including the default "bn", uses the
                        // Bengali name.
                        val lang = activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                            .getString("db_lang", "bn")
                        val nameBn = when (lang) {
                            "ar" -> book.writerName_ar
                            "en" -> book.writerName_en
                            else -> book.writerName_bn
                        }
                        // A null or blank name in the chosen language becomes a generic label.
                        val writerName = nameBn?.takeIf { it.isNotBlank() } ?: "লেখক"
                        // Queue the author page request, then close this reader and return to the main app.
                        AuthorPageRequest.ask(writerId, writerName, file.absolutePath, title, bookId)
                        activity.closeToMainApp()
                    }
                }
                // Check whether the current viewer may read this book; own books are always allowed.
                val allowed by produceState<Boolean?>(initialValue = null, bookId, file.absolutePath) {
                    // Runs again when bookId or the file path changes, and is null until it
                    // finishes. Books for which UserOwnBook.historyId returns a value are allowed.
                    // Otherwise book.allowedFor(vm) decides, and a book missing from the library
                    // database is allowed.
                    value = withContext(Dispatchers.IO) {
                        val vm = viewerOf(activity)
                        ensureLibraryAccessLoaded(activity)
                        val book = AppDatabase.getDatabase(activity).libraryDao().getBookByIdSync(bookId)
                        val ownId = UserOwnBook.historyId(file.name, bookId)
                        if (ownId != null) true else (book?.allowedFor(vm) ?: true)
                    }
                    // On denial the reader closes itself, and the false branch below composes
                    // nothing in the meantime.
                    if (value == false) {
                        Toast.makeText(activity, "এই পিডিএফ আপনার জন্য খোলা নয়", Toast.LENGTH_SHORT).show()
                        activity.closeToMainApp()
                    }
                }
                // null shows a spinner, false shows nothing, and true shows the viewer.
                when (allowed) {
                    null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = Color(0xFF2E7D32))
                    }
                    false -> Unit
                    // The key block discards the viewer's remembered state whenever viewerKeyState
                    // changes.
                    true -> key(viewerKeyState.value) {
                        // The bookmark viewer (setting pdf_view_mode = bookmarks) instead of the editor.
                        if (activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                                .getString("pdf_view_mode", "editor") == "bookmarks"
                        ) BookmarkViewerScreen(file, bookId, title, closeAction) else
                        PdfViewerScreen(
                            file = file,
                            bookId = bookId,
                            title = title,
                            onBack = closeAction,
                            onSaveToDocs = openDocDialog,
                            startPage = pageForEffect,
                            startAlign = alignForEffect,
                            onViewerReset = {
                                jumpPageState.value = -1
                                jumpAlignState.value = -1f
                            },
                            onOpenBookInApp = openLinkedPdf,
                            onOpenPremium = openPremium,
                            onOpenWriter = onOpenWriter,
                        )
                    }
                }
                // The dialog is opened by the viewer's onSaveToDocs callback.
                if (showDocDialog) {
                    val msgDialog = stringResource(R.string.docs_add_title)
                    AddToMyDocsDialog(
                        title = msgDialog,
                        folders = folders,
                        onDismiss = { showDocDialog = false },
                        onPick = { folder ->
                            scope.launch {
                                val ok = withContext(Dispatchers.IO) {
                                    // False from addBookToMyFolder is shown as the "already in
                                    // folder" message.
                                    addBookToMyFolder(bookmarkDocDao, folder.id, bookId, title)
                                }
                                Toast.makeText(
                                    activity,
                                    if (ok) activity.getString(R.string.docs_added) else activity.getString(R.string.docs_already_in_folder),
                                    Toast.LENGTH_SHORT,
                                ).show()
                                // The dialog closes after the toast whether or not the add
                                // succeeded.
                                showDocDialog = false
                            }
                        },
                    )
                }
            }
        }
    }

    /** Recents card-এ বইয়ের নাম ও (থাকলে) কভার দেখায়; কভার background thread-এ লোড হয়। */
    private fun applyTaskDescription(title: String, bookId: Int, file: File) {
        // A plain thread is used because loadTaskIcon blocks on the database and decodes a bitmap.
        // The task description itself is set on the UI thread, with the title only when no icon
        // was found.
        val activity = this
        Thread(
            {
                val icon = activity.loadTaskIcon(bookId, file)
                activity.runOnUiThread {
                    if (icon != null) {
                        activity.setTaskDescription(ActivityManager.TaskDescription(title, icon))
                    } else {
                        activity.setTaskDescription(ActivityManager.TaskDescription(title))
                    }
                }
            },
            "pdf-task-card",
        ).start()
    }

    /**
     * Candidate order: the library cover, then the cover saved for this bookId, then own_N.jpg
     * matching the file name. The first existing file wins. A failing database read only drops the
     * first candidate, because runCatching catches it.
     */
    private fun loadTaskIcon(bookId: Int, file: File): Bitmap? {
        val candidates = buildList {
            runCatching {
                val book = runBlocking {
                    AppDatabase.getDatabase(this@PdfDocumentActivity).libraryDao().getBookByIdSync(bookId)
                }
                localBookCoverFile(this@PdfDocumentActivity, book?.book_image_link)?.let { add(it) }
            }
            // Fallback: cover saved for this bookId.
            UserOwnBook.coverFor(this@PdfDocumentActivity, bookId)?.let { fn ->
                File(filesDir, "book_photos/$fn").takeIf(File::isFile)?.let { add(it) }
            }
            // For example, a file named own_7.pdf looks for book_photos/own_7.jpg.
            Regex("^own_(\\d+)\\.pdf$").matchEntire(file.name)?.let { m ->
                File(filesDir, "book_photos/own_${m.groupValues[1]}.jpg").takeIf(File::isFile)?.let { add(it) }
            }
        }
        // With no candidate file there is no icon, and the caller falls back to a title-only card.
        val src = candidates.firstOrNull { it.isFile } ?: return null
        // The first decode only fills outWidth/outHeight, so the size is known before any pixels
        // are loaded.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(src.absolutePath, bounds)
        var sample = 1
        val maxSide = 256
        // Doubles the sample size until both sides fit within 256, using integer division. For
        // example, 1200x800 goes 1→2→4→8 (150x100 at 8), so it decodes at about 150x100.
        while (bounds.outWidth / sample > maxSide || bounds.outHeight / sample > maxSide) sample *= 2
        val opts = BitmapFactory.Options().apply { inSampleSize = sample.coerceAtLeast(1) }
        return BitmapFactory.decodeFile(src.absolutePath, opts)
    }

    /**
     * EXTRA_FILE and EXTRA_TITLE are also used for the PdfFileViewerActivity launch; the page,
     * align and book id extras are read only by this activity.
     */
    companion object {
        const val EXTRA_FILE = "pdf_file"
        const val EXTRA_TITLE = "pdf_title"
        const val EXTRA_BOOK_ID = "pdf_book_id"
        const val EXTRA_START_PAGE = "pdf_start_page"
        const val EXTRA_START_ALIGN = "pdf_start_align"

        /**
         * PDF খোলার মূল entry — সেটিং অনুযায়ী সাধারণ viewer বা এই Activity খোলে।
         *
         * @param bookId 0 হলে ফাইলের নাম (book_N.pdf / own_N.pdf) থেকে বের করা হয়;
         * startPage, startAlign না দিলে -1
         */
        fun open(
            context: Context,
            file: File,
            title: String,
            bookId: Int,
            startPage: Int = -1,
            startAlign: Float = -1f,
        ) {
            // A missing file stops here with a toast, and no activity is started.
            if (!file.isFile) {
                Toast.makeText(context, "বইটি খুঁজে পাওয়া যায়নি", Toast.LENGTH_SHORT).show()
                return
            }
            // Non-zero ids are kept. Otherwise "book_42.pdf" gives 42, "own_5.pdf" gives
            // UserOwnBook.markBookId(5) through the regex, and any other name gives 0.
            val resolvedBookId = when {
                bookId != 0 -> bookId
                else -> file.name.removePrefix("book_").removeSuffix(".pdf").toIntOrNull()
                    // own_<id>.pdf → UserOwnBook.markBookId
                    ?: Regex("^own_(\\d+)\\.pdf$").matchEntire(file.name)
                        ?.groupValues?.get(1)?.toIntOrNull()
                        ?.let { UserOwnBook.markBookId(it) }
                    ?: 0
            }
            // The title is trimmed; a blank result falls back to the file name, then to the fixed
            // default.
            val docTitle = title.trim().ifBlank { file.nameWithoutExtension }.ifBlank { "কিতাব" }
            val viewMode = context.applicationContext
                .getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                .getString("pdf_view_mode", "editor")
            // The simple viewer receives only the file and title; the book id and start position
            // are not passed to it.
            if (viewMode == "viewer") {
                // Simple PDF viewer mode
                context.startActivity(
                    Intent(context, PdfFileViewerActivity::class.java).apply {
                        putExtra(EXTRA_FILE, file.absolutePath)
                        putExtra(EXTRA_TITLE, docTitle)
                        // Starting an activity from a non-Activity context needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    },
                )
                return
            }
            val documentUri = when {
                resolvedBookId != 0 -> Uri.parse("fununia-pdf://book/$resolvedBookId")
                else -> Uri.parse("fununia-pdf://file/${Uri.encode(file.name)}")
            }
            val separateTasks = context.applicationContext
                .getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                .getString("pdf_task_mode", "same") == "separate"
            val intent = Intent(context, PdfDocumentActivity::class.java).apply {
                action = Intent.ACTION_VIEW
                data = documentUri
                putExtra(EXTRA_FILE, file.absolutePath)
                putExtra(EXTRA_TITLE, docTitle)
                putExtra(EXTRA_BOOK_ID, resolvedBookId)
                putExtra(EXTRA_START_PAGE, startPage)
                putExtra(EXTRA_START_ALIGN, startAlign)
                // In separate mode, NEW_DOCUMENT together with MULTIPLE_TASK puts each launch in
                // its own document task with its own recents entry.
                if (separateTasks) {
                    addFlags(
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK,
                    )
                }
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            context.startActivity(intent)
        }
    }

    /**
     * Incremented by onNewIntent and read as the key of the viewer block in renderViewer. Property
     * initializers run at construction, so this state exists before onCreate, even though it is
     * declared last.
     */
    private val viewerKeyState = mutableStateOf(0)
}
