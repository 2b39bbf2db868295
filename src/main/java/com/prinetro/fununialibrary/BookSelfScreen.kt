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

private val BookGreen = Color(0xFF1B6B43)

/**
 * Shows the book form while formOpen is true, otherwise the list of books for the account; presets
 * are passed through to the form unchanged.
 */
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
    var pack by remember { mutableStateOf<JSONObject?>(null) }
    var moved by remember { mutableStateOf(false) }
    val loadTick = remember { mutableIntStateOf(0) }
    var wasEmpty by remember { mutableStateOf(false) }

    // Note whether the shelf had no books at the moment the form was opened
    LaunchedEffect(formOpen) {
        if (formOpen) {
            val list = pack?.optJSONArray("data")
            wasEmpty = pack == null || (list != null && list.length() == 0)
        }
    }

    // Runs again whenever email changes or loadTick is bumped, so incrementing the tick is the way
    // to refetch. A null reply leaves pack null and moved false, which keeps the loading text on
    // screen.
    LaunchedEffect(email, loadTick.intValue) {
        val json = withContext(Dispatchers.IO) { bookSelfJson(email, context) }
        moved = json?.optBoolean("moved") == true
        pack = json
    }

    // The form takes priority over the moved notice, so an open form still renders on a moved
    // account once data has arrived.
    if (formOpen) {
        val book = pack
        if (book == null) {
            Text("বই আনা হচ্ছে...", color = Color(0xFF5D6B63))
            return
        }
        // Keyed on fresh and the edited bookId so every remembered field in the form is discarded
        // when either changes. A new book keys as 0.
        key(fresh, edit?.optInt("bookId") ?: 0) {
            BookSelfForm(
                email,
                book,
                edit,
                presetOwner,
                presetPublisher,
                presetWriter
            ) {
                // loadTick is handed over as the state holder rather than its value; any write to
                // it re-keys the fetch effect above.
                bookSelfSaved(edit, onFirstSaved, onSaved, wasEmpty, loadTick)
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

    // A pack with no "data" array shows the same loading text as a pack that has not arrived.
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
        // getJSONObject throws if an entry is not a JSON object, so every element of "data" must
        // be one.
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
                // "-" marks a book without a cover, the same as a blank value.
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
                    // Language codes missing from bookLangs map to null and are dropped; a missing
                    // bookType comes back as "" and is filtered, so meta can end up empty.
                    val meta = listOfNotNull(
                        bookLangs.toMap()[book.optString("bookLang")],
                        book.optString("bookType")
                    ).filter { it.isNotBlank() }.joinToString(" · ")
                    if (meta.isNotBlank()) Text(meta, color = Color(0xFF5D6B63), fontSize = 12.sp)
                }
                TextButton(onClick = { onEdit(book) }) { Text("সম্পাদনা") }
                if (onSelect != null) {
                    TextButton(onClick = { onSelect(book) }) { Text("বাছাই") }
                }
            }
        }
    }
}

/**
 * Form for adding a book (edit == null) or editing one. On edit, the first composition opens the
 * picker site instead of drawing the form.
 */
@Composable
fun BookSelfForm(
    email: String,
    meta: JSONObject,
    edit: JSONObject?,
    presetOwner: Int = 0,
    presetPublisher: Int = 0,
    presetWriter: Int = 0,
    onSaved: () -> Unit
) {
    val context = LocalContext.current
    val isEdit = edit != null
    val susers = meta.optJSONArray("susers") ?: JSONArray()

    var bookTit by remember { mutableStateOf(edit?.optString("bookTit").orEmpty()) }
    var bookEdi by remember { mutableStateOf(edit?.optString("bookEdi").orEmpty()) }
    var bookLang by remember { mutableStateOf(edit?.optString("bookLang").orEmpty().ifBlank { "bangla" }) }
    var bookType by remember { mutableStateOf(edit?.optString("bookType").orEmpty().ifBlank { "textbook" }) }
    var bookClass by remember { mutableStateOf(edit?.optString("bookClass").orEmpty()) }
    var bookSubject by remember { mutableStateOf(edit?.optString("bookSubject").orEmpty()) }
    var bookTeil by remember { mutableStateOf(edit?.optString("bookTeil").orEmpty()) }
    var bookPages by remember { mutableStateOf(edit?.optString("bookPages").orEmpty()) }
    var bookPri by remember { mutableStateOf(edit?.optString("bookPri").orEmpty()) }
    var bookPhyOnli by remember { mutableStateOf(edit?.optString("bookPhyOnli").orEmpty().ifBlank { "phone" }) }
    var bookStar by remember { mutableStateOf(edit?.optString("bookStar").orEmpty().ifBlank { "1" }) }
    var bookNoti by remember { mutableStateOf(edit?.optString("bookNoti").orEmpty()) }
    // Starts at 1 for edits so the picker block below fires once before the form appears.
    var pickerNo by remember { mutableStateOf(if (isEdit) 1 else 0) }

    // The request is cleared before the lookup, so an unknown category returning at the next line
    // still leaves pickerNo at 0 and the site opens only once per request.
    if (pickerNo > 0) {
        val want = pickerNo
        pickerNo = 0
        val category = bookPickerCategory.toMap()[want] ?: return
        bookPickerSite.optString(category)
            ?.takeIf { it.isNotBlank() && it != "-" }
            ?.let { BookGo.open(context, it) }
        return
    }

    // Recomputed only when presetOwner changes. Order: preset owner, then the first priAdmi user
    // with a non-zero id, then the first user. If susers is empty or the fallback user's id is 0,
    // uid stays "".
    val uid = remember(presetOwner) {
        if (presetOwner > 0) return@remember presetOwner.toString()
        var found = ""
        for (i in 0 until susers.length()) {
            val u = susers.getJSONObject(i)
            if (u.optBoolean("priAdmi", false)) {
                val id = u.optInt("user_id").toString()
                if (id != "0") {
                    found = id
                    break
                }
            }
        }
        if (found.isEmpty()) {
            val first = susers.optJSONObject(0)
            val id = first?.optInt("user_id")?.toString().orEmpty()
            if (id != "0") found = id
        }
        found
    }
    // The publisher falls back to the owner preset; an id with no matching user gives "".
    val pubName = remember(presetPublisher, presetOwner) {
        val pub = presetPublisher.takeIf { it > 0 } ?: presetOwner
        if (pub <= 0) return@remember ""
        for (i in 0 until susers.length()) {
            val u = susers.getJSONObject(i)
            if (u.optInt("user_id") == pub) return@remember u.optString("user_name")
        }
        ""
    }
    val wriName = remember(presetWriter, presetOwner) {
        // A writer equal to the owner gives "", so no writer field is shown and "" is posted.
        if (presetWriter <= 0 || presetWriter == presetOwner) return@remember ""
        for (i in 0 until susers.length()) {
            val u = susers.getJSONObject(i)
            if (u.optInt("user_id") == presetWriter) return@remember u.optString("user_name")
        }
        ""
    }
    val classes = meta.optJSONArray("classes") ?: JSONArray()
    var showImage by remember { mutableStateOf(false) }
    var postA by remember { mutableStateOf<Boolean?>(null) }
    var postM by remember { mutableStateOf("") }

    when {
        pickerNo > 0 -> {
            Text("তথ্য লেখা হচ্ছে...", color = BookTeal)
            return
        }
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            if (isEdit) "বই সম্পাদনা" else "নতুন বই",
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        if (isEdit) {
            val keep = "বইপোকার সাথে যুক্ত তথ্য (বইপোকা অ্যাপ)"
            BookTextField("বইপোকা নাম", bookTit, { bookTit = it }, readOnly = true)
            BookTextField("বইপোকা আইডি", edit!!.optInt("bookId").toString(), {}, readOnly = true)
            BookTextField(keep, bookEdi, { bookEdi = it }, readOnly = true)
            BookTextField("বইপোকা অবস্থা", bookPhyOnli, { bookPhyOnli = it }, readOnly = true)
            BookTextField("বইপোকা মন্তব্য", bookNoti, { bookNoti = it }, readOnly = true)
        } else {
            BookTextField(
                "বইপোকা নাম*",
                bookTit,
                { bookTit = it },
                list = "noBlanks onlyChars noZero"
            )
            BookTextField("বইপোকা আইডি", "(নতুন আইডি তৈরি হবে)", {}, readOnly = true)
            BookTextField(
                "বইপোকা অবস্থা",
                bookPhyOnli,
                { bookPhyOnli = it },
                list = bookPhyOnliOptions
            )
            BookTextField("বইপোকা মন্তব্য", bookNoti, { bookNoti = it })
        }
        BookTextField(
            "বইয়ের ভাষা",
            bookLang,
            { bookLang = it },
            list = bookLangOptions
        )
        BookTextField(
            "বইয়ের ক্লাস",
            bookClass,
            { bookClass = it },
            list = classes.map { it.optString("classTit") }.filter { it.isNotBlank() }
        )
        BookTextField(
            "বইয়ের বিষয়",
            bookSubject,
            { bookSubject = it },
            list = meta.optJSONArray("classsubjects")?.let { subs ->
                subs.snapshotRows().map { it.optString("subjectTit") }.filter { it.isNotBlank() }
            } ?: emptyList()
        )
        BookTextField("বইয়ের ভাগ", bookTeil, { bookTeil = it }, list = bookTeilOptions)
        BookTextField(
            "বইয়ের ধরন",
            bookType,
            { bookType = it },
            list = bookTypeOptions
        )
        Text("নোট বইয়ের পৃষ্ঠা সংখ্যা শুধু লিখুন", color = BookTeal, fontSize = 12.sp)
        BookTextField(
            "বইয়ের পৃষ্ঠা সংখ্যা",
            bookPages,
            { bookPages = it },
            list = "onlyNumeric"
        )
        // The price field is shown for new books, and for edits whose preView is exactly "-".
        val preView = !isEdit || edit?.optString("preView") == "-"
        if (preView) {
            BookTextField("বইয়ের টাকা", bookPri, { bookPri = it }, list = "onlyNumeric")
            if (!isEdit) {
                BookTextField("বইয়ের সর্বোচ্চ মূল্য", "0", {}, readOnly = true)
            }
        }
        BookTextField("বইয়ের তারকা", bookStar, { bookStar = it })
        Text(
            "বইয়ের ছবি সর্বোচ্চ 100kB হতে পারবে",
            color = BookTeal,
            fontSize = 12.sp
        )
        Button(
            onClick = { showImage = true },
            colors = ButtonDefaults.buttonColors(containerColor = PickBlue)
        ) { Text("ছবি তুলুন") }
        BookTextField("অ্যাডমিন আইডি", uid, {}, readOnly = true)
        if (isEdit) {
            if (pubName.isNotBlank()) {
                BookTextField("প্রকাশক নাম", pubName, {}, readOnly = true)
            }
            if (wriName.isNotBlank()) {
                BookTextField("লেখক নাম", wriName, {}, readOnly = true)
            }
        }

        // Blank until the first save attempt; after that, the colour follows whether the last
        // attempt succeeded.
        Text(postA?.let { postM } ?: "", color = if (postA == true) Color(4282339600) else BookTeal)
        Row(
            Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Button(
                onClick = {
                    if (bookTit.isBlank() && !isEdit) {
                        postA = false
                        postM = "বইপোকা নাম দিন"
                    } else if (bookPri.isBlank() && preView) {
                        postA = false
                        postM = "বইয়ের টাকা দিন"
                    } else {
                        postA = true
                        postM = "তথ্য লেখা হচ্ছে..."
                        val fields = HashMap<String, String>().apply {
                            if (!isEdit) put("total", "0")
                            // New books send "-1". An edit whose record lacks bookId sends "0",
                            // because optInt defaults to 0 before the string check.
                            put("bookId", edit?.optInt("bookId")?.toString().orEmpty().ifBlank { "-1" })
                            put("a", "book_perAdminFunc")
                            put("bookTit", bookTit)
                            put("bookEdi", bookEdi)
                            put("bookLang", bookLang)
                            put("bookType", bookType)
                            put("bookClass", bookClass)
                            put("bookSubject", bookSubject)
                            put("bookTeil", bookTeil)
                            put("bookPages", bookPages)
                            put("bookPri", bookPri)
                            put("bookPhyOnli", bookPhyOnli)
                            put("bookStar", bookStar)
                            put("bookNoti", bookNoti)
                            put("uid", uid)
                            put("pubName", pubName)
                            put("wriName", wriName)
                            // "true" only for edits whose preView is "-"; new books always send
                            // "false".
                            put("postName", (edit?.optString("preView").orEmpty() == "-").toString())
                            put("bookView", edit?.optString("bookView").orEmpty())
                        }
                        // The server reply text replaces the progress message. Only a reply
                        // starting with "SUCCESS" counts as saved and calls onSaved.
                        CoroutineScope(Dispatchers.Main).launch {
                            postM = bookOwnerPostAsync(context, fields)
                            postA = postM.startsWith("SUCCESS")
                            if (postA == true) onSaved()
                        }
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = BookGreen)
            ) { Text(if (isEdit) "সংশোধন করুন" else "নতুন বই") }
        }
    }
}

/**
 * Maps stored language codes to display labels; the list view shows no language for codes not
 * listed here.
 */
private val bookLangs = listOf(
    "bangla" to "বাংলা",
    "english" to "ইংরেজি",
    "arabic" to "আরবি",
    "urdu" to "উর্দু",
    "farsi" to "ফারসি"
)

private val bookTypes = listOf(
    "textbook" to "Textbook",
    "notebook" to "Notebook"
)
