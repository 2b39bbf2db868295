/*
 * Opens a local PDF whose path comes from the launching intent and shows it in a Compose screen
 * built around a PDFView. PdfPageReader holds the page, bookmarks and display toggles as Compose
 * state. It saves the last page and bookmarks to SharedPreferences under keys built from the
 * file's absolute path, and saves the page-snap choice under one shared key. AndroidView creates
 * the PDFView once, and its update block reloads the document whenever the scroll direction, night
 * mode or page-snap setting changes, with the view's tag recording which combination is loaded or
 * pending. Page callbacks from the view write back into the state that drives the bars, the
 * dialogs and the saved position.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import java.io.File
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FitScreen
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.ListAlt
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.FileProvider
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.FitPolicy
import kotlinx.coroutines.delay

/** Standalone native viewer for local PDF files. */
class PdfFileViewerActivity : ComponentActivity() {

    /**
     * applyAppLocaleOverride receives this activity and newBase before super.attachBaseContext is
     * given newBase.
     */
    override fun attachBaseContext(newBase: Context) {
        applyAppLocaleOverride(this, newBase)
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing path extra becomes an empty path, which is not a file, so the activity closes
        // at once.
        val path = intent.getStringExtra(EXTRA_FILE).orEmpty()
        val file = File(path)
        // The return is needed because finish() does not stop onCreate; without it setContent
        // would still run.
        if (!file.isFile) { finish(); return }
        // A blank or missing title falls back to the file name, so /books/Guide.pdf is shown as
        // Guide.
        val title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
            .ifBlank { file.nameWithoutExtension }
        setContent {
            PdfPageReader(file = file, title = title, onBack = { finish() })
        }
    }

    /**
     * Intent extra keys: the caller puts the file path under EXTRA_FILE and, optionally, a display
     * title under EXTRA_TITLE.
     */
    companion object {
        const val EXTRA_FILE = "pdf_file"
        const val EXTRA_TITLE = "pdf_title"
    }
}

/**
 * Reader screen: a top bar, the PDF area and a bottom bar in one column, with three dialogs shown
 * over it by boolean flags. Page numbers held in state are 0-based and are shown to the user
 * 1-based.
 */
@Composable
private fun PdfPageReader(
    file: File,
    title: String,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // One preferences file serves every PDF, and entries are kept apart by prefixes combined with
    // pdfKey.
    val prefs = remember { context.getSharedPreferences("pdf_page_reader", Context.MODE_PRIVATE) }
    // Because the absolute path is the key, moving or renaming the file starts it again with no
    // saved page or bookmarks.
    val pdfKey = file.absolutePath
    // Stays null until AndroidView's first update, so jumpToPage and the zoom effect only change
    // state or do nothing before then.
    var pdfView by remember { mutableStateOf<PDFView?>(null) }
    // Starts from the saved last page, which the first load then opens through restorePage.
    var currentPage by remember { mutableIntStateOf(prefs.getInt("last_$pdfKey", 0)) }
    // 0 means the document has not reported its page count yet; the top bar shows loading text and
    // jumpToPage clamps only from below.
    var totalPages by remember { mutableIntStateOf(0) }
    var marks by remember { mutableStateOf(readMarks(prefs, pdfKey)) }
    var nightMode by remember { mutableStateOf(false) }
    // Scroll direction and night mode are not saved, so they reset each time the screen opens,
    // while page snap is read back from preferences.
    var horizontalScroll by remember { mutableStateOf(false) }
    var pageAlignmentEnabled by remember { mutableStateOf(prefs.getBoolean("page_snap", false)) }
    // When true, both action bars are hidden and only a close button sits over the page.
    var readingFocus by remember { mutableStateOf(false) }
    var landscapeMode by remember { mutableStateOf(false) }
    // Driven by the options slider within 1 to 3 and applied to the view by the LaunchedEffect
    // further down.
    var zoom by remember { mutableFloatStateOf(1f) }
    var showTopics by remember { mutableStateOf(false) }
    var showSearch by remember { mutableStateOf(false) }
    var showDisplayOptions by remember { mutableStateOf(false) }
    var searchText by remember { mutableStateOf("") }
    var loadFailed by remember { mutableStateOf(false) }
    // Recomputed on every recomposition, so the bookmark icon and toggle follow page changes
    // reported by the view.
    val currentPageMarked = currentPage in marks
    val actionBarColor = if (nightMode) Color(0xFF1B1B1B) else Color(0xFF1F1F1F)
    val readerColor = if (nightMode) Color(0xFF121212) else Color(0xFFECECEC)

    // Clamps before jumping: with 10 pages, 15 becomes 9; before the count is known, -1 becomes 0
    // and larger values pass through. currentPage is updated even when pdfView is still null.
    fun jumpToPage(page: Int) {
        val safePage = if (totalPages > 0) page.coerceIn(0, totalPages - 1) else page.coerceAtLeast(0)
        pdfView?.jumpTo(safePage, true)
        currentPage = safePage
    }

    // Each page change cancels the previous run of this effect, so only a page held for 1.2
    // seconds is written; flipping quickly through pages 3, 4 and 5 saves only 5.
    LaunchedEffect(currentPage) {
        delay(1_200)
        prefs.edit().putInt("last_$pdfKey", currentPage).apply()
    }

    Column(modifier = Modifier.fillMaxSize().background(readerColor)) {
        if (!readingFocus) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(actionBarColor)
                    .windowInsetsPadding(WindowInsets.statusBars.union(WindowInsets.displayCutout))
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "পিছনে", tint = Color.White)
                }
                Column(modifier = Modifier.weight(1f)) {
                    Text(title, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis, fontSize = 16.sp)
                    // The page label appears only once totalPages is known and shows the 0-based
                    // page plus one in Bengali digits.
                    Text(
                        text = if (totalPages > 0) "পাতা ${(currentPage + 1).bn()} / ${totalPages.bn()}" else "পিডিএফ খোলা হচ্ছে…",
                        color = Color(0xFFD0D0D0),
                        fontSize = 12.sp
                    )
                }
                // The action icons scroll sideways, so all of them stay reachable when the title
                // leaves little width.
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(onClick = { showTopics = true }) {
                        Icon(Icons.Default.ListAlt, contentDescription = "বিষয়সূচি", tint = Color.White)
                    }
                    // Toggling snap saves the choice at once and changes renderKey, so the next
                    // update reloads the document with snap settings.
                    IconButton(onClick = {
                        pageAlignmentEnabled = !pageAlignmentEnabled
                        prefs.edit().putBoolean("page_snap", pageAlignmentEnabled).apply()
                        Toast.makeText(
                            context,
                            if (pageAlignmentEnabled) "পুরো পাতা স্ক্রোল চালু।" else "পুরো পাতা স্ক্রোল বন্ধ।",
                            Toast.LENGTH_SHORT
                        ).show()
                    }) {
                        Icon(
                            Icons.Default.FitScreen,
                            contentDescription = "পুরো পাতা",
                            tint = if (pageAlignmentEnabled) Color(0xFF8BE28B) else Color.White
                        )
                    }
                    // Orientation is changed only when the composition context is an Activity;
                    // switching back requests fixed portrait.
                    IconButton(onClick = {
                        landscapeMode = !landscapeMode
                        (context as? Activity)?.requestedOrientation = if (landscapeMode) {
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        } else {
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        }
                    }) {
                        Text(
                            text = if (landscapeMode) "⟲" else "⤾",
                            color = Color.White,
                            fontSize = 18.sp,
                            lineHeight = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    // Changing direction alters renderKey and triggers a reload that keeps the
                    // view's current page.
                    IconButton(onClick = { horizontalScroll = !horizontalScroll }) {
                        Icon(
                            if (horizontalScroll) Icons.Default.SwapHoriz else Icons.Default.SwapVert,
                            contentDescription = "স্ক্রোলের দিক",
                            tint = Color.White
                        )
                    }
                    // Pre-fills the dialog with the 1-based current page, so confirming without
                    // edits stays on this page.
                    IconButton(onClick = {
                        searchText = (currentPage + 1).toString()
                        showSearch = true
                    }) {
                        Icon(Icons.Default.Search, contentDescription = "খুঁজুন", tint = Color.White)
                    }
                    // currentPageMarked from this composition decides both whether the page is
                    // added or removed and which toast is shown; the whole set is then rewritten.
                    IconButton(onClick = {
                        marks = if (currentPageMarked) marks - currentPage else marks + currentPage
                        writeMarks(prefs, pdfKey, marks)
                        val message = if (currentPageMarked) "বুকমার্ক সরানো হয়েছে।" else "বুকমার্ক হয়েছে।"
                        Toast.makeText(context, "পাতা ${(currentPage + 1).bn()} $message", Toast.LENGTH_SHORT).show()
                    }) {
                        Icon(
                            if (currentPageMarked) Icons.Default.Bookmark else Icons.Default.BookmarkBorder,
                            contentDescription = "বুকমার্ক",
                            tint = Color.White
                        )
                    }
                }
            }
        }

        // weight(1f) gives the PDF the height left between the bars, and clipToBounds clips the
        // Box's content to that area.
        Box(
            modifier = Modifier.weight(1f).fillMaxWidth().clipToBounds(),
            contentAlignment = Alignment.TopStart
        ) {
            // factory runs once per AndroidView; update runs again on recompositions that read
            // changed state, which is where reloads are decided.
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { viewContext ->
                    PDFView(viewContext, null).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }
                },
                update = { view ->
                    pdfView = view
                    // The tag holds the settings the view was loaded with; "wait:" marks a load waiting for layout.
                    val renderKey = buildString {
                        // The key has one letter per setting, so the defaults give "vdf" and
                        // turning on night mode gives "vnf", which differs and forces a reload;
                        // zoom, focus and orientation are not in the key and never reload.
                        append(if (horizontalScroll) "h" else "v")
                        append(if (nightMode) "n" else "d")
                        append(if (pageAlignmentEnabled) "s" else "f")
                    }
                    val pendingRenderKey = "wait:$renderKey"
                    if (view.getTag() != renderKey && view.getTag() != pendingRenderKey) {
                        // A finished earlier load means the view knows where the reader is, so its
                        // page is kept; on first load or after an error, the state page, which
                        // holds the saved page at first, is used.
                        val restorePage = if (view.getTag() != null && !view.getTag().toString().startsWith("wait:")) {
                            view.currentPage.coerceAtLeast(0)
                        } else {
                            currentPage
                        }
                        // The values are fixed here so a load deferred until layout uses the same
                        // settings the tag names, not later state.
                        val renderNightMode = nightMode
                        val renderHorizontalScroll = horizontalScroll
                        val renderPageAlignment = pageAlignmentEnabled
                        // The pending tag is set before either branch, so another update before
                        // layout matches it and adds no second listener.
                        view.setTag(pendingRenderKey)

                        fun loadPdf(activeView: PDFView) {
                            // The final key is set before loading, so later updates with unchanged
                            // settings skip this block.
                            activeView.setTag(renderKey)
                            loadFailed = false
                            // Snap mode uses no spacing, auto spacing, paged fling and fits whole
                            // pages; otherwise pages are 8 apart and fit the width.
                            activeView.fromFile(file).defaultPage(restorePage)
                                .enableSwipe(true).swipeHorizontal(renderHorizontalScroll).enableDoubletap(true)
                                .enableAnnotationRendering(false).enableAntialiasing(true)
                                .spacing(if (renderPageAlignment) 0 else 8)
                                .autoSpacing(renderPageAlignment)
                                .nightMode(renderNightMode)
                                .pageSnap(renderPageAlignment)
                                .pageFling(renderPageAlignment)
                                .pageFitPolicy(
                                    if (renderPageAlignment) FitPolicy.BOTH else FitPolicy.WIDTH
                                )
                                .onLoad { totalPages = it }
                                .onPageChange { page, pageCount ->
                                    currentPage = page
                                    // These writes also restart the 1.2-second save effect for the
                                    // new page.
                                    totalPages = pageCount
                                }
                                .onError {
                                    // Shows the error text, and clearing the tag makes the next
                                    // update try the load again.
                                    loadFailed = true
                                    activeView.setTag(null)
                                }
                                .load()
                        }

                        // If the view is already laid out, it loads now, but only while this
                        // request is still pending and the view has a non-zero size.
                        if (view.isLaidOut && !view.isLayoutRequested) {
                            if (view.getTag() == pendingRenderKey && view.width > 0 && view.height > 0) {
                                loadPdf(view)
                            }
                        } else {
                            // Otherwise loading waits for the next layout pass.
                            view.addOnLayoutChangeListener(
                                object : View.OnLayoutChangeListener {
                                    override fun onLayoutChange(
                                        layoutView: View,
                                        left: Int,
                                        top: Int,
                                        right: Int,
                                        bottom: Int,
                                        oldLeft: Int,
                                        oldTop: Int,
                                        oldRight: Int,
                                        oldBottom: Int
                                    ) {
                                        // Removed first so the listener runs only once.
                                        layoutView.removeOnLayoutChangeListener(this)
                                        // If a newer update has replaced the tag with another
                                        // pending key, this older request drops out and loads
                                        // nothing.
                                        if (view.getTag() == pendingRenderKey && view.width > 0 && view.height > 0) {
                                            loadPdf(view)
                                        }
                                    }
                                }
                            )
                        }
                    }
                },
                onRelease = { it.recycle() }
            )
            // Drawn over the view in the centre while the last load has failed.
            if (loadFailed) {
                Text("বইয়ের পাতা খোলা যায়নি।", modifier = Modifier.align(Alignment.Center), color = Color(0xFF333333))
            }
            // The only way out of focus mode, since both bars are hidden in it.
            if (readingFocus) {
                IconButton(
                    onClick = { readingFocus = false },
                    modifier = Modifier.align(Alignment.TopEnd)
                ) {
                    Icon(Icons.Default.Close, contentDescription = "বন্ধ করুন", tint = Color.White)
                }
            }
        }

        if (!readingFocus) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(actionBarColor)
                    .navigationBarsPadding()
                    .padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                // The label names the mode in use, and toggling changes renderKey, which reloads
                // the document in the new colours.
                PdfReaderAction(
                    label = if (nightMode) "নাইট" else "লাইট",
                    icon = Icons.Default.WbSunny
                ) { nightMode = !nightMode }
                PdfReaderAction(label = "ফোকাস", icon = Icons.Default.Fullscreen) { readingFocus = true }
                // Reads the saved page rather than the state; because saving waits 1.2 seconds, a
                // very recent page change may not be stored yet, and with nothing stored the
                // current page is used.
                PdfReaderAction(label = "শেষ পড়া", icon = Icons.Default.History) {
                    val lastPage = prefs.getInt("last_$pdfKey", currentPage)
                    jumpToPage(lastPage)
                }
                PdfReaderAction(label = "শেয়ার", icon = Icons.Default.Share) {
                    sharePdf(context, file)
                }
                PdfReaderAction(label = "রিডার অপশন", icon = Icons.Default.Tune) {
                    showDisplayOptions = true
                }
            }
        }
    }

    // Runs again when the slider moves and when pdfView is first assigned, so a chosen zoom
    // reaches the view once it exists.
    LaunchedEffect(zoom, pdfView) {
        pdfView?.zoomTo(zoom)
    }

    if (showTopics) {
        AlertDialog(
            onDismissRequest = { showTopics = false },
            confirmButton = { TextButton(onClick = { showTopics = false }) { Text("বন্ধ") } },
            title = { Text("বিষয়সূচি") },
            text = {
                if (marks.isEmpty()) {
                    Text("বুকমার্ক চাপলে এই পাতা সেভ হবে।")
                } else {
                    Column(modifier = Modifier) {
                        // Bookmarks are listed in ascending page order and labelled 1-based; a tap
                        // closes the dialog and jumps there.
                        marks.sorted().forEach { page ->
                            Text(
                                "পাতা ${(page + 1).bn()}",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        showTopics = false
                                        jumpToPage(page)
                                    }
                                    .padding(vertical = 10.dp)
                            )
                        }
                    }
                }
            }
        )
    }

    if (showSearch) {
        AlertDialog(
            onDismissRequest = { showSearch = false },
            confirmButton = {
                TextButton(onClick = {
                    searchText.toIntOrNull()?.let { page -> jumpToPage(page - 1) }
                    showSearch = false
                }) { Text("যাই") }
            },
            dismissButton = { TextButton(onClick = { showSearch = false }) { Text("বাতিল") } },
            title = { Text("পাতা খুঁজে নিন") },
            text = {
                OutlinedTextField(
                    value = searchText,
                    onValueChange = { searchText = it.filter(Char::isDigit).take(6) },
                    label = { Text("পাতা নম্বর") },
                    singleLine = true
                )
            }
        )
    }

    // Only zoom can be changed here; the two text lines report the scroll direction and mode set
    // elsewhere.
    if (showDisplayOptions) {
        AlertDialog(
            onDismissRequest = { showDisplayOptions = false },
            confirmButton = { TextButton(onClick = { showDisplayOptions = false }) { Text("ভালো") } },
            title = { Text("রিডার অপশন") },
            text = {
                Column(modifier = Modifier) {
                    Text(if (horizontalScroll) "স্ক্রোল: আড়াআড়ি" else "স্ক্রোল: উপর-নিচ")
                    Text(if (nightMode) "পড়ার মোড: নাইট" else "পড়ার মোড: লাইট")
                    Spacer(Modifier.height(8.dp))
                    Text("জুম")
                    Slider(
                        value = zoom,
                        onValueChange = { zoom = it },
                        valueRange = 1f..3f
                    )
                }
            }
        )
    }
}

/**
 * Bottom-bar button; the label also serves as the icon's content description.
 */
@Composable
private fun PdfReaderAction(label: String, icon: ImageVector, onClick: () -> Unit) {
    Column(
        modifier = Modifier.clickable(onClick = onClick).padding(horizontal = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(icon, contentDescription = label, tint = Color.White, modifier = Modifier.size(26.dp))
        Text(label, color = Color.White, fontSize = 11.sp)
    }
}

/**
 * Parses the comma-separated page list, dropping pieces that are not integers, so "3,10" gives {3,
 * 10} and an empty entry gives an empty set.
 */
private fun readMarks(prefs: SharedPreferences, key: String): Set<Int> {
    return prefs.getString("marks_$key", "").orEmpty()
        .split(',')
        .mapNotNull(String::toIntOrNull)
        .toSet()
}

private fun writeMarks(prefs: SharedPreferences, key: String, marks: Set<Int>) {
    // Writes the whole set each time in iteration order, which readMarks reads back regardless of
    // order.
    prefs.edit().putString("marks_$key", marks.joinToString(",")).apply()
}

private fun sharePdf(context: Context, file: File) {
    try {
        // The authority is the package name plus ".fileprovider"; getUriForFile throws
        // IllegalArgumentException if the file lies outside the provider's configured paths.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            // The receiving app gets read access to this content URI only through this grant.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(send, "শেয়ার"))
    } catch (e: Exception) {
        Toast.makeText(context, "শেয়ার হয়নি।", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Replaces each ASCII digit with the character at the same index in the digit string and leaves
 * other characters as they are, so in -3 only the 3 is replaced.
 */
private fun Int.bn(): String = toString().map { char ->
    if (char in '0'..'9') "০১২৩৪৫৬৭৮৯"[char - '0'] else char
}.joinToString("")
