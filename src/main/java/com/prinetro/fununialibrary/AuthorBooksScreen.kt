/*
 * Renders one writer's page: a top bar with a reader-count badge, a profile block, an about panel
 * with a full-text dialog, a language filter menu and a grid of book covers. AuthorBooksScreen
 * collects the writer's books from AuthorDao as a flow, drops those the viewer may not see, then
 * narrows them with bookMatchesLangFilter using a filter key held in state and stored per writer
 * in SharedPreferences. The reader count and the writer's image and about row are fetched once per
 * writerId inside LaunchedEffect on the IO dispatcher and written into remembered state, so the
 * page first draws without them. The about text is built from WriterAboutRow by pick and life,
 * which choose fields by the "db_lang" preference.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.MutableState
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import com.prinetro.fununialibrary.ui.AuthorProfileBlock
import com.prinetro.fununialibrary.ui.authorReadMillis
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Filter keys offered in the menu, in menu order; loadAuthorLangFilter and saveAuthorLangFilter
 * accept only these keys, so a new language needs an entry here and a branch in
 * bookMatchesLangFilter.
 */
private val AuthorLangFilters = listOf(
    AuthorLangFilter("all", R.string.author_lang_all),
    AuthorLangFilter("bangla", R.string.author_lang_bangla),
    AuthorLangFilter("arabic", R.string.author_lang_arabic),
    AuthorLangFilter("english", R.string.author_lang_english),
    AuthorLangFilter("urdu", R.string.author_lang_urdu)
)

/**
 * Trims and lowercases the book's language label, then compares it with a fixed set of codes,
 * English names and native spellings for each key. For example, bookLang " EN " becomes "en" and
 * matches "english". A null bookLang becomes an empty string, which matches no language key and so
 * passes only "all". An unknown filter key lets every book through.
 */
fun bookMatchesLangFilter(book: Book, filterKey: String): Boolean {
    if (filterKey == "all") return true
    // lowercase() does not change the non-Latin spellings, so those must match the stored text
    // exactly.
    val l = book.bookLang?.trim()?.lowercase().orEmpty()
    return when (filterKey) {
        "bangla" -> l == "bn" || l == "bangla" || l == "bengali" || l == "বাংলা"
        "english" -> l == "en" || l == "english" || l == "ইংরেজি" || l == "ইংরেজী"
        "arabic" -> l == "ar" || l == "arabic" || l == "عربي" || l == "العربية" || l == "আরবি" || l == "আরবী"
        "urdu" -> l == "ur" || l == "urdu" || l == "اردو" || l == "উর্দু"
        else -> true
    }
}

/**
 * Posts the action and writer id through quotaPost and returns the count only when the reply has
 * ok set to true. It returns null for a non-positive id without sending a request, and also for no
 * reply or ok false. A missing count reads as 0, and a negative count is clamped, so -3 becomes 0.
 * The screen calls it inside withContext(Dispatchers.IO).
 */
private fun fetchAuthorReaderCount(writerId: Int): Int? {
    if (writerId <= 0) return null
    val body = "action=authorReaderCount&writerId=$writerId"
    val obj = quotaPost(body) ?: return null
    if (!obj.optBoolean("ok", false)) return null
    return obj.optInt("count", 0).coerceAtLeast(0)
}

/**
 * One preference key per writer, so each author page keeps its own filter; writer 42 uses
 * "author_lang_filter_42".
 */
private fun authorLangFilterKey(writerId: Int): String = "author_lang_filter_$writerId"

/**
 * Normalizes the stored value and falls back to "all" when it is absent or not a known key. A
 * stored " Bangla " reads back as "bangla", while "hindi" reads back as "all".
 */
private fun loadAuthorLangFilter(prefs: SharedPreferences, writerId: Int): String {
    val raw = prefs.getString(authorLangFilterKey(writerId), "all").orEmpty().trim().lowercase()
    return if (AuthorLangFilters.any { it.key == raw }) raw else "all"
}

/**
 * Unknown keys are stored as "all". apply() updates the in-memory preferences at once and writes
 * to disk in the background.
 */
private fun saveAuthorLangFilter(prefs: SharedPreferences, writerId: Int, filterKey: String) {
    val k = if (AuthorLangFilters.any { it.key == filterKey }) filterKey else "all"
    prefs.edit().putString(authorLangFilterKey(writerId), k).apply()
}

/**
 * Page state comes from three sources: the DAO flow for books, two one-shot loads keyed on
 * writerId for the reader count and the writer info, and local filter state seeded from prefs.
 * Book and cover taps are delegated to the caller's callbacks, and refreshTrigger is only passed
 * through to each cover.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AuthorBooksScreen(
    authorName: String,
    writerId: Int,
    authorDao: AuthorDao,
    libraryDao: LibraryDao,
    prefs: SharedPreferences,
    refreshTrigger: Int,
    onBack: () -> Unit,
    onBookClick: (Book) -> Unit,
    onDownload: (Book) -> Unit = {},
    onGroupClick: (String, String) -> Unit = { _, _ -> },
    onOpenPdf: (File, String, Int) -> Unit = { _, _, _ -> },
    onOpenNotes: (Int, String) -> Unit = { _, _ -> },
    onAddToMyDocs: (Book, String) -> Unit = { _, _ -> }
) {
    // Read once when first composed, so a later change to "db_lang" takes effect only when this
    // screen is composed again.
    val dbLang = remember { prefs.getString("db_lang", "bn") ?: "bn" }
    val viewer = rememberLibraryViewer()
    // The flow starts as an empty list, so until the first emission the empty-state layout below
    // is shown.
    val booksFromDb by authorDao.getBooksByWriterId(writerId, viewer).collectAsState(initial = emptyList())
    // Applies allowedFor on top of the viewer-aware query on every recomposition; the result is
    // not remembered.
    val books = booksFromDb.filter { it.allowedFor(viewer) }

    // Keyed on writerId, so moving to another writer loads that writer's stored filter instead of
    // keeping the previous one.
    var langFilter by remember(writerId) { mutableStateOf(loadAuthorLangFilter(prefs, writerId)) }
    // books is a new list on each recomposition, but remember compares its keys with equals, and
    // List equality is structural, so the filter reruns only when the contents or the key change.
    val filteredBooks = remember(books, langFilter) {
        books.filter { bookMatchesLangFilter(it, langFilter) }
    }

    // Null means not loaded yet or the request failed; in both cases the badge is hidden.
    val readerCount = remember(writerId) { mutableStateOf<Int?>(null) }
    // Restarts when writerId changes; the IO result is assigned back in the effect's own coroutine
    // after withContext returns.
    LaunchedEffect(writerId) {
        readerCount.value = withContext(Dispatchers.IO) { fetchAuthorReaderCount(writerId) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    SmartText(
                        text = authorName,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        color = Color.White
                    )
                },
                navigationIcon = {
                    AppIcon(
                        name = "arrow_back",
                        description = "পেছনে যান",
                        onClick = onBack
                    )
                },
                actions = {
                    val count = readerCount.value
                    if (count != null) {
                        // Uses Bengali digits only when the app language is "bn"; every other
                        // language shows Latin digits here.
                        IconWithBadge(
                            tint = Color.White,
                            badgeText = if (appLanguageCode(LocalContext.current) == "bn") count.toBengali() else count.toString()
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF2E7D32))
            )
        },
        containerColor = Color.White
    ) { padding ->
        val totalReadMs = authorReadMillis(authorDao, writerId, viewer)
        // Both hold null until loadAuthorInfo finishes, so the profile block first draws with no
        // image.
        val authorImageLink = remember(writerId) { mutableStateOf<String?>(null) }
        val authorAbout = remember(writerId) { mutableStateOf<WriterAboutRow?>(null) }
        // One load per writerId; if it fails, loadAuthorInfo leaves the values null instead of
        // throwing.
        LaunchedEffect(writerId) {
            loadAuthorInfo(authorDao, writerId, authorImageLink, authorAbout)
        }

        // Tests the viewer-filtered list, not the language-filtered one. With no books at all,
        // only the profile block and a message appear, with no about box and no filter menu.
        if (books.isEmpty()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // bookCount is fixed at 0 because this branch runs only when books is empty.
                AuthorProfileBlock(
                    authorName = authorName,
                    imageLink = authorImageLink.value,
                    bookCount = 0,
                    totalReadMillis = totalReadMs,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 18.dp)
                )
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    SmartText(stringResource(R.string.no_books_found), color = Color.Gray)
                }
            }
            // Returns from the Scaffold content lambda so that the grid layout below is skipped.
            return@Scaffold
        }

        BoxWithConstraints(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
        ) {
            // At 600dp or wider, the page uses wider side padding and three grid columns instead
            // of two.
            val isWide = maxWidth >= 600.dp
            val gridHPadding = if (isWide) 32.dp else 20.dp

            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.Start
                ) {
                    // bookCount counts all visible books, whatever the language filter, while the
                    // header row shows the filtered count. With 10 books, 3 of them English, and
                    // the filter on "english", the profile shows 10 and the header shows 3.
                    AuthorProfileBlock(
                        authorName = authorName,
                        imageLink = authorImageLink.value,
                        bookCount = books.size,
                        totalReadMillis = totalReadMs,
                        onReadTimeClick = null,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 18.dp)
                    )
                    AuthorAboutBox(
                        about = authorAbout.value,
                        dbLang = dbLang
                    )
                }
                // Setting state first recomposes with the new filteredBooks, and the key is then
                // saved for this writer only.
                AuthorBooksHeaderRow(
                    count = filteredBooks.size,
                    langFilter = langFilter,
                    onLangFilterChange = { key ->
                        langFilter = key
                        saveAuthorLangFilter(prefs, writerId, key)
                    }
                )
                // This case is reached when the language filter removes every book while the
                // writer still has some; the message fills the remaining height through weight.
                if (filteredBooks.isEmpty()) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .padding(horizontal = gridHPadding, vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        SmartText(
                            stringResource(R.string.author_no_books_lang),
                            color = Color.Gray,
                            baseFontSize = 14f
                        )
                    }
                } else {
                    // weight(1f) gives the grid the height left below the profile and header, so
                    // only the grid scrolls and the header stays in place.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(if (isWide) 3 else 2),
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentPadding = PaddingValues(horizontal = gridHPadding, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // Every cell receives the same refreshTrigger, which AuthorBookCover hands
                        // on to BookCoverImage.
                        items(filteredBooks) { book ->
                            AuthorBookCover(
                                book = book,
                                dbLang = dbLang,
                                refreshTrigger = refreshTrigger,
                                onClick = { onBookClick(book) }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows at most four lines of the intro, with a fixed fallback when it is blank, plus a link that
 * opens a dialog with the full text from authorAboutText. showFull is local state, so the dialog's
 * open state is lost when this composable leaves composition.
 */
@Composable
private fun AuthorAboutBox(about: WriterAboutRow?, dbLang: String) {
    var showFull by remember { mutableStateOf(false) }
    // Uses the fixed Bengali placeholder when about is null or the intro for the chosen language
    // is blank; it does not fall back to another language's intro.
    val summary = about?.intro(dbLang).orEmpty().ifBlank {
        "এই লেখকের পরিচিতি এখনো নেই।"
    }
    // Rebuilt on every recomposition, even while the dialog is closed.
    val fullText = authorAboutText(about, dbLang)
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 12.dp)
            .border(1.dp, Color(0xFFD7E8D4), RoundedCornerShape(16.dp)),
        shape = RoundedCornerShape(16.dp),
        color = Color(0xFFF4F8F0)
    ) {
        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp)) {
            AppText("লেখকের সম্পর্কে", color = Color(0xFF1E8E4A), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            AppText(
                summary,
                modifier = Modifier.padding(top = 8.dp),
                color = Color(0xFF3E5348),
                fontSize = 14.sp,
                lineHeight = 20.sp,
                maxLines = 4,
                overflow = TextOverflow.Ellipsis
            )
            AppText(
                "বিস্তারিত",
                modifier = Modifier
                    .padding(top = 8.dp)
                    .clickable { showFull = true },
                color = Color(0xFF1E8E4A),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
    if (showFull) {
        // Both a dismiss request and the close button reset showFull, and that removes the dialog.
        Dialog(onDismissRequest = { showFull = false }) {
            // Sized to 80% of the dialog window's available width and height.
            Surface(
                modifier = Modifier
                    .fillMaxWidth(0.8f)
                    .fillMaxHeight(0.8f),
                shape = RoundedCornerShape(16.dp),
                color = Color.White
            ) {
                FullAboutContent(text = fullText, onDismiss = { showFull = false })
            }
        }
    }
}

/**
 * Picks the intro in the requested language through pick, trimmed, or an empty string.
 */
private fun WriterAboutRow.intro(lang: String): String = pick(lang, introBn, introAr, introEn)

/**
 * Builds a heading and nine numbered lines with Bengali labels and numerals, showing a dash for
 * any blank value, so a null row gives the heading and nine dashed lines. With lang "en", a blank
 * nameEn shows a dash even when nameBn is set.
 */
private fun authorAboutText(about: WriterAboutRow?, lang: String): String {
    val name = pick(lang, about?.nameBn, about?.nameAr, about?.nameEn)
    val country = pick(lang, about?.countryBn, about?.countryAr, about?.countryEn)
    val booklang = pick(lang, about?.langBn, about?.langAr, about?.langEn)
    val religion = pick(lang, about?.religionBn, about?.religionAr, about?.religionEn)
    val intro = about?.intro(lang).orEmpty()
    val life = life(about)
    // Formats one line as number, label and value, with the value replaced by a dash when blank.
    fun line(no: String, label: String, value: String) = "$no। $label: ${value.ifBlank { "—" }}"
    return buildString {
        append("পরিচিতি:\n")
        append(line("১", "নাম", name)).append('\n')
        append(line("২", "জন্ম-মৃত্যু", life)).append('\n')
        append(line("৩", "দেশ", country)).append('\n')
        append(line("৪", "ভাষা", booklang)).append('\n')
        append(line("৫", "ধর্ম", religion)).append('\n')
        // These three fields have no language variants; they are only trimmed.
        append(line("৬", "শাখা", about?.shakha?.trim().orEmpty())).append('\n')
        append(line("৭", "মাযহাব", about?.mazhab?.trim().orEmpty())).append('\n')
        append(line("৮", "ধারা", about?.dhara?.trim().orEmpty())).append('\n')
        append(line("৯", "বিস্তারিত আলোচনা", intro))
    }
}

/**
 * "ar" and "en" select those fields, and any other code, including "bn" and unknown ones, selects
 * the Bengali field. A null becomes an empty string and the result is trimmed, with no fallback to
 * another language.
 */
private fun pick(lang: String, bn: String?, ar: String?, en: String?): String {
    val v = when (lang) {
        "ar" -> ar
        "en" -> en
        else -> bn
    }
    return v.orEmpty().trim()
}

/**
 * Joins the miladi and hijri year spans, each with its own suffix, and treats zero or negative
 * years as unknown. Birth 1900 and death 1980, with both hijri years 0, gives "1900–1980 খ্রি.".
 * When both spans are present, they are joined with " / ".
 */
private fun life(row: WriterAboutRow?): String {
    if (row == null) return ""
    // When only one year of a pair is known, span returns that year alone, so "1980" does not tell
    // whether it is the birth or the death year.
    fun span(birth: Int, death: Int): String {
        val b = if (birth > 0) birth.toString() else ""
        val d = if (death > 0) death.toString() else ""
        return when {
            b.isEmpty() && d.isEmpty() -> ""
            b.isEmpty() -> d
            d.isEmpty() -> b
            else -> "$b–$d"
        }
    }
    val miladi = span(row.birthYear, row.deathYear)
    val hijri = span(row.birthHijri, row.deathHijri)
    return when {
        miladi.isNotEmpty() && hijri.isNotEmpty() -> "$miladi খ্রি. / $hijri হি."
        miladi.isNotEmpty() -> "$miladi খ্রি."
        hijri.isNotEmpty() -> "$hijri হি."
        else -> ""
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AuthorBooksHeaderRow(
    count: Int,
    langFilter: String,
    onLangFilterChange: (String) -> Unit
) {
    // Whether the menu is open is local to this row; it closes after a pick or on dismiss.
    var menuExpanded by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // An unknown key finds no entry, and the label then falls back to the "all" label.
    val selected = AuthorLangFilters.find { it.key == langFilter }
    val selectedLabel = stringResource(selected?.labelRes ?: R.string.author_lang_all)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp, bottom = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The count is formatted with app-language digits by localizedCount and inserted into the
        // string resource; weight(1f) lets a long title ellipsize before the chip.
        AppText(
            stringResource(R.string.author_popular_books, localizedCount(context, count)),
            modifier = Modifier.weight(1f),
            fontSize = 16.sp,
            color = Color(0xFF3E2723),
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Spacer(modifier = Modifier.width(8.dp))
        // The Box anchors the DropdownMenu to the chip, so the menu opens beside it.
        Box {
            Row(
                modifier = Modifier
                    .height(28.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .border(1.dp, Color(0xFFBCAAA4), RoundedCornerShape(6.dp))
                    .clickable { menuExpanded = true }
                    .padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppText(
                    selectedLabel,
                    fontSize = 13.sp,
                    color = Color(0xFF3E2723),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Icon(
                    Icons.Filled.ArrowDropDown,
                    contentDescription = null,
                    tint = Color(0xFF6D4C41),
                    modifier = Modifier.size(18.dp)
                )
            }
            DropdownMenu(
                expanded = menuExpanded,
                onDismissRequest = { menuExpanded = false }
            ) {
                // One menu item per AuthorLangFilters entry, in list order; a tap reports the key
                // to the caller and then closes the menu.
                AuthorLangFilters.forEach { item ->
                    DropdownMenuItem(
                        text = {
                            SmartText(
                                stringResource(item.labelRes),
                                baseFontSize = 14f,
                                color = Color(0xFF3E2723)
                            )
                        },
                        onClick = {
                            onLangFilterChange(item.key)
                            menuExpanded = false
                        }
                    )
                }
            }
        }
    }
}

/**
 * Picks the title by dbLang and uses the unknown_book string when that title is null or blank,
 * with no fallback to another language; the whole column is clickable.
 */
@Composable
fun AuthorBookCover(
    book: Book,
    dbLang: String,
    refreshTrigger: Int,
    onClick: () -> Unit
) {
    val title = when (dbLang) {
        "ar" -> book.bookTitle_ar
        "en" -> book.bookTitle_en
        else -> book.bookTitle_bn
    }?.takeIf { it.isNotBlank() } ?: stringResource(R.string.unknown_book)
    // The volume flag goes to BookCoverImage only when isVolume is 1 and a group key is present.
    val hasAnyPart = book.isVolume == 1 && !book.bookGroupKey.isNullOrEmpty()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The aspect ratio sets the cover height from the cell width: a 160dp-wide cell gives
        // about 233.5dp (160 × 216 / 148).
        BookCoverImage(
            link = book.book_image_link,
            hasVolumes = hasAnyPart,
            large = true,
            refreshTrigger = refreshTrigger,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(148f / 216f),
            shape = RoundedCornerShape(8.dp),
            contentScale = ContentScale.Crop
        )
        AppText(
            text = title,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 6.dp),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = TextStyle(
                color = Color(0xFF3E2723),
                fontSize = 12.sp,
                lineHeight = 18.sp
            )
        )
    }
}

// Shows the number with digits of the app language (Bengali, Arabic or Latin).
private fun localizedCount(context: Context, count: Int): String = when (appLanguageCode(context)) {
    "bn" -> count.toBengali()
    "ar" -> count.toArabicDigits()
    else -> count.toString()
}

/**
 * Replaces each ASCII digit in the decimal string, one digit at a time; any other character stays,
 * so -105 becomes "-১০৫".
 */
fun Int.toBengali(): String {
    val englishDigits = listOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9')
    val bengaliDigits = listOf('০', '১', '২', '৩', '৪', '৫', '৬', '৭', '৮', '৯')
    var result = this.toString()
    englishDigits.forEachIndexed { index, digit ->
        result = result.replace(digit, bengaliDigits[index])
    }
    return result
}

/**
 * Works the same way as toBengali but uses Arabic-Indic digits; -105 becomes "-١٠٥".
 */
fun Int.toArabicDigits(): String {
    val englishDigits = listOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9')
    val arabicDigits = listOf('٠', '١', '٢', '٣', '٤', '٥', '٦', '٧', '٨', '٩')
    var result = this.toString()
    englishDigits.forEachIndexed { index, digit ->
        result = result.replace(digit, arabicDigits[index])
    }
    return result
}

/** A top-bar icon button named by its icon ("arrow_back"). */
@Composable
private fun AppIcon(name: String, description: String, onClick: () -> Unit) {
    // Any name other than "arrow_back" falls back to the Person icon.
    val icon = when (name) {
        "arrow_back" -> Icons.AutoMirrored.Filled.ArrowBack
        else -> Icons.Default.Person
    }
    IconButton(onClick = onClick) { Icon(icon, contentDescription = description, tint = Color.White) }
}

/** The readers icon with the reader count as a badge. */
@Composable
private fun IconWithBadge(tint: Color, badgeText: String) {
    BadgedBox(
        badge = { Badge { Text(badgeText) } },
        modifier = Modifier.padding(end = 16.dp),
    ) {
        // The content description comes from a string resource; the badge text is read separately.
        Icon(Icons.Default.Groups, contentDescription = stringResource(R.string.author_reader_count), tint = tint)
    }
}

/** Reads the writer's image and about row into the page's state. */
private suspend fun loadAuthorInfo(
    authorDao: AuthorDao,
    writerId: Int,
    imageLink: MutableState<String?>,
    about: MutableState<WriterAboutRow?>,
) {
    // Both reads run in one IO block, each inside its own runCatching, so when one read fails only
    // that value becomes null and the other is still set.
    val (image, row) = withContext(Dispatchers.IO) {
        runCatching { authorDao.writerImage(writerId) }.getOrNull() to
            runCatching { authorDao.writerAbout(writerId) }.getOrNull()
    }
    // Assigned after withContext returns, on the caller's coroutine, so compose state is written
    // off the IO thread.
    imageLink.value = image
    about.value = row
}

/** The writer's full introduction, scrollable, with a close button. */
@Composable
private fun FullAboutContent(text: String, onDismiss: () -> Unit) {
    // weight(1f) lets the text scroll within the height left above the close button, which stays
    // at the bottom end.
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        AppText(
            text,
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
            color = Color(0xFF3E5348),
            fontSize = 14.sp,
            lineHeight = 22.sp,
        )
        TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) {
            AppText(stringResource(R.string.common_close), color = Color(0xFF1E8E4A))
        }
    }
}
