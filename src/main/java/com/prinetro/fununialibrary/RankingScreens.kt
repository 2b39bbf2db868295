/*
 * Draws the drawer's list pages as full-screen lists under one green top bar: writer and publisher
 * lists, the best-topics hub, the download and reading-time rankings, and the category and
 * publisher book lists. Every page goes through RankScaffold for the bar and back arrow, and draws
 * its entries with RankRow, which numbers them only on ranked pages. Pages that load once use
 * produceState starting at null, so null means still loading and an empty list means there is
 * nothing to show. The reading-time pages keep the chosen period in local state, store it through
 * TopReadersSync, ask it to refresh whenever the period changes, and then read that period's slice
 * of its state flows.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.data.LibraryDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The catalogue's list pages reached from the drawer: writers, best topics and the rankings.

private val RankGreen = Color(0xFF2E7D32)

/**
 * Top bar with a title and back arrow over a body. The body lambda gets a modifier that carries
 * the scaffold's inner padding plus fillMaxSize, and callers put it on their root so their list
 * starts below the bar instead of under it.
 */
@Composable
private fun RankScaffold(title: String, onBack: () -> Unit, content: @Composable (Modifier) -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { AppText(title, color = Color.White, fontWeight = FontWeight.Bold) },
                navigationIcon = { AppIconButton(onBack, "ফিরে যান", Icons.AutoMirrored.Filled.ArrowBack, Modifier, Color.White) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = RankGreen),
            )
        }
    ) { padding -> content(Modifier.padding(padding).fillMaxSize()) }
}

@Composable
private fun RankRow(rank: Int, title: String, detail: String, onClick: (() -> Unit)? = null) {
    // The row is clickable only when onClick is given, so rows such as the top readers give no
    // press feedback. Padding comes after clickable, so the whole padded area reacts to a tap.
    Row(
        modifier = Modifier.fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A rank of zero or less prints an empty label, which still keeps its end padding.
        // Unranked lists pass 0.
        AppText(if (rank > 0) "$rank." else "", modifier = Modifier.padding(end = 10.dp), color = RankGreen, fontWeight = FontWeight.Bold)
        Column(Modifier.weight(1f)) {
            AppText(title, color = Color(0xFF212121), fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 2)
            // A blank detail draws no second line, as in the category list, which passes "".
            if (detail.isNotBlank()) AppText(detail, color = Color(0xFF5D4037), fontSize = 12.sp)
        }
    }
    // The divider is emitted after the Row as a sibling in the caller's layout, so each LazyColumn
    // item ends with its own line.
    HorizontalDivider()
}

/**
 * Centres a grey message in the area it is given. Callers pass the scaffold modifier or
 * fillMaxSize so the message sits in the middle of the free space.
 */
@Composable
private fun EmptyRank(text: String, modifier: Modifier) {
    Box(modifier, contentAlignment = Alignment.Center) { AppText(text, color = Color.Gray) }
}

/**
 * Picks the title column for the book-list language: "ar" and "en" pick their own column and any
 * other value picks Bengali. A null or blank pick falls back to Bengali, and to "" if that is null
 * too. Example: dbLang "en" with a blank English title shows the Bengali title.
 */
private fun bookTitleFor(book: Book, dbLang: String): String = when (dbLang) {
    "ar" -> book.bookTitle_ar
    "en" -> book.bookTitle_en
    else -> book.bookTitle_bn
}.orEmpty().ifBlank { book.bookTitle_bn.orEmpty() }

/**
 * Formats milliseconds by whole minutes, and below one minute shows seconds instead.
 */
private fun readTime(ms: Long): String {
    val mins = ms / 60_000
    return when {
        // Example: 3_900_000 ms is 65 minutes, giving "1 ঘণ্টা 5 মিনিট". 45_000 ms has 0 minutes
        // and falls through to "45 সেকেন্ড".
        mins >= 60 -> "${mins / 60} ঘণ্টা ${mins % 60} মিনিট"
        mins > 0 -> "$mins মিনিট"
        else -> "${ms / 1000} সেকেন্ড"
    }
}

@Composable
private fun PeriodRow(period: TopReaderPeriod, onPick: (TopReaderPeriod) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
        // One button per TopReaderPeriod entry, in declaration order. The current period is green
        // and bold and the others are grey.
        TopReaderPeriod.entries.forEach { p ->
            TextButton(onClick = { onPick(p) }) {
                AppText(p.labelBn, color = if (p == period) RankGreen else Color.Gray, fontWeight = if (p == period) FontWeight.Bold else FontWeight.Normal)
            }
        }
    }
}

/** The writers of the catalogue who have books this viewer may open (drawer "Author"). */
@Composable
fun AuthorListScreen(authorDao: AuthorDao, dbLang: String, onBack: () -> Unit, onOpenAuthor: (Int, String) -> Unit) {
    val viewer = rememberLibraryViewer()
    // The list is empty until the flow's first emission, so the page stays blank while it loads
    // instead of showing a message.
    val authors by authorDao.getAuthorsByLang(dbLang, viewer).collectAsState(initial = emptyList())
    RankScaffold(stringResource(R.string.author_list_title), onBack) { modifier ->
        LazyColumn(modifier) {
            // writerId is the item key, so it must be unique within the list, because LazyColumn
            // rejects duplicate keys.
            items(authors, key = { it.writerId }) { a ->
                RankRow(0, a.name, stringResource(R.string.author_subtitle_count, a.bookCount.toString())) { onOpenAuthor(a.writerId, a.name) }
            }
        }
    }
}

/** The best-topics hub: popular books, most read, popular writers, top readers. */
@Composable
fun BestTopicsScreen(onBack: () -> Unit, onOpen: (String) -> Unit) {
    // Each row passes a fixed route string to onOpen: "popular", "most_read", "popular_authors",
    // "top_readers" and "sync_board".
    RankScaffold(stringResource(R.string.menu_best_topics), onBack) { modifier ->
        Column(modifier) {
            RankRow(0, stringResource(R.string.best_topic_popular_books), stringResource(R.string.best_topic_popular_books_hint)) { onOpen("popular") }
            RankRow(0, stringResource(R.string.best_topic_most_read), stringResource(R.string.best_topic_most_read_hint)) { onOpen("most_read") }
            RankRow(0, stringResource(R.string.best_topic_popular_authors), stringResource(R.string.best_topic_popular_authors_hint)) { onOpen("popular_authors") }
            RankRow(0, stringResource(R.string.best_topic_top_readers), stringResource(R.string.best_topic_top_readers_hint)) { onOpen("top_readers") }
            RankRow(0, stringResource(R.string.best_topic_sync_board), stringResource(R.string.best_topic_sync_board_hint)) { onOpen("sync_board") }
        }
    }
}

/** Books by downloads, as the server ranks them (else the local candidates), for this viewer. */
@Composable
fun PopularBooksScreen(libraryDao: LibraryDao, dbLang: String, onBack: () -> Unit, onOpenDetail: (Book) -> Unit) {
    val context = LocalContext.current
    val viewer = rememberLibraryViewer()
    // Null until the IO lookup finishes. The state is keyed on viewer, so a different viewer
    // reruns resolvePopularForViewer.
    val books by produceState<List<Book>?>(null, viewer) {
        value = withContext(Dispatchers.IO) { resolvePopularForViewer(context, libraryDao, viewer) }
    }
    RankScaffold(stringResource(R.string.best_topic_popular_books), onBack) { modifier ->
        val list = books.orEmpty()
        // Only a finished, empty result shows the empty message. While loading (null), the list is
        // drawn with no rows.
        if (books != null && list.isEmpty()) EmptyRank(stringResource(R.string.popular_books_empty), modifier)
        else LazyColumn(modifier) {
            items(list.size) { i ->
                val b = list[i]
                // The rank is the 1-based position in the returned order, and a null download
                // count shows as 0.
                RankRow(i + 1, bookTitleFor(b, dbLang), stringResource(R.string.popular_books_downloads, b.downloadCount ?: 0)) { onOpenDetail(b) }
            }
        }
    }
}

/** Books by the time all readers spent in them, per month, year or all time. */
@Composable
fun MostReadScreen(libraryDao: LibraryDao, dbLang: String, onBack: () -> Unit, onOpenDetail: (Book) -> Unit) {
    val context = LocalContext.current
    val viewer = rememberLibraryViewer()
    // Starts at the stored preferred period. remember keeps the pick across recompositions, but
    // not once the screen leaves composition.
    var period by remember { mutableStateOf(TopReadersSync.preferredPeriod(context)) }
    val totals by TopReadersSync.bookTotals.collectAsState()
    // Relaunched on the first composition and on each period change, so switching tabs asks
    // TopReadersSync for that period's totals.
    LaunchedEffect(period) { TopReadersSync.refresh(context, period) }
    val ranked = totals[period].orEmpty()
    // Reruns when the ranked pairs or the viewer change. It looks up all ranked ids in one IO
    // query (skipped when there are none), then keeps the ranked order while dropping ids that
    // have no local book or that the viewer may not open. Example: ranked [(7, 120000), (3,
    // 60000)] with book 7 not allowed shows book 3 as rank 1, with "2 মিনিট".
    val books by produceState(emptyList<Pair<Book, Long>>(), ranked, viewer) {
        val ids = ranked.map { it.first }
        val byId = if (ids.isEmpty()) emptyMap() else withContext(Dispatchers.IO) { libraryDao.getBooksByIds(ids).associateBy { it.bookId } }
        value = ranked.mapNotNull { (id, ms) -> byId[id]?.takeIf { it.allowedFor(viewer) }?.let { it to ms } }
    }
    RankScaffold(stringResource(R.string.best_topic_most_read), onBack) { modifier ->
        Column(modifier) {
            // Picking a period updates local state, which reruns the refresh effect, and also
            // stores it as the preferred period that all three reading-time pages start from.
            PeriodRow(period) { period = it; TopReadersSync.setPreferredPeriod(context, it) }
            if (books.isEmpty()) EmptyRank(stringResource(R.string.most_read_empty), Modifier.fillMaxSize())
            else LazyColumn {
                items(books.size) { i ->
                    val (b, ms) = books[i]
                    RankRow(i + 1, bookTitleFor(b, dbLang), stringResource(R.string.most_read_total_time, readTime(ms))) { onOpenDetail(b) }
                }
            }
        }
    }
}

/** Writers by the time all readers spent in their books. */
@Composable
fun PopularAuthorsScreen(authorDao: AuthorDao, dbLang: String, onBack: () -> Unit, onOpenAuthor: (Int, String) -> Unit) {
    val context = LocalContext.current
    val viewer = rememberLibraryViewer()
    var period by remember { mutableStateOf(TopReadersSync.preferredPeriod(context)) }
    val totals by TopReadersSync.authorTotals.collectAsState()
    val authors by authorDao.getAuthorsByLang(dbLang, viewer).collectAsState(initial = emptyList())
    LaunchedEffect(period) { TopReadersSync.refresh(context, period) }
    // Maps writer id to name for the writers this viewer may see. The map both filters the totals
    // and supplies the names.
    val names = authors.associate { it.writerId to it.name }
    // Only totals whose writer is in names survive, sorted by time in descending order, so
    // names.getValue below always finds the id. Example: totals {4: 90000, 9: 300000} with writer
    // 4 absent from names leaves one row, writer 9 at rank 1.
    val ranked = totals[period].orEmpty().entries.filter { it.key in names }.sortedByDescending { it.value }
    RankScaffold(stringResource(R.string.best_topic_popular_authors), onBack) { modifier ->
        Column(modifier) {
            PeriodRow(period) { period = it; TopReadersSync.setPreferredPeriod(context, it) }
            LazyColumn {
                items(ranked.size) { i ->
                    val (id, ms) = ranked[i]
                    RankRow(i + 1, names.getValue(id), readTime(ms)) { onOpenAuthor(id, names.getValue(id)) }
                }
            }
        }
    }
}

/** Readers by their reading time, per month, year or all time. */
@Composable
fun TopReadersScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    var period by remember { mutableStateOf(TopReadersSync.preferredPeriod(context)) }
    val byPeriod by TopReadersSync.byPeriod.collectAsState()
    LaunchedEffect(period) { TopReadersSync.refresh(context, period) }
    // The readers for the chosen period, or an empty list until TopReadersSync holds one for it.
    val readers = byPeriod[period].orEmpty()
    RankScaffold(stringResource(R.string.best_topic_top_readers), onBack) { modifier ->
        Column(modifier) {
            PeriodRow(period) { period = it; TopReadersSync.setPreferredPeriod(context, it) }
            LazyColumn {
                items(readers.size) { i ->
                    val r = readers[i]
                    // Reader rows get no onClick, so they cannot be tapped. The detail joins the
                    // book count and the formatted time.
                    RankRow(i + 1, r.displayName, "${r.bookCount} টি বই · ${readTime(r.totalMs)}")
                }
            }
        }
    }
}

/** The name of a publisher's book row in the book-list language, Bengali when that one is blank. */
private fun publisherNameFor(hit: PublisherBookHit, dbLang: String): String = when (dbLang) {
    "ar" -> hit.ar
    "en" -> hit.en
    else -> hit.bn
}.ifBlank { hit.bn }

/** A publisher's row counts as the books booksForPublisher lists: single books and each volume group once. */
private fun PublisherBookHit.listed(): Boolean =
    isNote == 0 && ((isVolume == 1 && !bookGroupKey.isNullOrEmpty()) || (isVolume == 0 && bookGroupKey.isNullOrEmpty()))

/** The publishers of the catalogue's books that this viewer may open (drawer "Publisher"). */
@Composable
fun PublisherListScreen(authorDao: AuthorDao, dbLang: String, onBack: () -> Unit, onOpenPublisher: (Int, String) -> Unit) {
    val viewer = rememberLibraryViewer()
    // Null while loading. It reruns when the viewer or dbLang changes, because both the access
    // filter and the name language depend on them.
    val publishers by produceState<List<Pair<String, Int>>?>(null, viewer, dbLang) {
        value = withContext(Dispatchers.IO) {
            // Keeps the listed rows that the viewer may open and that have a name in this
            // language, counts rows per displayed name, and sorts the pairs by name in plain
            // string order. Example: two listed rows under one publisher name yield (name, 2).
            authorDao.publisherBookHits()
                .filter { it.listed() && bookAllowed(it.bookId, it.pdfAccess, viewer) && publisherNameFor(it, dbLang).isNotBlank() }
                .groupingBy { publisherNameFor(it, dbLang) }.eachCount()
                .toList().sortedBy { it.first }
        }
    }
    RankScaffold(stringResource(R.string.publisher_list_title), onBack) { modifier ->
        val list = publishers.orEmpty()
        if (publishers != null && list.isEmpty()) EmptyRank(stringResource(R.string.publisher_empty), modifier)
        else LazyColumn(modifier) {
            items(list.size) { i ->
                val (name, count) = list[i]
                // The first argument to onOpenPublisher is the row's 1-based position in this
                // name-sorted list. The second is the displayed name.
                RankRow(0, name, stringResource(R.string.publisher_books, count)) { onOpenPublisher(i + 1, name) }
            }
        }
    }
}

/** The books of one publisher that this viewer may open; a book opens its details. */
@Composable
fun PublisherBooksScreen(publisherName: String, authorDao: AuthorDao, dbLang: String, onBack: () -> Unit, onOpenDetail: (Book) -> Unit) {
    val viewer = rememberLibraryViewer()
    // Null while loading. It reloads when the publisher name or the viewer changes, running both
    // the query and the access filter on IO.
    val books by produceState<List<Book>?>(null, publisherName, viewer) {
        value = withContext(Dispatchers.IO) {
            // The same name is given for all three name parameters, since the list page may have
            // taken it from the ar, en or bn column.
            authorDao.booksForPublisher(publisherName, publisherName, publisherName).filter { it.allowedFor(viewer) }
        }
    }
    RankScaffold(publisherName, onBack) { modifier ->
        val list = books.orEmpty()
        if (books != null && list.isEmpty()) EmptyRank(stringResource(R.string.no_books_found), modifier)
        else LazyColumn(modifier) {
            items(list.size) { i ->
                val b = list[i]
                // The writer name follows the same rule as bookTitleFor: the chosen column, else
                // Bengali, else "".
                val writer = when (dbLang) {
                    "ar" -> b.writerName_ar
                    "en" -> b.writerName_en
                    else -> b.writerName_bn
                }.orEmpty().ifBlank { b.writerName_bn.orEmpty() }
                RankRow(0, bookTitleFor(b, dbLang), writer) { onOpenDetail(b) }
            }
        }
    }
}

/** The books of one app category that this viewer may open; a book opens its details. */
@Composable
fun AppCategoryBooksScreen(categoryId: Int, categoryName: String, libraryDao: LibraryDao, dbLang: String, onBack: () -> Unit, onOpenDetail: (Book) -> Unit) {
    val viewer = rememberLibraryViewer()
    // Starts empty and collects the category flow for as long as this producer runs. A new
    // categoryId or viewer cancels that collection and starts another.
    val books by produceState(emptyList<Book>(), categoryId, viewer) {
        libraryDao.getBooksByAppCategory(categoryId, viewer).collect(AppCategoryBooksCollector(this, viewer))
    }
    RankScaffold(categoryName, onBack) { modifier ->
        LazyColumn(modifier) {
            items(books.size) { i ->
                val b = books[i]
                // Rows are unranked and pass "" as the detail, so only the title line shows.
                RankRow(0, bookTitleFor(b, dbLang), "") { onOpenDetail(b) }
            }
        }
    }
}
