/*
 * Shows a user's book shelf as a list of book cards, or, while formOpen is set, a form for adding
 * or editing one book. The shelf response is fetched off the main thread by bookSelfJson and held
 * in pack; its "data" array feeds the list, and the same object feeds the form's writer,
 * publisher, owner and category choices. After the form saves, onSaveDone either hands control to
 * onFirstSaved or bumps loadTick, and the bump reruns the loading effect. The three functions at
 * the end wrap publisherCall for listing, saving and deleting shelf books.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection

/**
 * Accent colour shared by headings, the book id, the share total and the save button on both
 * screens.
 */
private val BookGreen = Color(0xFF1B6B43)

@Composable
fun BookSelfPage(
    email: String,
    formOpen: Boolean,
    edit: JSONObject?,
    fresh: Int,
    onEdit: (JSONObject) -> Unit,
    onSaved: () -> Unit,
    onSelect: ((JSONObject) -> Unit)? = null,
    onFirstSaved: (() -> Unit)? = null,
    presetOwner: Int = 0,
    presetPublisher: Int = 0,
    presetWriter: Int = 0
) {
    val context = LocalContext.current
    // Latest shelf response; null until the first load finishes, and it stays null if bookSelfJson
    // returns null.
    var pack by remember { mutableStateOf<JSONObject?>(null) }
    var moved by remember { mutableStateOf(false) }
    // Reload counter: onSaveDone increments it, and since it is a key of the loading effect below,
    // each increment fetches the shelf again.
    val loadTick = remember { mutableIntStateOf(0) }
    // Read by onSaveDone to send the first book saved onto an empty shelf to onFirstSaved.
    var wasEmpty by remember { mutableStateOf(false) }

    // Note whether the shelf had no books when the form was opened, checked again once the list arrives
    LaunchedEffect(formOpen, pack == null) {
        if (formOpen) {
            val list = pack?.optJSONArray("data")
            // A loaded response with no "data" array gives list == null, so it counts as not
            // empty; only a missing response or an empty array sets the flag.
            wasEmpty = pack == null || (list != null && list.length() == 0)
        }
    }

    LaunchedEffect(email, loadTick.intValue) {
        // The fetch runs on the IO dispatcher; the state is written back on the effect's own
        // context after it returns.
        val json = withContext(Dispatchers.IO) { bookSelfJson(email, context) }
        // Only a literal boolean true under "moved" sets the flag; a null response or a missing
        // key leaves it false.
        moved = json?.optBoolean("moved") == true
        pack = json
    }

    // The form branch comes before the moved check, so once pack has loaded the form opens even
    // for a moved account.
    if (formOpen) {
        val book = pack
        if (book == null) {
            Text("বই আনা হচ্ছে...", color = Color(0xFF5D6B63))
            return
        }
        // Changing fresh, or editing a different bookId, throws away the form's remembered field
        // state so it starts over from the new edit object or presets; a new book uses id 0.
        key(fresh, edit?.optInt("bookId") ?: 0) {
            BookSelfForm(
                email,
                book,
                edit,
                presetOwner,
                presetPublisher,
                presetWriter
            ) {
                // A new state holder is built from wasEmpty's current value, while loadTick is
                // passed as the shared counter so the increment in onSaveDone restarts the loading
                // effect.
                onSaveDone(edit, onFirstSaved, onSaved, mutableStateOf(wasEmpty), loadTick)
            }
        }
        return
    }

    if (moved) {
        Text(
            "এই অ্যাকাউন্ট অন্য ফোনে চালু হয়েছে",
            color = Color(0xFF5D6B63),
            fontWeight = FontWeight.Bold
        )
        return
    }

    // A response that loaded but lacks a "data" array also ends up on the loading text, not on the
    // empty-shelf text.
    val data = pack?.optJSONArray("data") ?: run {
        Text("বই আনা হচ্ছে...", color = Color(0xFF5D6B63))
        return
    }
    if (data.length() == 0) {
        Text("এখনো কোনো বই নেই।", color = Color(0xFF5D6B63))
        return
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Rows are read by index with getJSONObject, which throws a JSONException if an entry is
        // not a JSON object.
        for (i in 0 until data.length()) {
            val book = data.getJSONObject(i)
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(Color.White)
                    .padding(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.width(64.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("বই আইডি", color = Color(0xFF5D6B63), fontSize = 10.sp)
                    Text(
                        book.optInt("bookId").toString(),
                        color = BookGreen,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(Modifier.width(8.dp))
                val img = book.optString("book_image_link")
                // "-" is treated like a blank link, so such a book gets no cover image and no
                // spacer after it.
                if (img.isNotBlank() && img != "-") {
                    AsyncImage(
                        model = ApiConstants.getImageUrl(img),
                        contentDescription = "কভার",
                        modifier = Modifier
                            .size(42.dp, 56.dp)
                            .clip(RoundedCornerShape(6.dp)),
                        contentScale = ContentScale.Crop
                    )
                    Spacer(Modifier.width(8.dp))
                }
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(bookSelfTitle(book), fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    // A language code missing from bookLangs maps to null and is dropped; blank
                    // parts are filtered out. For bookLang "arabic" and bookType "textbook" the
                    // line reads the Arabic label, then " · textbook".
                    val meta = listOfNotNull(
                        bookLangs.toMap()[book.optString("bookLang")],
                        book.optString("bookType")
                    ).filter { it.isNotBlank() }.joinToString(" · ")
                    if (meta.isNotBlank()) Text(meta, color = Color(0xFF5D6B63), fontSize = 12.sp)
                }
                TextButton(onClick = { onEdit(book) }) { Text("সম্পাদনা") }
                // The select button appears only when the caller supplies onSelect.
                if (onSelect != null) {
                    TextButton(onClick = { onSelect(book) }) { Text("বাছাই") }
                }
            }
        }
    }
}

/**
 * Language codes paired with their display labels; the form's language chips and the list's meta
 * line both read this list.
 */
private val bookLangs = listOf(
    "bangla" to "বাংলা",
    "english" to "ইংরেজি",
    "arabic" to "আরবি",
    "urdu" to "উর্দু",
    "farsi" to "ফারসি"
)

/**
 * Type codes paired with the labels shown on the form's type chips; the list shows the raw
 * bookType instead.
 */
private val bookTypes = listOf(
    "textbook" to "Textbook",
    "notebook" to "Notebook"
)

// State accessors and row and save callbacks used by the book self page.
private fun pack(state: MutableState<JSONObject?>): JSONObject? = state.value

private fun setPack(state: MutableState<JSONObject?>, value: JSONObject?) { state.value = value }

private fun moved(state: MutableState<Boolean>): Boolean = state.value

private fun setMoved(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun loadTick(state: MutableIntState): Int = state.intValue

private fun setLoadTick(state: MutableIntState, value: Int) { state.intValue = value }

private fun wasEmpty(state: MutableState<Boolean>): Boolean = state.value

private fun setWasEmpty(state: MutableState<Boolean>, value: Boolean) { state.value = value }

// The first save of a new entry on an empty shelf goes to onFirstSaved; any other save reloads the list.
private fun onSaveDone(
    edit: JSONObject?,
    onFirstSaved: (() -> Unit)?,
    onSaved: () -> Unit,
    wasEmptyState: MutableState<Boolean>,
    loadTickState: MutableIntState
) { if (wasEmpty(wasEmptyState) && edit == null && onFirstSaved != null) onFirstSaved.invoke()
else { setLoadTick(loadTickState, loadTick(loadTickState) + 1); onSaved() } }
/**
 * Passes the row on through a non-null assertion, so a null row throws a NullPointerException
 * before onEdit runs; onRowSelect below does the same for onSelect.
 */
private fun onRowEdit(onEdit: (JSONObject) -> Unit, row: JSONObject?) { onEdit(row!!) }
private fun onRowSelect(onSelect: (JSONObject) -> Unit, row: JSONObject?) { onSelect(row!!) }

/**
 * Form for one shelf book. Each field starts from the edit object when there is one, or from
 * blanks and the preset ids when there is not. The lookup lists come from meta, and clicking save
 * passes every current value, the busy state and onSaved to saveBook.
 */
@Composable
private fun BookSelfForm(
    email: String,
    meta: JSONObject,
    edit: JSONObject?,
    presetOwner: Int,
    presetPublisher: Int,
    presetWriter: Int,
    onSaved: () -> Unit
) {
    StopFormAutofill()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var lang by remember { mutableStateOf(edit?.optString("bookLang").orEmpty()) }
    var type by remember { mutableStateOf(edit?.optString("bookType").orEmpty()) }
    var nameBn by remember { mutableStateOf(edit?.optString("bookTitle_bn").orEmpty()) }
    var nameAr by remember { mutableStateOf(edit?.optString("bookTitle_ar").orEmpty()) }
    var nameEn by remember { mutableStateOf(edit?.optString("bookTitle_en").orEmpty()) }
    var pdf by remember { mutableStateOf(edit?.optString("bookUrl").orEmpty()) }
    var preview by remember { mutableStateOf(edit?.optString("previewUrl").orEmpty()) }
    var cover by remember { mutableStateOf(edit?.optString("book_image_link").orEmpty()) }
    // The preset applies only to a new book. When edit is present, optInt returns 0 for a missing
    // key and the preset is ignored, e.g. an edit without "writerId" starts at 0 even if
    // presetWriter is 7.
    var writerId by remember { mutableIntStateOf(edit?.optInt("writerId") ?: presetWriter) }
    var publisherId by remember { mutableIntStateOf(edit?.optInt("publisherId") ?: presetPublisher) }
    var ownerId by remember { mutableIntStateOf(edit?.optInt("ownerId") ?: presetOwner) }
    var ownerShare by remember { mutableStateOf(edit?.optString("ownerShare").orEmpty()) }
    var libraryShare by remember { mutableStateOf(edit?.optString("libraryShare").orEmpty()) }
    // Only an ownerFree value of exactly 1 starts the form as free; a missing key or any other
    // number starts it as not free.
    var free by remember { mutableStateOf(edit?.optInt("ownerFree") == 1) }
    // Starts with the positive category ids from the edited book; for a new book it starts empty.
    var categories by remember { mutableStateOf(jsonIntSet(edit, "appCategoryIds")) }
    // The whole state object goes to saveBook so that it can change it; busy is a read-only view
    // used for the button's enabled flag and label.
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    // Each list is rebuilt only when a different meta object arrives.
    val writers = remember(meta) { jsonPairs(meta, "writers") }
    val publishers = remember(meta) { jsonPairs(meta, "publishers") }
    val owners = remember(meta) { jsonPairs(meta, "owners") }
    val categoryRows = remember(meta) { jsonPairs(meta, "categories") }
    // A new book with a single available choice gets it preselected
    LaunchedEffect(owners) { if (edit == null && ownerId == 0 && owners.size == 1) ownerId = owners.first().first }
    // Same single-choice preselection as the owner effect above, here for publishers and, on the
    // next line, writers.
    LaunchedEffect(publishers) { if (edit == null && publisherId == 0 && publishers.size == 1) publisherId = publishers.first().first }
    LaunchedEffect(writers) { if (edit == null && writerId == 0 && writers.size == 1) writerId = writers.first().first }

    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text("ভাষা", color = BookGreen, fontWeight = FontWeight.Bold)
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // A new book starts with an empty code, so no language chip is selected until one is
            // tapped.
            bookLangs.forEach { (code, name) ->
                FilterChip(
                    selected = lang == code,
                    onClick = { lang = code },
                    label = { Text(name) }
                )
            }
        }
        Text("ধরন", color = BookGreen, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            bookTypes.forEach { (code, name) ->
                FilterChip(selected = type == code, onClick = { type = code }, label = { Text(name) })
            }
        }
        Text("নাম", color = BookGreen, fontWeight = FontWeight.Bold)
        OutlinedTextField(value = nameBn, onValueChange = { nameBn = it }, modifier = Modifier.fillMaxWidth(), label = { Text("বইয়ের নাম (বাংলা)") }, singleLine = true)
        OutlinedTextField(value = nameAr, onValueChange = { nameAr = it }, modifier = Modifier.fillMaxWidth(), textStyle = TextStyle(textDirection = TextDirection.ContentOrRtl), label = { Text("বইয়ের নাম (আরবি)") }, singleLine = true)
        OutlinedTextField(value = nameEn, onValueChange = { nameEn = it }, modifier = Modifier.fillMaxWidth(), label = { Text("বইয়ের নাম (ইংরেজি)") }, singleLine = true)
        OutlinedTextField(value = pdf, onValueChange = { pdf = it }, modifier = Modifier.fillMaxWidth(), label = { Text("PDF লিংক") }, singleLine = true)
        OutlinedTextField(value = preview, onValueChange = { preview = it }, modifier = Modifier.fillMaxWidth(), label = { Text("প্রিভিউ লিংক") }, singleLine = true)
        OutlinedTextField(value = cover, onValueChange = { cover = it }, modifier = Modifier.fillMaxWidth(), label = { Text("কভার ইমেজ লিংক") }, singleLine = true)
        IdPick("লেখক আইডি", writerId, writers) { writerId = it }
        IdPick("পাবলিশার আইডি", publisherId, publishers) { publisherId = it }
        IdPick("মালিক আইডি", ownerId, owners) { ownerId = it }
        OutlinedTextField(
            value = ownerShare,
            onValueChange = { ownerShare = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("লেখক/মালিকের শেয়ার %") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true
        )
        OutlinedTextField(
            value = libraryShare,
            onValueChange = { libraryShare = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("লাইব্রেরির শেয়ার %") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true
        )
        // Recomputed on every keystroke; shareTotal shows "" while either share cannot be parsed
        // as a number.
        Text("মোট মূল্য: ${shareTotal(ownerShare, libraryShare)}", color = BookGreen, fontWeight = FontWeight.Bold)
        Text("ফ্রি", color = BookGreen, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            FilterChip(selected = !free, onClick = { free = false }, label = { Text("No") })
            FilterChip(selected = free, onClick = { free = true }, label = { Text("Yes") })
        }
        Text("অ্যাপ ক্যাটাগরি", color = BookGreen, fontWeight = FontWeight.Bold)
        if (categoryRows.isEmpty()) Text("ক্যাটাগরি নেই", color = Color(0xFF5D6B63))
        categoryRows.forEach { (id, name) ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // Checking adds the id to the set and unchecking removes it; since the set is
                // replaced with a new one each time, the change is recomposed.
                Checkbox(checked = categories.contains(id), onCheckedChange = { categories = if (it) categories + id else categories - id })
                Text(name)
            }
        }
        Text("দেখার অনুমতি", color = BookGreen, fontWeight = FontWeight.Bold)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // Always drawn checked; its handler does nothing, and no value for it is passed to
            // saveBook.
            Checkbox(checked = true, onCheckedChange = {})
            Text("পাবলিক")
        }
        // Reads the field values current at click time; the button stays disabled while busy is
        // true, which blocks a second save during one in flight.
        Button(
            onClick = { saveBook(context, edit, scope, lang, type, nameBn, nameAr, nameEn, ownerShare, libraryShare, busyState, onSaved, email, pdf, preview, cover, writerId, publisherId, ownerId, free, categories) },
            modifier = Modifier.fillMaxWidth().height(52.dp),
            enabled = !busy,
            colors = ButtonDefaults.buttonColors(containerColor = BookGreen)
        ) {
            Text(if (busy) "সেভ হচ্ছে..." else "সেভ করুন", color = Color.White, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Picks the first non-blank title in Bangla, Arabic, English order, and falls back to the no-name
 * label when all three are blank.
 */
private fun bookSelfTitle(row: JSONObject): String {
    return row.optString("bookTitle_bn").ifBlank { row.optString("bookTitle_ar").ifBlank { row.optString("bookTitle_en") } }.ifBlank { "নাম নেই" }
}

// Sums the owner and library shares, rounded to two decimals; blank inputs count as zero, unparsable ones give "".
private fun shareTotal(owner: String, library: String): String {
    if (owner.isBlank() && library.isBlank()) return "0"
    val a = if (owner.isBlank()) 0.0 else owner.toDoubleOrNull() ?: return ""
    val b = if (library.isBlank()) 0.0 else library.toDoubleOrNull() ?: return ""
    // Scaling by 100 and rounding with rint gives two decimals, e.g. "33.333" + "33.333" = 66.666,
    // 6666.6 rounds to 6667, so the total is 66.67.
    val v = Math.rint((a + b) * 100.0) / 100.0
    // Whole totals drop Double's trailing ".0", so "40" + "60" shows "100" and not "100.0".
    return if (v % 1.0 == 0.0) v.toInt().toString() else v.toString()
}

/**
 * Turns meta's array under key into (id, name) options. A missing array gives an empty list,
 * entries that are not objects are skipped, and a missing id or name becomes 0 or "".
 */
private fun jsonPairs(meta: JSONObject, key: String): List<Pair<Int, String>> {
    val arr = meta.optJSONArray(key) ?: return emptyList()
    return buildList {
        for (i in 0 until arr.length()) {
            val item = arr.optJSONObject(i) ?: continue
            add(item.optInt("id") to item.optString("name"))
        }
    }
}

/**
 * Reads category ids from the edited book. Entries that are zero, negative or not numeric (optInt
 * gives 0) are dropped, and duplicates collapse into one.
 */
private fun jsonIntSet(edit: JSONObject?, key: String): Set<Int> {
    val arr = edit?.optJSONArray(key) ?: return emptySet()
    return buildSet {
        for (i in 0 until arr.length()) {
            val value = arr.optInt(i)
            if (value > 0) add(value)
        }
    }
}

/**
 * Asks publisherCall for the "bookSelfList" action with no extra fields.
 */
fun bookSelfList(email: String, token: String): JSONObject? {
    return publisherCall(email, token, "bookSelfList", emptyMap(), null, "")
}

/**
 * The id is added last, so it replaces any "bookId" already in fields; a new book is saved with
 * whatever id the caller gives, sent as a string.
 */
internal fun bookSelfSave(email: String, token: String, id: Int, fields: Map<String, String>): JSONObject? {
    return publisherCall(email, token, "bookSelfSave", fields + ("bookId" to id.toString()), null, "")
}

/**
 * Sends only the book id, as a string, with the "bookSelfDelete" action.
 */
fun bookSelfDelete(email: String, token: String, id: Int): JSONObject? {
    return publisherCall(email, token, "bookSelfDelete", mapOf("bookId" to id.toString()), null, "")
}
