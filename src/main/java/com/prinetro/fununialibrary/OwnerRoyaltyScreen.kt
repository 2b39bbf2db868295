/*
 * Draws the owner's royalty page from one JSON object held in remembered state. A status line
 * shows until that object is non-null and has ok set to true. After that, the royalty card, the
 * figures, income by book and the withdrawals are stacked inside one white rounded card. Every
 * filter choice and the open receipt are kept in state at page level and handed down to the
 * sections, so they survive recomposition while the sections read and change them. The book and
 * withdrawal lists are filtered on the phone by inPeriod against the date prefix of each row,
 * where 0 means any year, month or day.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONArray
import org.json.JSONObject

/* The owner's royalty page: the royalty card with its withdrawal, the figures, income by book and the withdrawals. */

/** Least withdrawable amount, in taka, that can be asked for. */
private const val MIN_WITHDRAW = 10.0

/** The royalty page of the signed-in owner, as the server reports it (ownerRoyalty). */
@Composable
fun OwnerRoyaltyPage(email: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null means nothing has arrived yet. The reload below gets this holder, and the page re-reads
    // it on every recomposition.
    val pack = remember { mutableStateOf<JSONObject?>(null) }
    val channel = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val openNotice = remember { mutableStateOf(false) }
    val bookYear = remember { mutableIntStateOf(0) }
    val bookMonth = remember { mutableIntStateOf(0) }
    val bookDay = remember { mutableIntStateOf(0) }
    val pay = remember { mutableStateOf("") }
    val wy = remember { mutableIntStateOf(0) }
    val wm = remember { mutableIntStateOf(0) }
    val wd = remember { mutableIntStateOf(0) }
    val receipt = remember { mutableStateOf<JSONObject?>(null) }
    // Keyed on email, so a different owner reruns the reload. A recomposition with the same email
    // does not.
    LaunchedEffect(email) { ownerRoyaltyScreenReload(scope, context, pack, channel) }
    val data = pack.value
    when {
        data == null -> Text("আয়ের হিসাব আনা হচ্ছে...", color = Color(0xFF5D6B63))
        // A reply with ok false shows its error text, or the fixed fallback line when the error
        // text is blank.
        !data.optBoolean("ok") -> Text(data.optString("error").ifBlank { "আয়ের হিসাব আনা যায়নি" }, color = Color(0xFF5D6B63))
        else -> Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Color.White).padding(14.dp)) {
            // A channel counts as ready when its account number is non-blank.
            val mobileReady = data.optString("payMobileNo").isNotBlank()
            val bankReady = data.optString("payBankAccountNo").isNotBlank()
            // A missing withdrawable value reads as 0.0. For example, 9.5 is below MIN_WITHDRAW,
            // so enough is false and no channel can enable withdrawal.
            val enough = data.optDouble("withdrawable", 0.0) >= MIN_WITHDRAW
            val withdrawals = data.optJSONArray("withdrawals") ?: JSONArray()
            // The result is true when any withdrawal has status pending. The card gets this flag
            // together with openNotice.
            val open = (0 until withdrawals.length()).any { withdrawals.getJSONObject(it).optString("status") == "pending" }
            // This call returns a function, which is then invoked with this Column's scope so the
            // card draws inside the column.
            RoyaltyCardContent(
                "বিক্রি হওয়া বইয়ের ভাগ থেকে হিসাব", mobileReady, bankReady, enough && (mobileReady || bankReady), open,
                scope, context, enough, data, channel, openNotice, note, pack,
            )(this)
            Spacer(Modifier.height(16.dp))
            RoyaltyStats(data, data)
            Spacer(Modifier.height(16.dp))
            PeriodStatsColumn(data)()
            Spacer(Modifier.height(16.dp))
            // The book period states live here rather than inside the section, so the picks
            // outlive that section's recomposition.
            BookIncomeColumn(data, bookYear, bookMonth, bookDay)()
            Spacer(Modifier.height(16.dp))
            // The receipt holder is passed down so the section can set a row into it and open the
            // dialog below.
            WithdrawalSection(data, pay, wy, wm, wd, receipt)
        }
    }
    // The dialog shows while receipt holds a row, and dismissing it clears the holder.
    receipt.value?.let { w ->
        AlertDialog(
            onDismissRequest = { receipt.value = null },
            confirmButton = ReceiptButton(receipt),
            title = { Text("উত্তোলনের রসিদ") },
            text = {
                Column {
                    Text("পরিমাণ: ${bnMoney(w.optDouble("amount", 0.0))}")
                    Text("মাধ্যম: ${channelLabel(w.optString("channel"))}")
                    Text("অবস্থা: ${statusLabel(w.optString("status"))}")
                    // Only the first ten characters are shown, which is the yyyy-MM-dd part of the
                    // timestamp.
                    Text("তারিখ: ${bnDigits(w.optString("createdAt").take(10))}")
                }
            },
        )
    }
    // Drawn outside the card, so it shows in every state of the page. The notice is raised through
    // the openNotice holder given to the card, and both buttons clear it.
    if (openNotice.value) {
        AlertDialog(
            onDismissRequest = { openNotice.value = false },
            confirmButton = { TextButton({ openNotice.value = false }) { Text("ঠিক আছে") } },
            text = { Text("আগের উত্তোলনের অনুরোধ এখনো অপেক্ষমাণ। সেটি শেষ হলে আবার চেষ্টা করুন।") },
        )
    }
}

/**
 * Unknown channel keys are shown as they are.
 */
private fun channelLabel(channel: String): String = when (channel) {
    "mobile" -> "মোবাইল ব্যাংক"
    "bank" -> "ব্যাংক"
    else -> channel
}

/**
 * Unknown status keys pass through unchanged, so a new server status still shows, just
 * untranslated.
 */
private fun statusLabel(status: String): String = when (status) {
    "pending" -> "অপেক্ষমাণ"
    "paid" -> "পরিশোধিত"
    "rejected" -> "বাতিল"
    else -> status
}

/** A labelled drop-down of [options] (key to shown text); [onSelect] gets the picked key. */
@Composable
fun PickFilter(
    label: String,
    value: String,
    options: List<Pair<String, String>>,
    selected: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each filter owns its own open flag, so opening one menu leaves the others closed.
    val open = remember { mutableStateOf(false) }
    Box(modifier) {
        OutlinedButton(onClick = { open.value = true }, modifier = Modifier.fillMaxWidth()) {
            Text("$label: $value", color = RoyaltyDark, fontSize = 13.sp)
        }
        DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
            // The entry whose key equals selected is set in bold. The keys are compared as
            // strings.
            options.forEach { (key, text) ->
                DropdownMenuItem(
                    text = { Text(text, fontWeight = if (key == selected) FontWeight.Bold else null) },
                    onClick = { open.value = false; onSelect(key) },
                )
            }
        }
    }
}

/** True when the date at the start of [at] (yyyy-MM-dd…) falls in year/month/day; 0 takes any. */
private fun inPeriod(at: String, year: Int, month: Int, day: Int): Boolean {
    // Only the first ten characters are split on dashes, and a part that is not a number becomes
    // 0. Because month and day picks are never 0 except for "all", an unreadable part matches only
    // "all".
    val parts = at.take(10).split("-").map { it.toIntOrNull() ?: 0 }
    // A value with fewer than three parts, such as one without dashes, matches only when all three
    // filters are 0.
    if (parts.size < 3) return year == 0 && month == 0 && day == 0
    // Each nonzero filter must equal its part. For example, year 0, month 5, day 0 keeps every row
    // whose month part is 5, in any year.
    return (year == 0 || parts[0] == year) && (month == 0 || parts[1] == month) && (day == 0 || parts[2] == day)
}

/** Year, month and day pickers over the dates of [rows] (key [dateKey]); 0 is "all". */
@Composable
private fun PeriodPickers(
    rows: List<JSONObject>,
    dateKey: String,
    year: Int,
    month: Int,
    day: Int,
    onYear: (Int) -> Unit,
    onMonth: (Int) -> Unit,
    onDay: (Int) -> Unit,
) {
    val all = "0" to "সব"
    // The years are taken from the first four characters of each row's date, with the current year
    // added. They are deduplicated and sorted ascending, so the year list is never empty even with
    // no rows.
    val years = (rows.mapNotNull { it.optString(dateKey).take(4).toIntOrNull() } + java.time.LocalDate.now().year).distinct().sorted()
    // Labels the current pick, using the same text for 0 as the "all" entry.
    fun shown(v: Int) = if (v == 0) "সব" else bnDigits(v.toString())
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Option keys are the numbers as strings and the "all" key is "0", so toInt turns each key
        // back into a filter value. Passing "$year" as selected bolds the matching entry.
        PickFilter("বছর", shown(year), listOf(all) + years.map { "$it" to bnDigits("$it") }, "$year", { onYear(it.toInt()) }, Modifier.weight(1.2f))
        PickFilter("মাস", shown(month), listOf(all) + (1..12).map { "$it" to bnDigits("$it") }, "$month", { onMonth(it.toInt()) }, Modifier.weight(1f))
        // Days run 1 to 31 for every month, so a day that does not exist simply matches no rows.
        PickFilter("দিন", shown(day), listOf(all) + (1..31).map { "$it" to bnDigits("$it") }, "$day", { onDay(it.toInt()) }, Modifier.weight(1f))
    }
}

/** Income by book in the picked period: per book the sales and their sum. */
@Composable
fun BookIncome(
    bookSales: JSONArray,
    bookYear: Int,
    bookMonth: Int,
    bookDay: Int,
    onBookYearChange: (Int) -> Unit,
    onBookMonthChange: (Int) -> Unit,
    onBookDayChange: (Int) -> Unit,
) {
    val rows = (0 until bookSales.length()).map { bookSales.getJSONObject(it) }
    Text("বই অনুযায়ী আয়", color = RoyaltyGreen, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    Spacer(Modifier.height(8.dp))
    PeriodPickers(rows, "at", bookYear, bookMonth, bookDay, onBookYearChange, onBookMonthChange, onBookDayChange)
    // groupBy keeps books in the order of their first sale in the array. A missing bookId reads as
    // 0.
    val byBook = rows.filter { inPeriod(it.optString("at"), bookYear, bookMonth, bookDay) }.groupBy { it.optInt("bookId") }
    if (byBook.isEmpty()) Text("এই সময়ে কোনো বিক্রি নেই", Modifier.padding(top = 8.dp), color = Color(0xFF5D6B63), fontSize = 13.sp)
    byBook.forEach { (bookId, sales) ->
        val title = sales.first().optString("bookTitle").ifBlank { "বই #${bnDigits(bookId.toString())}" }
        Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(title, Modifier.weight(1f), color = RoyaltyDark, fontSize = 14.sp)
            Text("${bnDigits(sales.size.toString())} টি", Modifier.padding(horizontal = 8.dp), color = Color(0xFF5D6B63), fontSize = 13.sp)
            // Sums the amounts of the book's sales in the period, with missing amounts counted as
            // 0.
            Text(bnMoney(sales.sumOf { it.optDouble("amount", 0.0) }), color = RoyaltyGreen, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** The owner's withdrawals by payout channel ([pay], "" = all) and period, each with its receipt. */
@Composable
fun WithdrawalAccount(
    withdrawals: JSONArray,
    pay: String,
    year: Int,
    month: Int,
    day: Int,
    onPay: (String) -> Unit,
    onYear: (Int) -> Unit,
    onMonth: (Int) -> Unit,
    onDay: (Int) -> Unit,
    onReceipt: (JSONObject) -> Unit,
) {
    val rows = (0 until withdrawals.length()).map { withdrawals.getJSONObject(it) }
    Text("উত্তোলনের হিসাব", color = RoyaltyGreen, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    Spacer(Modifier.height(8.dp))
    // An empty key means all channels. The button label uses channelLabel only when a channel is
    // picked.
    PickFilter(
        "মাধ্যম", if (pay.isEmpty()) "সব" else channelLabel(pay),
        listOf("" to "সব", "mobile" to "মোবাইল ব্যাংক", "bank" to "ব্যাংক"), pay, onPay, Modifier.fillMaxWidth(),
    )
    PeriodPickers(rows, "createdAt", year, month, day, onYear, onMonth, onDay)
    // A row is kept only when it passes both the channel filter and the period filter on
    // createdAt.
    val shown = rows.filter { (pay.isEmpty() || it.optString("channel") == pay) && inPeriod(it.optString("createdAt"), year, month, day) }
    if (shown.isEmpty()) Text("কোনো উত্তোলন নেই", Modifier.padding(top = 8.dp), color = Color(0xFF5D6B63), fontSize = 13.sp)
    shown.forEach { w ->
        Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(bnMoney(w.optDouble("amount", 0.0)), color = RoyaltyDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text("${channelLabel(w.optString("channel"))} · ${statusLabel(w.optString("status"))} · ${bnDigits(w.optString("createdAt").take(10))}",
                    color = Color(0xFF5D6B63), fontSize = 12.sp)
            }
            // Hands the whole row to onReceipt, so a receipt view can read amount, channel, status
            // and createdAt from it.
            TextButton(onClick = { onReceipt(w) }) { Text("রসিদ") }
        }
    }
}
