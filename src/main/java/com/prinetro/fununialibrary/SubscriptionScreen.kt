/*
 * Builds the subscription page, its figure cards and chart, expandable section headers, a
 * drop-down picker and the payment dialog. SubscriptionScreen keeps every figure in remembered
 * states. One effect, keyed on `tick`, syncs the `download_quota` preferences and reads them
 * together with the catalogue database and the payment history. A second effect, keyed on
 * `listTick`, reloads the own web books. Setting `payBook` opens DownloadPayDialog, which shows
 * the amount form until `pageUrl` holds a URL and then shows that page in a WebView. A paid result
 * clears `payBook` and bumps `tick`, so the figures reload before `onAllow` runs.
 */
package com.prinetro.fununialibrary

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import com.prinetro.fununialibrary.data.AppDatabase
import com.prinetro.fununialibrary.data.Book
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.jvm.internal.Ref

/** Fee of one own-library attachment past the free ones, and of the one-time unlock, in taka. */
fun ownAttachFee(context: Context): Double = 50.0

/** One figure of the subscription page: title, value and a line of detail on a tinted card. */
@Composable
fun SubscriptionFeatureCard(
    title: String,
    value: String,
    detail: String,
    color: Color,
    background: Color,
    icon: ImageVector,
    badge: ImageVector,
) {
    Surface(Modifier.fillMaxWidth().padding(vertical = 4.dp), shape = RoundedCornerShape(14.dp), color = background) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, null, tint = color, modifier = Modifier.size(26.dp))
            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                AppText(title, color = color, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                AppText(value, color = Color(0xFF14332A), fontSize = 20.sp, fontWeight = FontWeight.Bold)
                AppText(detail, color = ProfileMuted, fontSize = 12.sp)
            }
            // The badge is drawn only when it is a different vector from the icon, so passing the
            // same ImageVector twice hides it.
            if (badge != icon) Icon(badge, null, tint = color.copy(alpha = .5f), modifier = Modifier.size(18.dp))
        }
    }
}

/** The phone's books by kind, as one bar of four parts with their counts. */
@Composable
fun SubscriptionCategoryChart(breakdown: PhoneBookBreakdown, modifier: Modifier = Modifier) {
    // The four kinds in fixed order: free catalogue, paid catalogue, free own and paid own, each
    // with its label resource, count and colour.
    val parts = listOf(
        Triple(R.string.sub_chart_free, breakdown.freeCatalog, Color(0xFF2E7D32)),
        Triple(R.string.sub_chart_paid, breakdown.paidCatalog, Color(0xFFB8892D)),
        Triple(R.string.sub_chart_free_own, breakdown.freeOwn, Color(0xFF2F6FED)),
        Triple(R.string.sub_chart_paid_own, breakdown.paidOwn, Color(0xFF6F52B9)),
    )
    Column(modifier.fillMaxWidth()) {
        AppText(stringResource(R.string.sub_chart_title), fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // The grey rounded track fills the whole width. When every count is zero it is the only
        // thing shown.
        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp).height(14.dp).background(Color(0xFFE5E7EB), RoundedCornerShape(7.dp))) {
            // Zero counts are dropped because Compose's `weight` rejects values that are not
            // positive. Each remaining part takes its share of the width, so counts 3, 1, 0 and 0
            // give segments of 3/4 and 1/4.
            parts.filter { it.second > 0 }.forEach { (_, count, color) ->
                Box(Modifier.weight(count.toFloat()).height(14.dp).background(color))
            }
        }
        // The legend lists all four kinds, zero counts included, each in its segment colour.
        parts.forEach { (label, count, color) -> AppText(stringResource(label, count), color = color, fontSize = 13.sp) }
        // The total comes from `breakdown.total`, not from a sum taken here.
        AppText(stringResource(R.string.sub_chart_total, breakdown.total), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** A section title that opens and closes its section. */
@Composable
fun SubscriptionExpandHeader(
    title: String,
    expanded: Boolean,
    onToggle: () -> Unit,
    fontSize: TextUnit,
    modifier: Modifier = Modifier,
) {
    // The whole row is the tap target. The open flag lives with the caller, which flips it in
    // `onToggle`.
    Row(modifier.fillMaxWidth().clickable(onClick = onToggle), verticalAlignment = Alignment.CenterVertically) {
        AppText(title, Modifier.weight(1f), color = ProfileGreen, fontSize = fontSize, fontWeight = FontWeight.Bold)
        Icon(if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown, null, tint = ProfileGreen)
    }
}

/**
 * Callable only inside an AnimatedVisibility content block. SubscriptionAnimatedContent builds the
 * content from the download figures and the shared states, and the result is invoked with this
 * scope.
 */
@Composable
internal fun AnimatedVisibilityScope.SubscriptionDownloadStats(
    context: Context,
    freeUsed: Int,
    paidUsed: Int,
    remaining: Int,
    remainDetail: String,
    walletTk: MutableState<Double>,
    canUnlockTools: MutableState<Boolean>,
    translateSpendTk: MutableState<Double>,
    ownAttached: MutableState<Int>,
    ownPaid: MutableState<Boolean>,
    ownExisting: MutableState<Int>,
) {
    // The states are passed as holders rather than as values.
    SubscriptionAnimatedContent(
        context, freeUsed, paidUsed, remaining, remainDetail, walletTk, canUnlockTools,
        translateSpendTk, ownAttached, ownPaid, ownExisting,
    )(this)
}

/**
 * Callable only inside an AnimatedVisibility content block, like SubscriptionDownloadStats. The
 * tool figures' content is built from the summary state and invoked with this scope.
 */
@Composable
internal fun AnimatedVisibilityScope.SubscriptionToolList(
    toolSummary: MutableState<PdfToolPass.Summary>,
    onOpenBook: (File, String, Int) -> Unit,
) {
    SubscriptionToolStatsContent(onOpenBook, toolSummary)(this)
}

/** The PDF tools' figures: per tool, items attached, still on the phone, and deleted. */
@Composable
fun PdfToolStatsTable(summary: PdfToolPass.Summary, onOpenBook: (File, String, Int) -> Unit, compact: Boolean) {
    // Each of the four header cells and each row cell below has weight 1, so the columns line up
    // at a quarter of the width each.
    val cells = listOf(R.string.sub_col_tool, R.string.sub_col_attached, R.string.sub_col_existing, R.string.sub_col_deleted)
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Row(Modifier.fillMaxWidth()) {
            cells.forEach { AppText(stringResource(it), Modifier.weight(1f), fontWeight = FontWeight.Bold, fontSize = 13.sp) }
        }
        summary.rows.forEach { row ->
            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                AppText(PdfToolPass.title(row.tool), Modifier.weight(1f), fontSize = 13.sp)
                // Counts are shown through toBengali.
                AppText(toBengali(row.attached), Modifier.weight(1f), fontSize = 13.sp)
                AppText(toBengali(row.existing), Modifier.weight(1f), fontSize = 13.sp)
                AppText(toBengali(row.deleted), Modifier.weight(1f), fontSize = 13.sp)
            }
            // The paid-until line is added under a row only in the full (not compact) table, and
            // only for a paid tool with a non-blank stamp.
            if (!compact && row.paid && row.paidUntil.isNotBlank()) {
                AppText(PdfToolPass.formatStamp(row.paidUntil), color = ProfileMuted, fontSize = 11.sp)
            }
        }
    }
}

/** A labelled drop-down of [options] (value to shown text). */
@Composable
fun PaymentPeriodPick(
    label: String,
    value: String,
    options: List<Pair<Int, String>>,
    selectedValue: Int,
    onValueChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The menu's open flag is local to this picker. Only the chosen value leaves it, through
    // `onValueChange`.
    val open = remember { mutableStateOf(false) }
    Box(modifier) {
        OutlinedButton(onClick = { open.value = true }, modifier = Modifier.fillMaxWidth()) {
            // The button shows the caller's `value` text, which is passed separately from
            // `selectedValue` and is not looked up in `options`.
            AppText("$label: $value", color = ProfileGreen)
        }
        DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
            // The entry equal to `selectedValue` is bold. Tapping an entry closes the menu first
            // and then reports its value.
            options.forEach { (v, text) ->
                DropdownMenuItem(
                    text = { AppText(text, fontWeight = if (v == selectedValue) FontWeight.Bold else null) },
                    onClick = { open.value = false; onValueChange(v) },
                )
            }
        }
    }
}

/**
 * The payment dialog of [book] (id -3 = own-library unlock, else a wallet top-up): the amount
 * form, then the payment page in a WebView until it ends.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun DownloadPayDialog(book: Book, onClose: () -> Unit, onAllow: (Book) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Book id -3 marks the own-library unlock. Every other id is treated as a wallet top-up,
    // including -2 from walletBook.
    val unlockOwn = book.bookId == -3
    // The profile is read once, when the dialog first composes. Its first element is used as the
    // email.
    val profile = remember { ProfileManager(context).getProfile() }
    val email = profile.first.orEmpty()
    val message = remember { mutableStateOf(if (unlockOwn) "২০টি বইয়ের পর নিজের লাইব্রেরিতে আরও বই যোগ করতে একবার আনলক করুন।" else "ওয়ালেটে টাকা লোড করলে ফ্রি বইয়ের পর বই নেওয়া যাবে।") }
    val countText = remember { mutableStateOf("") }
    val payNotice = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val pageUrl = remember { mutableStateOf("") }
    // Dismissing is ignored while `busy` is true, so a payment in progress cannot be closed by
    // tapping outside.
    Dialog(onDismissRequest = { if (!busy.value) onClose() }) {
        Surface(shape = RoundedCornerShape(18.dp), color = Color.White) {
            // A blank `pageUrl` shows the amount form. Once it holds a URL, the WebView takes the
            // dialog's place.
            if (pageUrl.value.isBlank()) {
                // A count that does not parse as an integer is passed as 0. The profile's three
                // values go along as one Triple.
                DownloadPayDialogContent(
                    unlockOwn, context, countText.value.toIntOrNull() ?: 0, scope, email, onAllow, book, onClose,
                    message, countText, payNotice, busy, Triple(email, profile.second.orEmpty(), profile.third.orEmpty()), pageUrl,
                )()
            } else {
                // The URL is read once here; the factory and the finish callback both use this
                // copy.
                val url = pageUrl.value
                AndroidView(
                    factory = { ctx ->
                        QuietWebView(ctx).apply {
                            settings.javaScriptEnabled = true
                            // The bridge is registered under the name "PayChromeBridge", the name
                            // the page's JavaScript uses to reach it.
                            addJavascriptInterface(PayChromeBridge(ctx), "PayChromeBridge")
                            // A fresh flag for each WebView the factory builds, shared only with
                            // this page's client.
                            val done = Ref.BooleanRef()
                            // When the client reports a final status, finishDownloadPay runs in
                            // the dialog's scope. It gets the `id` query parameter of the page
                            // URL, or an empty string when the URL has none.
                            webViewClient = PayPageWebViewClient(ctx, this, done) { status ->
                                scope.launch {
                                    finishDownloadPay(
                                        context, Uri.parse(url).getQueryParameter("id").orEmpty(), status,
                                        unlockOwn, book, onAllow, busy, message, pageUrl,
                                    )
                                }
                            }
                            loadUrl(url)
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(480.dp),
                )
            }
        }
    }
}

/**
 * The `subscription` page: the account's free and paid books, downloads left, wallet, translation
 * spend, own-library attachments and PDF-tool figures; wallet top-up; payment history by month.
 * A book waiting for payment ([payBook]) opens the payment dialog; a paid result goes to [onAllow].
 */
@Composable
fun SubscriptionScreen(
    onBack: () -> Unit,
    onOpenPdf: (File, String, Int) -> Unit,
    payBook: MutableState<Book?>,
    onAllow: (Book) -> Unit,
) {
    val context = LocalContext.current
    val email = remember { ProfileManager(context).getProfile().first.orEmpty() }
    // The preferences file that syncDownloadQuota fills and the load effect below reads.
    val quota = remember { context.getSharedPreferences("download_quota", Context.MODE_PRIVATE) }
    // Stays false until the first load has set every figure, and is handed to the figures section.
    val numbersReady = remember { mutableStateOf(false) }
    // free used, paid books and downloads left, as the server last reported them
    val counts = remember { mutableStateOf(Triple(0, 0, 0)) }
    // Each increment reruns the load effect. The paid-dialog callback increments it.
    val tick = remember { mutableIntStateOf(0) }
    val phoneBreakdown = remember { mutableStateOf(PhoneBookBreakdown(0, 0, 0, 0)) }
    // The download figures start open. The tool figures and the book lists start closed.
    val showDownloadStats = remember { mutableStateOf(true) }
    val showToolStats = remember { mutableStateOf(false) }
    val showFreeList = remember { mutableStateOf(false) }
    val walletTk = remember { mutableStateOf(0.0) }
    val canUnlockTools = remember { mutableStateOf(false) }
    val translateSpendTk = remember { mutableStateOf(0.0) }
    val ownAttached = remember { mutableStateOf(0) }
    val ownPaid = remember { mutableStateOf(false) }
    val ownExisting = remember { mutableStateOf(0) }
    val toolSummary = remember { mutableStateOf(PdfToolPass.Summary(emptyList())) }
    val freeBooks = remember { mutableStateOf<List<SubscriptionBook>>(emptyList()) }
    val history = remember { mutableStateOf<List<PaymentNote>>(emptyList()) }
    // The own web books, whose PDF can be fetched again from its link when it is gone from the phone.
    val scope = rememberCoroutineScope()
    val ownBooks = remember { mutableStateOf<List<SubscriptionBook>>(emptyList()) }
    val showOwnList = remember { mutableStateOf(false) }
    // Shared with the fetch callback. `webBusy` holds the own-book id being fetched and is
    // compared with each row's `ownId`, and `webProgress` is a 0–1 fraction.
    val webStop = remember { java.util.concurrent.atomic.AtomicBoolean(false) }
    val webBusy = remember { mutableIntStateOf(0) }
    val webProgress = remember { androidx.compose.runtime.mutableFloatStateOf(0f) }
    val webSize = remember { mutableStateOf("") }
    // Each increment reruns the own-book list effect. It is handed to the fetch callback.
    val listTick = remember { mutableIntStateOf(0) }
    // Built once. Each row's upload button calls it with that book's own id.
    val startWebFor = remember { SubscriptionScreenWebProgressCallback(webStop, scope, webBusy, webProgress, webSize, context, listTick) }
    // Fixed at first composition. The history picker starts at this month and year.
    val today = remember { java.time.LocalDate.now() }
    val selectedMonth = remember { mutableIntStateOf(today.monthValue) }
    val selectedYear = remember { mutableIntStateOf(today.year) }
    val monthLabels = listOf(
        R.string.sub_pay_m1, R.string.sub_pay_m2, R.string.sub_pay_m3, R.string.sub_pay_m4, R.string.sub_pay_m5, R.string.sub_pay_m6,
        R.string.sub_pay_m7, R.string.sub_pay_m8, R.string.sub_pay_m9, R.string.sub_pay_m10, R.string.sub_pay_m11, R.string.sub_pay_m12,
    ).map { stringResource(it) }

    // A book sent here for payment (from a download or the own library) opens the payment dialog.
    LaunchedEffect(Unit) {
        // A pay request left in LibraryPageRequest is taken once and only when no dialog is
        // already pending. It is then cleared so it does not reopen on a later visit.
        LibraryPageRequest.payBook?.let { if (payBook.value == null) payBook.value = it }
        LibraryPageRequest.payBook = null
    }
    LaunchedEffect(tick.intValue) {
        // The quota sync runs on IO and finishes before any of the preference reads below.
        withContext(Dispatchers.IO) { syncDownloadQuota(context) }
        walletTk.value = walletBalance(context)
        // Tools can be unlocked when the wallet holds at least the tool fee.
        canUnlockTools.value = walletTk.value >= toolFee(context)
        // The translation spend is stored as a float and widened to Double.
        translateSpendTk.value = quota.getFloat("translate_spend", 0f).toDouble()
        ownAttached.value = quota.getInt("own_attach_count", 0)
        ownPaid.value = quota.getBoolean("own_attach_paid", false)
        toolSummary.value = PdfToolPass.summary(context)
        val freeUsed = quota.getInt("free_used", 0)
        val paid = quota.getInt("paid_books", 0)
        counts.value = Triple(freeUsed, paid, quota.getInt("remaining", 0))
        // Own attachments are split at 20: the first 20 count as free and the rest as paid. So 27
        // gives 20 free and 7 paid, and 5 gives 5 and 0.
        phoneBreakdown.value = PhoneBookBreakdown(freeUsed, paid, minOf(ownAttached.value, 20), maxOf(0, ownAttached.value - 20))
        // Ids that do not parse as integers are dropped. The rest are sorted ascending.
        val ids = quota.getStringSet("book_ids", emptySet()).orEmpty().mapNotNull { it.toIntOrNull() }.sorted()
        // One query fetches all listed books, keyed by id for lookup.
        val books = withContext(Dispatchers.IO) { AppDatabase.getDatabase(context).libraryDao().getBooksByIds(ids) }.associateBy { it.bookId }
        // Only the first 20 ids are listed, numbered from 1. A missing book or a blank Bengali
        // title falls back to the `sub_book_fallback` text with the id.
        freeBooks.value = ids.take(20).mapIndexed { i, id ->
            val b = books[id]
            SubscriptionBook(id, i + 1, b?.bookTitle_bn.orEmpty().ifBlank { context.getString(R.string.sub_book_fallback, id) }, b?.writerName_bn.orEmpty(), b)
        }
        history.value = withContext(Dispatchers.IO) { loadPaymentHistory(email, context) }
        // Set last, after every figure has its new value.
        numbersReady.value = true
    }

    LaunchedEffect(listTick.intValue) {
        // Only entries whose URL starts with "http" are kept. These are the books whose PDF can be
        // fetched again.
        val own = withContext(Dispatchers.IO) { UserOwnBook.entries(context) }.filter { it.url.startsWith("http") }
        ownBooks.value = own.mapIndexed { i, e ->
            SubscriptionBook(e.id, i + 1, e.title, e.meta.writer, null, ownId = e.id, link = e.url, cover = e.image.ifBlank { null })
        }
    }

    // An email containing "@" counts as signed in. The signed-in detail shows `book_fee` truncated
    // to a whole number.
    val remainDetail = if (email.contains("@")) {
        stringResource(R.string.sub_remain_signed, quota.getFloat("book_fee", 0f).toInt())
    } else {
        stringResource(R.string.sub_remain_guest)
    }
    ProfileScaffold(title = stringResource(R.string.sub_heading), onBack = onBack) {
        LazyColumn(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            item {
                SubscriptionScreenItemContent(
                    numbersReady, phoneBreakdown, showDownloadStats, context, counts.value.first, counts.value.second,
                    counts.value.third, remainDetail, walletTk, canUnlockTools, translateSpendTk,
                    ownAttached, ownPaid, ownExisting, toolSummary, showToolStats, onOpenPdf,
                )
            }
            item {
                // Sets `payBook` to the wallet item, which opens the payment dialog below.
                Button(
                    onClick = { payBook.value = walletBook() },
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = ProfileGreen),
                ) { AppText(stringResource(R.string.sub_load_title)) }
            }
            item { SubscriptionScreenFreeListItem(freeBooks, showFreeList) }
            // The free-book rows are added to the list only while the section is open.
            if (showFreeList.value) {
                itemsIndexed(freeBooks.value) { _, book ->
                    AppText("${toBengali(book.serial)}. ${book.title}", Modifier.padding(vertical = 3.dp), fontSize = 14.sp)
                }
            }
            item {
                SubscriptionExpandHeader(
                    stringResource(R.string.sub_own_book), showOwnList.value, { showOwnList.value = !showOwnList.value }, 16.sp,
                    Modifier.padding(top = 8.dp, bottom = 6.dp),
                )
            }
            if (showOwnList.value) {
                itemsIndexed(ownBooks.value) { _, book ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        AppText("${toBengali(book.serial)}. ${book.title}", Modifier.weight(1f).padding(vertical = 3.dp), fontSize = 14.sp)
                        // The row of the book being fetched shows `webSize` when it is set, else
                        // the percentage; 0.42 shows as 42%.
                        if (webBusy.intValue == book.ownId) {
                            AppText(webSize.value.ifBlank { "${(webProgress.floatValue * 100).toInt()}%" }, color = ProfileMuted, fontSize = 12.sp)
                        } else if (!UserOwnBook.pdfFile(context, book.ownId).isFile) {
                            androidx.compose.material3.TextButton(onClick = { startWebFor(book.ownId) }) {
                                AppText(stringResource(R.string.ownlib_cd_upload), color = ProfileGreen, fontSize = 13.sp)
                            }
                        }
                    }
                }
            }
            item {
                AppText(stringResource(R.string.sub_pay_title), Modifier.padding(top = 16.dp, bottom = 8.dp), color = ProfileGreen, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            }
            // Guests get a sign-in notice instead of the picker and the history.
            if (!email.contains("@")) {
                item { AppText(stringResource(R.string.sub_pay_login), color = ProfileMuted) }
            } else {
                item {
                    // The year choices are the current year and the four before it.
                    with(PaymentHistoryPeriodRow(monthLabels, (today.year - 4..today.year).toList(), selectedMonth, selectedYear)) { Content() }
                }
                // Only the notes of the picked month and year are shown.
                val shown = history.value.filter { it.year == selectedYear.intValue && it.month == selectedMonth.intValue }
                if (shown.isEmpty()) {
                    // The empty text tells "no payments at all" apart from "none in this period".
                    item { AppText(stringResource(if (history.value.isEmpty()) R.string.sub_pay_empty else R.string.sub_pay_empty_period), color = ProfileMuted) }
                } else {
                    itemsIndexed(shown) { index, note -> PaymentHistoryItem(index, note) }
                    // The total is the sum of the shown notes' amounts.
                    item { AppText(stringResource(R.string.sub_pay_total, shown.sumOf { it.amount }), fontWeight = FontWeight.Bold) }
                }
            }
        }
    }

    // The dialog shows while `payBook` is non-null. Closing clears it. A paid result also clears
    // it, bumps `tick` so the figures reload, and then passes the book to `onAllow`.
    payBook.value?.let { book ->
        DownloadPayDialog(book, onClose = { payBook.value = null }) { allowed ->
            payBook.value = null
            tick.intValue++
            onAllow(allowed)
        }
    }
}

/** The payment item of a wallet top-up (book id -2 on the payment page). */
internal fun walletBook(): Book = ownUnlockBook().copy(bookId = -2, bookTitle_en = "Wallet", bookTitle_bn = "ওয়ালেট", bookTitle_ar = "المحفظة")
