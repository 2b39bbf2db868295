/*
 * Drives a step-by-step flow for linking a book to the signed-in account: owner, then publisher,
 * then writer, then the book itself, with a hub listing books already linked. All state lives in
 * remembered variables in OwnerBookLinkScreen. The `step` string picks which sub-page renders.
 * Each sub-page's callbacks record a done flag and a picked id, then reset `step` to "" to return
 * to the hub. The picked owner, publisher and writer ids seed the book form, and bumping
 * `bookTick` reloads the hub list after a save or delete.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

private val LinkGreen = Color(0xFF1B6B43)
private val LinkGrey = Color(0xFFB7C0BB)
/**
 * Maps stored language codes to Bangla display labels; HubBooks shows any code not in this map as
 * the raw code.
 */
private val linkLangs = mapOf("bangla" to "বাংলা", "english" to "ইংরেজি", "arabic" to "আরবি", "urdu" to "উর্দু", "farsi" to "ফারসি")
private val linkTypes = mapOf("textbook" to "Textbook", "notebook" to "Notebook")

@Composable
fun OwnerBookLinkScreen(email: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Any value not matched by the `when` below renders the hub, because that `when` falls through
    // to its else branch.
    var step by remember { mutableStateOf("") } // "", owner, publisher, writer, book
    // The three done flags gate the hub steps in order; being remembered, they start false again
    // whenever the screen re-enters composition.
    var ownerDone by remember { mutableStateOf(false) }
    var publisherDone by remember { mutableStateOf(false) }
    var writerDone by remember { mutableStateOf(false) }
    // 0 means nothing picked; callbacks only overwrite it with a positive id, so a later skip
    // keeps an earlier pick.
    var pickedOwner by remember { mutableIntStateOf(0) }

    // পাবলিশার ধাপ
    var publisherForm by remember { mutableStateOf(false) }
    var publisherEdit by remember { mutableStateOf<JSONObject?>(null) }
    // Incremented each time a blank publisher form is opened, so PublisherSelfPage receives a new
    // value per opening.
    var publisherFresh by remember { mutableIntStateOf(0) }
    var pickedPublisher by remember { mutableIntStateOf(0) }

    // লেখক ধাপ
    var writerForm by remember { mutableStateOf(false) }
    var writerEdit by remember { mutableStateOf<JSONObject?>(null) }
    var writerFresh by remember { mutableIntStateOf(0) }
    var pickedWriter by remember { mutableIntStateOf(0) }

    // বই ধাপ
    var bookEdit by remember { mutableStateOf<JSONObject?>(null) }
    var bookFresh by remember { mutableIntStateOf(0) }

    // সংযুক্ত বইয়ের তালিকা
    var bookRows by remember { mutableStateOf<JSONArray?>(null) }
    // Incrementing this re-keys the LaunchedEffect below, which re-fetches the linked book list.
    var bookTick by remember { mutableIntStateOf(0) }
    var deleteBook by remember { mutableStateOf<JSONObject?>(null) }
    // True while a delete request is in flight; it disables both dialog buttons and blocks
    // dismissing the dialog.
    var deleting by remember { mutableStateOf(false) }

    // Runs on first composition and whenever email or bookTick changes; a null response becomes an
    // empty array, so the hub shows "no books" rather than staying on the loading text.
    LaunchedEffect(email, bookTick) {
        val d = withContext(Dispatchers.IO) { BookApi.loadJson(email, context) }
        bookRows = d?.optJSONArray("data") ?: JSONArray()
    }

    // মালিক তালিকা
    var owners by remember { mutableStateOf<JSONArray?>(null) }
    // Fetches owners each time `step` becomes "owner"; `owners` is not cleared first, so a
    // re-entry shows the previous list until the new one arrives.
    LaunchedEffect(step, email) {
        if (step != "owner") return@LaunchedEffect
        val d = withContext(Dispatchers.IO) { OwnerApi.loadJson(email, context) }
        owners = d?.optJSONArray("owners") ?: JSONArray()
    }

    // Edit titles are checked before add titles because both need the form flag; only a non-null
    // edit object tells them apart.
    val title = when {
        step == "owner" -> "মালিক যুক্ত করুন"
        step == "publisher" && publisherForm && publisherEdit != null -> "পাবলিশার এডিট"
        step == "publisher" && publisherForm -> "পাবলিশার যুক্ত করুন"
        step == "publisher" -> "পাবলিশার"
        step == "writer" && writerForm && writerEdit != null -> "লেখক এডিট"
        step == "writer" && writerForm -> "লেখক যুক্ত করুন"
        step == "writer" -> "লেখক"
        step == "book" && bookEdit != null -> "বই এডিট"
        step == "book" -> "বই যুক্ত করুন"
        step == "royalty" -> "রয়্যালটি ও উত্তোলন"
        else -> "স্বত্বাধিকারীর বই সংযুক্ত করা"
    }

    // Back closes an open publisher or writer form first, then returns from any step to the hub,
    // and only from the hub leaves the screen.
    ProfileScaffold(title = title, onBack = {
        when {
            step == "publisher" && publisherForm -> publisherForm = false
            step == "writer" && writerForm -> writerForm = false
            step.isNotEmpty() -> step = ""
            else -> onBack()
        }
    }, accent = Color(0xFFF4F1E6), rightAction = {
        if (step == "publisher" && !publisherForm) {
            // Clearing publisherEdit makes the form an add form, and bumping publisherFresh marks
            // a fresh opening.
            IconButton(onClick = { publisherEdit = null; publisherFresh++; publisherForm = true }) { Icon(Icons.Default.Add, null) }
        } else if (step == "writer" && !writerForm) {
            IconButton(onClick = { writerEdit = null; writerFresh++; writerForm = true }) { Icon(Icons.Default.Add, null) }
        }
    }) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start
        ) {
            when (step) {
                "owner" -> {
                    val arr = owners
                    // A null list means loading. An empty list shows the join form, whose onDone
                    // keeps pickedOwner unchanged for ids of 0 or less but still marks the owner
                    // step done.
                    if (arr == null) {
                        Text("মালিক আনা হচ্ছে...", color = Color(0xFF5D6B63))
                    } else if (arr.length() == 0) {
                        OwnerJoinForm(email, false, onDone = { if (it > 0) pickedOwner = it; ownerDone = true; step = "" }, onSkipped = { ownerDone = true; step = "" })
                    } else {
                        for (j in 0 until arr.length()) {
                            val o = arr.getJSONObject(j)
                            Row(
                                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Color.White).padding(12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Column(Modifier.weight(1f)) {
                                    Text("মালিক আইডি", color = Color(0xFF5D6B63), fontSize = 10.sp)
                                    Text(o.optInt("id").toString(), color = LinkGreen, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                                    Text(o.optString("name").ifBlank { "নাম নেই" }, fontWeight = FontWeight.Bold)
                                }
                                // optInt returns 0 when "id" is missing, so such a row marks the
                                // step done without changing pickedOwner.
                                TextButton(onClick = { val id = o.optInt("id"); if (id > 0) pickedOwner = id; ownerDone = true; step = "" }) { Text("সম্পন্ন") }
                            }
                        }
                    }
                }
                "publisher" -> {
                    // The lambdas, in order, open the form on a given row, close the form, finish
                    // from a row's "publisherId", and finish from a bare id; both finishers ignore
                    // non-positive ids and return to the hub.
                    PublisherSelfPage(email, publisherForm, publisherEdit, publisherFresh, { publisherEdit = it; publisherForm = true },
                        { publisherForm = false }, { val id = it.optInt("publisherId"); if (id > 0) pickedPublisher = id; publisherDone = true; publisherForm = false; step = "" },
                        { if (it > 0) pickedPublisher = it; publisherDone = true; publisherForm = false; step = "" })
                }
                "writer" -> {
                    // Same callback shape as the publisher step, reading "writerId" from a row.
                    WriterSelfPage(email, writerForm, writerEdit, writerFresh, { writerEdit = it; writerForm = true }, { writerForm = false },
                        { val id = it.optInt("writerId"); if (id > 0) pickedWriter = id; writerDone = true; writerForm = false; step = "" },
                        { if (it > 0) pickedWriter = it; writerDone = true; writerForm = false; step = "" })
                }
                "book" -> {
                    // When editing, the three initial ids are passed as 0 so the picks seed only a
                    // new book. Finishing clears bookEdit, returns to the hub and bumps bookTick
                    // to reload the list.
                    BookSelfPage(email, true, bookEdit, bookFresh, { }, { bookEdit = null; step = ""; bookTick++ },
                        presetOwner = if (bookEdit == null) pickedOwner else 0, presetPublisher = if (bookEdit == null) pickedPublisher else 0, presetWriter = if (bookEdit == null) pickedWriter else 0)
                }
                "royalty" -> OwnerRoyaltyPage(email)
                else -> {
                    // The owner step is always enabled and each later step unlocks on the previous
                    // done flag; skipping the owner still enables the publisher step, with
                    // pickedOwner left at 0.
                    LinkStep("মালিক (স্বত্বাধিকারী) যুক্ত করুন", true) { step = "owner" }
                    LinkStep("পাবলিশার যুক্ত করা", ownerDone) { step = "publisher" }
                    LinkStep("লেখক যুক্ত করা", publisherDone) { step = "writer" }
                    // Clearing bookEdit and bumping bookFresh opens the book form in add mode with
                    // a fresh value.
                    LinkStep("বুক যুক্ত করা", writerDone) { bookEdit = null; bookFresh++; step = "book" }
                    // The owner's royalty and withdrawals; the server answers only a joined owner.
                    LinkStep("রয়্যালটি ও উত্তোলন", true) { step = "royalty" }
                    // সংযুক্ত বইয়ের তালিকা
                    HubBooks(
                        bookRows,
                        onEdit = { bookEdit = it; bookFresh++; step = "book" },
                        onDelete = { deleteBook = it }
                    )
                }
            }
        }

        // The dialog stays on screen while deleteBook is non-null.
        deleteBook?.let { t ->
            AlertDialog(onDismissRequest = { if (!deleting) deleteBook = null },
                confirmButton = { TextButton(enabled = !deleting, onClick = { deleting = true; scope.launch {
                    // bookId is sent as a string taken with optString from the row.
                    val r = withContext(Dispatchers.IO) { BookApi.call("delete_book", email, context, extra = mapOf("bookId" to t.optString("bookId"))) }
                    deleting = false
                    // On failure the dialog stays open with its buttons re-enabled; on success it
                    // closes and the list reloads.
                    if (r.optBoolean("success")) { deleteBook = null; bookTick++ }
                } }) { Text("ডিলিট", color = Color(0xFFDC2626), fontWeight = FontWeight.Bold) } },
                dismissButton = { TextButton(enabled = !deleting, onClick = { deleteBook = null }) { Text("বাতিল") } },
                title = { Text("বই ডিলিট") },
                text = { Text("\"${hubBookTitle(t)}\" অ্যাকাউন্ট থেকে ডিলিট করা হবে। নিশ্চিত?") })
        }
    }
}

/** সংযুক্ত বইয়ের তালিকা — এডিট/ডিলিট */
@Composable
private fun HubBooks(rows: JSONArray?, onEdit: (JSONObject) -> Unit, onDelete: (JSONObject) -> Unit) {
    // A null list means loading and an empty list shows a "no books yet" note; neither draws any
    // rows.
    if (rows == null) {
        Text("বই আনা হচ্ছে...", color = Color(0xFF5D6B63))
        return
    }
    if (rows.length() == 0) {
        Text("এখনো কোনো বই নেই।", color = Color(0xFF5D6B63))
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        for (i in 0 until rows.length()) {
            val b = rows.getJSONObject(i)
            // optString gives "" for a missing key, and unmapped codes fall back to the raw code.
            val lang = linkLangs[b.optString("bookLang")] ?: b.optString("bookLang")
            val typ = linkTypes[b.optString("bookType")] ?: b.optString("bookType")
            // Blank parts are dropped and a leading ", " is added only when something remains:
            // "bangla" with a blank type gives ", বাংলা", and two blanks give "".
            val meta = listOf(lang, typ).filter { it.isNotBlank() }.joinToString(", ").let { if (it.isBlank()) "" else ", $it" }
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Color.White)
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Label is a 1-based position, bookId (0 if missing), title and meta; the first
                // row with id 12, title X, "english" and "textbook" reads "1 - 12 - X, ইংরেজি,
                // Textbook".
                Text("${i + 1} - ${b.optInt("bookId")} - ${hubBookTitle(b)}$meta",
                    modifier = Modifier.weight(1f), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // Both buttons hand the whole row object to the screen, which uses it to pre-fill
                // the book form or to name the book in the delete dialog.
                TextButton(onClick = { onEdit(b) }) { Text("এডিট") }
                TextButton(onClick = { onDelete(b) }) { Text("ডিলেট", color = Color(0xFFDC2626)) }
            }
        }
    }
}

private fun hubBookTitle(b: JSONObject): String {
    // বাংলা, আরবি, ইংরেজি — এই ক্রমে প্রথম ভরা শিরোনাম
    val t = b.optString("bookTitle_bn").ifBlank { b.optString("bookTitle_ar").ifBlank { b.optString("bookTitle_en") } }
    // Used by both the list rows and the delete dialog, so a book with all three titles blank
    // reads "নাম নেই" in both places.
    return t.ifBlank { "নাম নেই" }
}

/**
 * A disabled step turns grey and its clickable is disabled, so taps on it never reach onClick.
 */
@Composable
private fun LinkStep(title: String, enabled: Boolean, onClick: () -> Unit) {
    Text(title,
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Color.White)
            .clickable(enabled = enabled, onClick = onClick).padding(16.dp),
        color = if (enabled) LinkGreen else LinkGrey, fontSize = 16.sp, fontWeight = FontWeight.Bold
    )
}
