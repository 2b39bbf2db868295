/*
 * Shows a reading-time leaderboard built from one JSON document. The screen first shows the saved
 * copy, then pulls a fresh board on the IO dispatcher once and re-reads the saved copy, which
 * triggers recomposition. The period state picks the month, year or all sub-object under "board".
 * Three blocks list its readers, books and authors through linesOf and msLabel. A summary card
 * shows the update interval through syncLabel.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

@Composable
fun SyncBoardScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Starting from the saved copy lets the lists appear before the network pull finishes.
    var raw by remember { mutableStateOf(ReadingTimeSync.savedBoard(context)) }
    // Must match a key under "board"; any other value finds no sub-object and every block shows
    // its placeholder.
    var period by remember { mutableStateOf("all") }
    val systemUiController = rememberSystemUiController()
    // SideEffect runs after every successful composition, so the status bar keeps the top bar's
    // green.
    SideEffect { systemUiController.setStatusBarColor(color = Color(0xFF2E7D32), darkIcons = false) }
    // Refresh the board in the background, then re-read the saved copy.
    LaunchedEffect(Unit) {
        withContext(Dispatchers.IO) { ReadingTimeSync.pullBoard(context) }
        raw = ReadingTimeSync.savedBoard(context)
    }
    // Parsing is keyed on raw, so it repeats only when raw changes; text that fails to parse gives
    // null instead of throwing.
    val json = remember(raw) { runCatching { JSONObject(raw) }.getOrNull() }
    // A missing document or key gives 0, which syncLabel shows as its not-yet label.
    val every = json?.optLong("everyMs") ?: 0L
    // The result is null when the chosen period is absent; linesOf then returns an empty list.
    val board = json?.optJSONObject("board")?.optJSONObject(period)
    Scaffold(
        topBar = { TopAppBar(title = { SyncBoardTitle() }, navigationIcon = { BackIcon(onBack) }, colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF2E7D32))) }
    ) { inner ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(inner)
                .background(Color(0xFFF4F1E8))
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            Surface(Modifier.fillMaxWidth(), RoundedCornerShape(16.dp), Color.White) {
                SyncSummary(every)
            }
            Row(Modifier.padding(top = 12.dp)) {
                // Each chip writes its own key into period, and the comparison marks the current
                // one as selected.
                PeriodChip("এই মাস", period == "month") { period = "month" }
                PeriodChip("এই বছর", period == "year") { period = "year" }
                PeriodChip("সব সময়", period == "all") { period = "all" }
            }
            BoardBlock("সেরা পাঠক", linesOf(board?.optJSONArray("readers"), "name", "totalMs"))
            BoardBlock("সেরা বই", linesOf(board?.optJSONArray("books"), "bookId", "totalMs"))
            BoardBlock("সেরা লেখক", linesOf(board?.optJSONArray("authors"), "name", "totalMs"))
        }
    }
}


@Composable
private fun PeriodChip(label: String, on: Boolean, click: () -> Unit) {
    TextButton(onClick = click) {
        // The selected chip is drawn bold in the brighter green, and the others in normal weight
        // and muted green.
        AppText(buildSmartMixedString(label, 14f), color = if (on) Color(0xFF1E8E4A) else Color(0xFF5C6F64), fontWeight = if (on) FontWeight.Bold else FontWeight.Normal)
    }
}

@Composable
private fun BoardBlock(title: String, lines: List<String>) {
    Surface(Modifier.fillMaxWidth().padding(top = 12.dp), RoundedCornerShape(16.dp), Color.White) {
        Column(Modifier.padding(16.dp)) {
            AppText(buildSmartMixedString(title, 16f), color = Color(0xFF143226), fontWeight = FontWeight.SemiBold)
            // An empty list shows a single placeholder line; longer lists are cut to their first
            // 30 entries.
            val safe = if (lines.isEmpty()) listOf("এখনো তালিকা নেই") else lines.take(30)
            safe.forEach { AppText(buildSmartMixedString(it, 14f), Modifier.padding(top = 8.dp), color = Color(0xFF1C2B24), lineHeight = 20.sp) }
        }
    }
}

/**
 * Ranks come from the array index (pos + 1), so skipped entries leave gaps in the numbering. Books
 * are labelled with their numeric bookId, and a missing id reads as 0. Readers and authors fall
 * back to "email" when the name is blank. An entry whose title is still blank is dropped.
 */
private fun linesOf(array: JSONArray?, titleKey: String, timeKey: String): List<String> {
    if (array == null) return emptyList()
    val out = mutableListOf<String>()
    for (pos in 0 until array.length()) {
        val obj = array.optJSONObject(pos) ?: continue
        val title = if (titleKey == "bookId") "বই ${obj.optInt("bookId")}" else obj.optString(titleKey).ifBlank { obj.optString("email") }
        if (title.isNotBlank()) out.add("${pos + 1}. $title  ·  ${msLabel(obj.optLong(timeKey))}")
    }
    return out
}

/**
 * Only exact matches get a label: 60,000, 3,600,000 and 86,400,000 ms. Every other value,
 * including 0, falls to the else branch.
 */
fun syncLabel(ms: Long): String = when (ms) {
    60_000L -> "১ মিনিট"
    60 * 60_000L -> "১ ঘণ্টা"
    24 * 60 * 60_000L -> "১ দিন"
    else -> "এখনো আসেনি"
}

/**
 * Integer division truncates at each step. 5,400,000 ms gives 90 minutes and 1 hour with 30 left,
 * shown as hours plus minutes. 3,600,000 gives hours only. 45,000 gives 0 minutes, so it shows 45
 * seconds.
 */
private fun msLabel(ms: Long): String {
    val mins = ms / 60_000
    val hours = mins / 60
    return when {
        hours > 0 && mins % 60 > 0 -> "$hours ঘণ্টা ${mins % 60} মিনিট"
        hours > 0 -> "$hours ঘণ্টা"
        mins > 0 -> "$mins মিনিট"
        else -> "${ms / 1000} সেকেন্ড"
    }
}

@Composable
private fun SyncBoardTitle() {
    AppText(buildSmartMixedString("পড়ার সময়ের বোর্ড", 18f), color = Color.White, fontWeight = FontWeight.Bold)
}

@Composable
private fun BackIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "ফিরে যান", tint = Color.White)
    }
}

// How often the board is brought up to date.
@Composable
private fun SyncSummary(everyMs: Long) {
    Column(Modifier.padding(16.dp)) {
        AppText(buildSmartMixedString("বোর্ড হালনাগাদ হয়", 15f), color = Color(0xFF143226), fontWeight = FontWeight.SemiBold)
        // The interval comes from "everyMs" in the board document and is turned into a label by
        // syncLabel.
        AppText(buildSmartMixedString(syncLabel(everyMs), 14f), Modifier.padding(top = 6.dp), color = Color(0xFF1E8E4A))
    }
}
