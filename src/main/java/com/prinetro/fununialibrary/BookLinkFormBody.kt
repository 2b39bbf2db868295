/*
 * Builds the form body for making a link from a page, in one of two steps chosen by the `placing`
 * flag. While it is false, a query filters the book list, and tapping a row stores the choice in
 * `pickedState`. While it is true, `kind` picks the layout. For "web" there are browser and app
 * link tabs whose URL fields lock each other. Otherwise there is a page number, plus a scrollable
 * page preview or a slider that sets `alignState`. All editable values live in caller-owned
 * `MutableState`s, so every write here is seen by the caller and drives the next recomposition.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.detectLanguage
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalDensity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no state of its own: plain parameters such as `placing`, `kind`, the files and `choices`
 * are fixed for the instance, while every value the form edits is a `MutableState`. The coroutine
 * work launched from its callbacks writes back into those same states.
 */
internal class BookLinkFormBody(
    private val placing: Boolean,
    private val kind: String,
    private val currentTitle: String,
    private val phoneName: String,
    private val currentFile: File?,
    private val phoneFile: File?,
    private val linkedFile: File?,
    private val choices: List<PageLink.Choice>,
    private val queryState: MutableState<String>,
    private val linkCatalogState: MutableState<List<Book>>,
    private val currentBookId: Int,
    private val viewer: String,
    private val filesDir: File,
    private val ownLinkHitsState: MutableState<List<PageLink.Choice>>,
    private val pickedState: MutableState<PageLink.Choice?>,
    private val scope: CoroutineScope,
    private val ownStop: AtomicBoolean,
    private val context: Context,
    private val pageTextState: MutableState<String>,
    private val alignState: MutableFloatState,
    private val webTabState: MutableState<String>,
    private val webLockState: MutableState<String>,
    private val browserNameState: MutableState<String>,
    private val browserUrlState: MutableState<String>,
    private val browserOkState: MutableState<Boolean?>,
    private val browserSizeState: MutableState<String>,
    private val webModeState: MutableState<String>,
    private val appNameState: MutableState<String>,
    private val appUrlState: MutableState<String>,
    private val appOkState: MutableState<Boolean?>,
    private val appSizeState: MutableState<String>,
    private val keptFileState: MutableState<File?>,
    private val keptIdState: MutableIntState,
    private val keptTitleState: MutableState<String>,
    private val webBusyState: MutableState<Boolean>,
    private val ownProgressState: MutableFloatState,
    private val watchFileState: MutableState<Boolean>,
    private val pendingDownloadState: MutableState<Book?>,
) {
    @Composable
    operator fun invoke() {
        if (!placing) {
            // The picker never grows past 420dp; a longer list scrolls inside it.
            Column(
                modifier = Modifier
                    .heightIn(max = 420.dp)
                    .verticalScroll(rememberScrollState()),
            ) {

                // Each keystroke writes `queryState`, which recomposes this body and reruns the
                // filtering below with the new text.
                OutlinedTextField(
                    value = queryState.value,
                    onValueChange = { t: String ->
                        queryState.value = t
                    },
                    label = { AppText("বই খুঁজুন (বইয়ের নাম)") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                Spacer(modifier = Modifier.height(8.dp))


                val list: List<PageLink.Choice>
                // With a blank query the list is simply the first 40 of `choices`, unfiltered and
                // in their given order.
                if (queryState.value.isBlank()) {
                    list = choices.take(40)
                } else {
                    // The query's detected language decides which single title field is searched:
                    // "bn" and "ar" use their own titles, and any other result uses the English
                    // title.
                    val lang: String = detectLanguage(queryState.value)
                    // The query is trimmed and lowercased with `Locale.ROOT`, while each title is
                    // lowercased with the default locale before the substring test.
                    val q: String = queryState.value.trim()
                        .lowercase(Locale.ROOT)

                    // Catalog books are skipped when their id is not positive, when they are the
                    // book being read, or when `allowedFor(viewer)` is false.
                    list = linkCatalogState.value.mapNotNull { book: Book ->
                        if (book.bookId > 0 && book.bookId != currentBookId && book.allowedFor(viewer)
                        ) {
                            val title = when (lang) {
                                "bn" -> book.bookTitle_bn
                                "ar" -> book.bookTitle_ar
                                else -> book.bookTitle_en
                            }
                            if (title.lowercase().contains(q))
                                // The phone flag is true only when `book_<id>.pdf` exists as a
                                // file in `filesDir`, and a blank title is replaced by a fixed
                                // fallback text.
                                PageLink.Choice(
                                    book.bookId,
                                    title.ifBlank { "\u0995\u09bf\u09a4\u09be\u09ac" },
                                    File(filesDir, "book_" + book.bookId + ".pdf").isFile
                                )
                            else null
                        } else null
                    }.plus(ownLinkHitsState.value)
                        .distinctBy { it.bookId }
                }
                // An empty result, from either branch, shows a gray notice instead of rows.
                if (list.isEmpty()) {
                    AppText(
                        text = "\u0995\u09cb\u09a8\u09cb \u09ac\u0987 \u09aa\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf",
                        color = Color.Gray,
                        fontSize = 13.sp
                    )
                }
                // Tapping a row only stores it in `pickedState`; nothing else in this body reacts
                // to the tap.
                for (c in list) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { pickedState.value = c }
                            .padding(vertical = 8.dp, horizontal = 4.dp)
                    ) {
                        AppText(
                            text = c.title,
                            fontSize = 14.sp,
                            color = Color(0xFF212121)
                        )
                        // In the web flow, a row whose book has no local PDF gets a small gray
                        // note under its title.
                        if (kind == "web") {
                            if (!c.onPhone) {
                                AppText(
                                    text = "\u09ab\u09cb\u09a8\u09c7 \u09a8\u09c7\u0987",
                                    color = Color(0xFF757575),
                                    fontSize = 11.sp
                                )

                            }
                        }
                    }
                }

            }
        } else {
            // The heading text depends on `kind`: "reading" uses the current title, "phone" uses
            // the phone name, and any other kind uses the picked choice's title, or "" when
            // nothing is picked.
            var fromC: String
            when (kind) {
                "reading" -> {
                    fromC = currentTitle
                }

                "phone" -> {
                    fromC = phoneName
                }

                else -> {
                    fromC = pickedState.value?.title ?: ""
                }
            }
            val shownName: String = fromC
            var shown: File?
            shown = if (kind == "reading") {
                currentFile
            } else if (kind == "phone") {
                phoneFile
            } else {
                linkedFile
            }

            // A `val` copy of the file lets the null check in the page section smart-cast it when
            // it is passed to `LinkPageSpot`.
            val shownForSpot: File? = shown

            // The placement column is capped at 460dp and scrolls beyond that.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 460.dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                // The web flow draws only its two tabs and their fields, then leaves the column
                // early, so the heading and page section below are never drawn for "web".
                if (kind == "web") {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // The browser tab can be clicked unless the app tab holds the lock. It is
                        // drawn selected while `webTabState` is "browser".
                        WebTab(
                            "\u09b2\u09bf\u0982\u0995 \u09a6\u09cd\u09ac\u09be\u09b0\u09be \u09ac\u09cd\u09b0\u09be\u0989\u099c\u09be\u09b0\u09c7 \u09a6\u09c7\u0996\u09be\u09a8\u09cb",
                            webTabState.value == "browser",
                            webLockState.value != "app",
                            Modifier.weight(1.0f)
                        ) {
                            // The click handler repeats the lock test, so a click that reaches it
                            // while locked changes nothing.
                            if (webLockState.value != "app") {
                                webTabState.value = "browser"
                            }
                        }
                        // The app tab mirrors the browser tab: it is disabled while the browser
                        // side holds the lock.
                        WebTab(
                            "\u09b2\u09bf\u0982\u0995 \u09a6\u09cd\u09ac\u09be\u09b0\u09be \u0985\u09cd\u09af\u09be\u09aa\u09c7 \u09ac\u0987 \u09a6\u09c7\u0996\u09be\u09a8\u09cb",
                            webTabState.value == "app",
                            webLockState.value != "browser",
                            Modifier.weight(1.0f)
                        ) {
                            if (webLockState.value != "browser") {
                                webTabState.value = "app"
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(8.dp))

                    if (webTabState.value == "browser") {
                        AppText(
                            text = "\u09ac\u0987 \u09ac\u09cd\u09b0\u09be\u0989\u099c\u09be\u09b0\u09c7 \u0996\u09c1\u09b2\u09ac\u09c7\u0964 \u09aa\u09be\u09a4\u09be\u09af\u09bc \u09af\u09be\u09ac\u09c7 \u09a8\u09be\u0964",
                            color = Color(0xFF757575),
                            fontSize = 12.sp
                        )

                        // The browser side edits its own name, URL, result and size states, which
                        // are separate from the app side's.
                        WebLinkFields(
                            browserNameState.value,
                            { it: String ->
                                browserNameState.value = it
                            },
                            browserUrlState.value,
                            browserOkState.value,
                            browserSizeState.value,
                            { it: String ->
                                browserUrlState.value = it
                                // Editing the URL drops the previous check result, size and mode,
                                // so an earlier success is never shown against new text.
                                browserOkState.value = null
                                browserSizeState.value = ""
                                webModeState.value = ""
                                // A non-blank URL locks the tabs to "browser", which disables the
                                // app tab. Clearing the field to blank releases the lock for both.
                                webLockState.value = if (it.isNotBlank()) "browser" else ""
                            },
                            {
                                // The check runs in the given scope so the probe does not block
                                // composition. It is skipped while the app side holds the lock.
                                if (webLockState.value != "app") {
                                    scope.launch {
                                        checkBrowserLink(
                                            browserUrlState,
                                            browserOkState,
                                            browserSizeState,
                                            webModeState
                                        )
                                    }
                                }
                            }
                        )
                    } else {
                        AppText(
                            text = "\u09b2\u09bf\u0982\u0995 \u09a0\u09bf\u0995 \u09a5\u09be\u0995\u09b2\u09c7 \u09ac\u0987 \u0985\u09cd\u09af\u09be\u09aa\u09c7 \u09b8\u09c7\u09ad \u09b9\u09ac\u09c7\u0964",
                            color = Color(0xFF757575),
                            fontSize = 12.sp
                        )

                        WebLinkFields(
                            appNameState.value,
                            { it: String ->
                                appNameState.value = it
                            },
                            appUrlState.value,
                            appOkState.value,
                            appSizeState.value,
                            { it: String ->
                                appUrlState.value = it
                                // Besides the check result, an edit also clears the kept file, id
                                // and title from an earlier save. This hides the spot picker below
                                // until a new save fills `keptFileState` again.
                                appOkState.value = null
                                appSizeState.value = ""
                                webModeState.value = ""
                                keptFileState.value = null
                                keptIdState.intValue = 0
                                keptTitleState.value = ""
                                webLockState.value = if (it.isNotBlank()) "app" else ""
                            },
                            {
                                // The save starts only when the browser side has no lock and
                                // `webBusyState` is false; that flag is also passed to
                                // `runBookLinkSave`.
                                if (webLockState.value != "browser" && !webBusyState.value) {
                                    scope.launch {
                                        // It receives the state holders themselves, not their
                                        // current values, so it can write them from inside the
                                        // coroutine.
                                        runBookLinkSave(
                                            ownStop,
                                            context,
                                            appUrlState,
                                            appOkState,
                                            appSizeState,
                                            webModeState,
                                            keptFileState,
                                            webBusyState,
                                            ownProgressState,
                                            keptIdState,
                                            appNameState,
                                            keptTitleState
                                        )
                                    }
                                }
                            }
                        )

                        // The page placement part of the app tab appears only once `keptFileState`
                        // names a file that exists on disk.
                        val kept: File? = keptFileState.value
                        if (kept != null && kept.isFile) {
                            AppText(
                                text = "\u09aa\u09cd\u09af\u09be\u09b0\u09be\u09b0 \u099c\u09be\u09af\u09bc\u0997\u09be",
                                color = Color.DarkGray,
                                fontSize = 12.sp,
                                modifier = Modifier.padding(top = 8.dp)
                            )

                            // The page field keeps digits only and at most five of them; typing
                            // "12a3456" stores "12345".
                            OutlinedTextField(
                                value = pageTextState.value,
                                onValueChange = { t: String ->
                                    pageTextState.value =
                                        t.filter { character: Char -> Character.isDigit(character) }
                                            .take(5)
                                },
                                label = { AppText("পৃষ্ঠা নম্বর") },
                                singleLine = true,
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Number
                                ),
                                modifier = Modifier.fillMaxWidth()
                            )

                            // Empty text gives null, and "0" or "00" parse to 0; both fall to the
                            // prompt branch, so the preview needs a page of 1 or more.
                            val n: Int? = pageTextState.value.toIntOrNull()
                            if ((if (n != null) n.toInt() else 0) >= 1) {
                                AppText(
                                    text = "\u09b8\u09cd\u0995\u09cd\u09b0\u09cb\u09b2 \u0995\u09b0\u09c7 \u099c\u09be\u09af\u09bc\u0997\u09be \u09a6\u09c7\u0996\u09be\u09a8",
                                    color = Color(0xFF757575),
                                    fontSize = 11.sp,
                                    modifier = Modifier.padding(top = 6.dp)
                                )

                                // The spot picker reports a position through the callback, which
                                // writes the same alignState that the slider below uses.
                                LinkPageSpot(
                                    kept,
                                    Integer.parseInt(pageTextState.value)
                                ) { v: Float ->
                                    alignState.floatValue = v
                                }
                            } else {
                                AppText(
                                    text = "\u09aa\u09be\u09a4\u09be \u09a8\u09ae\u09cd\u09ac\u09b0 \u09a6\u09bf\u09a8",
                                    color = Color(0xFF757575),
                                    fontSize = 11.sp,
                                    modifier = Modifier.padding(top = 6.dp)
                                )
                            }
                        }
                    }
                    // Ends the column content for the web flow; everything below is for the other
                    // kinds.
                    return@Column
                }

                AppText(
                    text = shownName,
                    color = Color(0xFF1565C0),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )

                if (kind == "web") {
                    val pickedSelected: PageLink.Choice? = pickedState.value
                    val onThisPhone: Boolean =
                        pickedSelected == null || pickedSelected.onPhone
                    if (!onThisPhone) {
                        AppText(
                            text = "\u098f\u0987 \u09ac\u0987 \u09ab\u09cb\u09a8\u09c7 \u09a8\u09c7\u0987\u0964 \u09b2\u09bf\u0982\u0995\u09c7 \u099a\u09be\u09aa\u09b2\u09c7 \u0986\u0997\u09c7 \u09a1\u09be\u0989\u09a8\u09b2\u09cb\u09a1 \u0995\u09b0\u09a4\u09c7 \u09b9\u09ac\u09c7\u0964",
                            color = Color(0xFF757575),
                            fontSize = 12.sp
                        )

                    }
                }


                // An "app" placement without a file shows a red notice instead of the page
                // section, and offers a download icon when a book with a positive id is picked.
                if (kind == "app" && shown == null) {
                    AppText(
                        text = "\u09ac\u0987\u099f\u09bf \u09a1\u09be\u0989\u09a8\u09b2\u09cb\u09a1 \u0995\u09b0\u09be \u09a8\u09c7\u0987\u0964 \u09aa\u09cd\u09b0\u09a5\u09ae\u09c7 \u09ac\u0987\u099f\u09bf \u09a1\u09be\u0989\u09a8\u09b2\u09cb\u09a1 \u0995\u09b0\u09c1\u09a8\u0964",
                        color = Color(0xFFC62828),
                        fontSize = 13.sp,
                        modifier = Modifier.padding(top = 8.dp)
                    )
                    val pickedBook: PageLink.Choice? = pickedState.value
                    if ((if (pickedBook != null) pickedBook.bookId else 0) > 0) {
                        Icon(
                            imageVector = Icons.Default.Download,
                            contentDescription = "\u09a1\u09be\u0989\u09a8\u09b2\u09cb\u09a1",
                            tint = Color(0xFF2E7D32),
                            modifier = Modifier
                                .padding(top = 8.dp)
                                .size(36.dp)
                                .clickable {
                                    // The choice is read again at click time. A click does nothing
                                    // when no choice is picked or when the picked id has no entry
                                    // in the loaded catalog.
                                    val choice = pickedState.value ?: return@clickable
                                    val id = choice.bookId
                                    val book = linkCatalogState.value.firstOrNull { it.bookId == id }
                                        ?: return@clickable
                                    // The watch flag is set before the download starts. The
                                    // callback then records the catalog book as pending in
                                    // `pendingDownloadState`.
                                    watchFileState.value = true
                                    beginBookDownload(context, book) {
                                        pendingDownloadState.value = book
                                    }
                                }
                        )
                    }
                } else {
                    // Every kind that reaches this branch gets the page field: "reading", "phone",
                    // "app" with a file, and any other non-web kind.
                    AppText(
                        text = "\u09aa\u09cd\u09af\u09be\u09b0\u09be\u09b0 \u099c\u09be\u09af\u09bc\u0997\u09be",
                        color = Color.DarkGray,
                        fontSize = 12.sp,
                        modifier = Modifier.padding(top = 8.dp)
                    )

                    // Same digit filter as the app tab's field: digits only, at most five
                    // characters.
                    OutlinedTextField(
                        value = pageTextState.value,
                        onValueChange = { t: String ->
                            pageTextState.value =
                                t.filter { character: Char -> Character.isDigit(character) }
                                    .take(5)
                        },
                        label = { AppText("পৃষ্ঠা নম্বর") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number
                        ),
                        modifier = Modifier.fillMaxWidth()
                    )

                    val pNum: Int? = pageTextState.value.toIntOrNull()
                    // The scrollable preview needs both a file and a page of at least 1. Otherwise
                    // a notice and the manual slider are shown.
                    if (shownForSpot != null && (if (pNum != null) pNum.toInt() else 0) >= 1) {
                        AppText(
                            text = "\u09b8\u09cd\u0995\u09cd\u09b0\u09cb\u09b2 \u0995\u09b0\u09c7 \u099c\u09be\u09af\u09bc\u0997\u09be \u09a6\u09c7\u0996\u09be\u09a8",
                            color = Color(0xFF757575),
                            fontSize = 11.sp,
                            modifier = Modifier.padding(top = 6.dp)
                        )

                        LinkPageSpot(
                            shownForSpot,
                            Integer.parseInt(pageTextState.value)
                        ) { v: Float ->
                            alignState.floatValue = v
                        }
                    } else {
                        // The notice tells the two failures apart: a missing file gets one text,
                        // and a missing or zero page gets the other.
                        AppText(
                            text = if (shownForSpot == null)
                                "\u09aa\u09be\u09a4\u09be\u09b0 \u099b\u09ac\u09bf \u09a8\u09c7\u0987"
                            else
                                "\u09aa\u09be\u09a4\u09be \u09a8\u09ae\u09cd\u09ac\u09b0 \u09a6\u09bf\u09a8",
                            color = Color(0xFF757575),
                            fontSize = 11.sp,
                            modifier = Modifier.padding(top = 6.dp)
                        )

                        // Manual vertical position when no page preview can be shown
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            AppText(
                                text = "\u0989\u09aa\u09b0",
                                color = Color.Gray,
                                fontSize = 11.sp
                            )
                            // The slider uses the default 0 to 1 range, the same scale
                            // `LinkPageSpot` reports. Both therefore write `alignState` in the
                            // same units, 0 at the top and 1 at the bottom.
                            Slider(
                                value = alignState.floatValue,
                                onValueChange = { v: Float -> alignState.floatValue = v },
                                modifier = Modifier.weight(1.0f)
                            )
                            AppText(
                                text = "\u09a8\u09bf\u099a",
                                color = Color.Gray,
                                fontSize = 11.sp
                            )
                        }
                    }
                }

            }

        }
    }
}

/** One of the two web-link tabs (browser / in the app); a tab locked by the other's link is dimmed. */
@Composable
private fun WebTab(label: String, selected: Boolean, enabled: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // Clicks are turned off when `enabled` is false. A selected tab is green with white text even
    // if disabled; an unselected tab has dark gray text when enabled and light gray when locked.
    Surface(
        modifier = modifier.clickable(enabled = enabled, onClick = onClick),
        shape = RoundedCornerShape(10.dp),
        color = if (selected) Color(0xFF2E7D32) else Color(0xFFF1F1F1),
    ) {
        AppText(
            text = label,
            color = if (selected) Color.White else if (enabled) Color.DarkGray else Color.LightGray,
            fontSize = 12.sp,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp),
        )
    }
}

/** Name and link fields of a web link, with the link's check button and its result. */
@Composable
private fun WebLinkFields(
    name: String,
    onName: (String) -> Unit,
    url: String,
    ok: Boolean?,
    size: String,
    onUrl: (String) -> Unit,
    onCheck: () -> Unit,
) {
    // Stateless: every value comes from the caller and every edit goes back through `onName` or
    // `onUrl`, so both tabs can reuse it with their own states.
    OutlinedTextField(
        value = name,
        onValueChange = onName,
        label = { AppText("নাম") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    OutlinedTextField(
        value = url,
        onValueChange = onUrl,
        label = { AppText("পিডিএফ লিংক") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The check button is disabled while the URL is blank.
        TextButton(onClick = onCheck, enabled = url.isNotBlank()) { AppText("লিংক যাচাই") }
        // `ok` has three states. Null means no result yet (every URL edit resets it), true shows
        // the size when one is known, and false shows a red failure text.
        when (ok) {
            true -> AppText(if (size.isBlank()) "লিংক ঠিক আছে" else "লিংক ঠিক আছে ($size)", color = Color(0xFF2E7D32), fontSize = 12.sp)
            false -> AppText("এই লিংকে পিডিএফ পাওয়া যায়নি", color = Color(0xFFC62828), fontSize = 12.sp)
            null -> Unit
        }
    }
}

/** Checks the browser link: a link that answers with a PDF is kept as a browser link. */
private suspend fun checkBrowserLink(
    url: MutableState<String>,
    ok: MutableState<Boolean?>,
    size: MutableState<String>,
    webMode: MutableState<String>,
) {
    // The trimmed URL is captured before the probe so the result can be matched against it
    // afterwards.
    val probed = url.value.trim()
    // The probe runs on the IO dispatcher; the state writes after it run back in the caller's
    // context.
    val r = withContext(Dispatchers.IO) { UserOwnBook.probe(probed) }
    // If the URL field changed while the probe ran, the result belongs to old text and is dropped.
    // The edit itself has already reset the result fields.
    if (url.value.trim() != probed) return
    ok.value = r.ok
    size.value = r.sizeLabel
    // The mode becomes "browser" only on success; a failed probe leaves it blank.
    webMode.value = if (r.ok) "browser" else ""
}

/**
 * Page [page] (1-based) of [file], scrolled in a short window; the position at the window's middle
 * line is reported to [onAlign] as a fraction of the page height (0 top, 1 bottom).
 */
@Composable
private fun LinkPageSpot(file: File, page: Int, onAlign: (Float) -> Unit) {
    val density = LocalDensity.current
    // The page is rendered at the pixel width of 280dp, the same width the image is drawn at, so
    // it is not rescaled horizontally.
    val widthPx = with(density) { 280.dp.roundToPx() }
    // Keyed on file and page, so changing either renders again. The value stays null until the
    // render finishes, and `page - 1` turns the 1-based page into a 0-based index.
    val bitmap by produceState<Bitmap?>(null, file, page) {
        value = withContext(Dispatchers.IO) { renderLinkPage(file, page - 1, widthPx) }
    }
    val shown = bitmap
    // A null bitmap, whether from a pending or a failed render, shows a notice and skips the
    // scroll window.
    if (shown == null) {
        AppText("পাতার ছবি নেই", color = Color(0xFF757575), fontSize = 11.sp)
        return
    }
    val scroll = rememberScrollState()
    val windowPx = with(density) { 200.dp.toPx() }
    // Re-runs on every scroll change. The drawn image height is derived from the bitmap's aspect
    // ratio at 280dp width, and width and height are clamped to at least 1 to avoid dividing by
    // zero. Example: a 560 by 792 bitmap gives 280 × 792 / 560 = 396dp; a scroll of 198dp reports
    // 0.5.
    LaunchedEffect(scroll.value, scroll.maxValue) {
        val imageH = with(density) { (280.dp * shown.height / shown.width.coerceAtLeast(1)).toPx() }
        onAlign((scroll.value / imageH.coerceAtLeast(1f)).coerceIn(0f, 1f))
    }
    // A 200dp window with a red 2dp line across its middle marks the chosen spot.
    Box(Modifier.fillMaxWidth().height(200.dp).padding(top = 4.dp)) {
        Column(Modifier.fillMaxWidth().verticalScroll(scroll), horizontalAlignment = Alignment.CenterHorizontally) {
            // Each 100dp spacer equals half the window. The content is therefore image height plus
            // 200dp, and the largest scroll equals the image height. At scroll s the middle line
            // sits s into the image, from 0 (top) to 1 (bottom) of the page.
            Spacer(Modifier.height(100.dp))
            Image(shown.asImageBitmap(), contentDescription = null, modifier = Modifier.width(280.dp))
            Spacer(Modifier.height(100.dp))
        }
        Box(Modifier.fillMaxWidth().height(2.dp).align(Alignment.Center).background(Color(0xFFE53935)))
    }
}
