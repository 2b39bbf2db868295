/*
 * Lets a user, identified by the email passed in, fill out a request for a book PDF, confirm it in
 * a full-screen preview dialog, and then view or edit their earlier requests. PdfRequestScreen
 * keeps all form and list state in remembered Compose state and uses showForm to switch between
 * the form and the list; the preview dialog is drawn over whichever one is showing. Sending and
 * listing both go through postApi as form-encoded POSTs run on Dispatchers.IO. sendBookRequest
 * picks submit or update depending on whether editingId is set, and fetchBookRequests turns the
 * JSON reply into BookRequestRow values. Language and mazhab values go to the server as the fixed
 * key strings below and become localized labels only for display, falling back to the raw text for
 * any key not listed.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Mosque
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Store
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Accent color used for headings, icons, buttons and the request-ID text across the screen.
 */
val RequestTeal = Color(0xFF00A9A3)

/**
 * Language choices as stored and sent: the selected key itself becomes bookLang. The first entry
 * is the default for a new form and for a row whose language is blank. Display text comes from
 * pdfLangLabel, so changing a key here would make already-stored rows show their raw text.
 */
private val languageKeys = listOf(
    "বাংলা", "আরবি", "উর্দু", "ফারসি", "ইংরেজি", "অন্যান্য"
)

/**
 * Mazhab checkbox options in display order; the checked keys are joined with ", " into the mazhabs
 * field. editRow keeps only stored entries that appear in this list, so renaming a key drops that
 * choice when an older request is edited.
 */
val mazhabKeys = listOf(
    "হানাফি", "দেওবন্দি", "সালাফি", "হানাফি সুন্নি", "কাদিয়ানি / আহমদিয়া",
    "হিযবুত তাওহীদ", "শাফেয়ি", "মালিকি", "হাম্বলি", "শিয়া", "অন্যান্য"
)

/**
 * Maps a language key to its localized resource string. The else branch returns from the function
 * itself before getString runs, so an unknown or blank key is returned unchanged instead of being
 * looked up.
 */
fun pdfLangLabel(context: Context, key: String): String {
    return context.getString(
        when (key) {
            "বাংলা" -> R.string.pdfreq_lang_bn
            "আরবি" -> R.string.pdfreq_lang_ar
            "উর্দু" -> R.string.pdfreq_lang_ur
            "ফারসি" -> R.string.pdfreq_lang_fa
            "ইংরেজি" -> R.string.pdfreq_lang_en
            "অন্যান্য" -> R.string.pdfreq_lang_other
            else -> return key
        }
    )
}

/**
 * Same scheme as pdfLangLabel, for a single mazhab key: listed keys resolve through resources and
 * anything else comes back as given.
 */
private fun pdfMazhabLabel(context: Context, key: String): String {
    return context.getString(
        when (key) {
            "হানাফি" -> R.string.pdfreq_maz_hanafi
            "দেওবন্দি" -> R.string.pdfreq_maz_deobandi
            "সালাফি" -> R.string.pdfreq_maz_salafi
            "হানাফি সুন্নি" -> R.string.pdfreq_maz_hanafi_sunni
            "কাদিয়ানি / আহমদিয়া" -> R.string.pdfreq_maz_qadiani
            "হিযবুত তাওহীদ" -> R.string.pdfreq_maz_htd
            "শাফেয়ি" -> R.string.pdfreq_maz_shafii
            "মালিকি" -> R.string.pdfreq_maz_maliki
            "হাম্বলি" -> R.string.pdfreq_maz_hanbali
            "শিয়া" -> R.string.pdfreq_maz_shia
            "অন্যান্য" -> R.string.pdfreq_lang_other
            else -> return key
        }
    )
}

/**
 * Splits on the exact ", " separator that the screen joins with, labels each piece and rejoins
 * them. A blank input returns "" so RequestValue and RequestLine hide the row. For example, two
 * stored keys give their two labels separated by ", ", while entries separated by a bare comma
 * stay one piece and fall back to the raw text.
 */
fun pdfMazhabListLabel(context: Context, stored: String): String =
    if (stored.isBlank()) "" else stored.split(", ").joinToString(", ") { pdfMazhabLabel(context, it.trim()) }

/**
 * Shows either the request form or the user's request list, chosen by showForm, and overlays the
 * confirmation dialog while preview is true. All state lives in remember, so it survives
 * recomposition but resets when the screen leaves composition. Coroutines come from
 * rememberCoroutineScope and are cancelled along with it.
 */
@Composable
fun PdfRequestScreen(email: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // true shows the form and false shows the list; while the list is showing, the top bar's back
    // action switches to the form before it would call onBack.
    var showForm by remember { mutableStateOf(true) }
    var bookName by remember { mutableStateOf("") }
    var authorName by remember { mutableStateOf("") }
    var translator by remember { mutableStateOf("") }
    var language by remember { mutableStateOf(languageKeys.first()) }
    var subject by remember { mutableStateOf("") }
    // Checked mazhab keys. Adding with + keeps insertion order, so the joined string follows the
    // order in which the boxes were checked, not the order of mazhabKeys.
    var picked by remember { mutableStateOf<Set<String>>(emptySet()) }
    var pdfLink by remember { mutableStateOf("") }
    var publisher by remember { mutableStateOf("") }
    var extra by remember { mutableStateOf("") }
    // Declaration checkbox; the submit button will not open the preview until this is set.
    var agreed by remember { mutableStateOf(false) }
    var preview by remember { mutableStateOf(false) }
    // True while a send is in flight. It disables both dialog buttons and dismissal, and swaps the
    // send label for a spinner.
    var sending by remember { mutableStateOf(false) }
    // Id of the request being edited, or null for a new one. When non-null, sendBookRequest uses
    // the update action and sends this id.
    var editingId by remember { mutableStateOf<Int?>(null) }
    // null until the first load finishes, and the list shows a spinner while it is null. Later
    // reloads keep the old rows on screen until the new result replaces them.
    var rows by remember { mutableStateOf<List<BookRequestRow>?>(null) }
    // Set by the last load; when true, the list shows the error text even though rows has been set
    // to an empty list.
    var loadFailed by remember { mutableStateOf(false) }

    // Resets every field and leaves edit mode; showForm and preview are left for the caller to
    // set.
    fun clearForm() {
        editingId = null
        bookName = ""; authorName = ""; translator = ""; language = languageKeys.first()
        subject = ""; picked = emptySet(); pdfLink = ""; publisher = ""; extra = ""; agreed = false
    }

    // Loads a pending row into the form and switches to the form. The declaration is pre-checked
    // because the request was already confirmed once. A blank stored language falls back to the
    // first key. Mazhabs are split on ", " and filtered to known keys, so an empty string yields
    // an empty set and unknown entries are dropped.
    fun editRow(row: BookRequestRow) {
        editingId = row.id
        bookName = row.bookName
        authorName = row.authorName
        translator = row.translatorName
        language = row.bookLang.ifBlank { languageKeys.first() }
        subject = row.subjectName
        picked = row.mazhabs.split(", ").map { it.trim() }.filter { it in mazhabKeys }.toSet()
        pdfLink = row.pdfLink
        publisher = row.publisher
        extra = row.extraInfo
        agreed = true
        showForm = true
    }

    // Fetches the list off the main thread. runCatching turns the error that fetchBookRequests
    // throws when postApi gives null, or any other failure, into loadFailed = true with an empty
    // list. Both state values are written after withContext returns to the scope's dispatcher.
    fun loadResults() {
        scope.launch {
            val result = withContext(Dispatchers.IO) { runCatching { fetchBookRequests(email) } }
            loadFailed = result.isFailure
            rows = result.getOrDefault(emptyList())
        }
    }

    // Runs the first load when the screen enters composition, and again whenever email changes.
    LaunchedEffect(email) { loadResults() }

    // Sorted by id so the list can number requests from the oldest. For ids 12, 3 and 7 the order
    // is 3, 7, 12, numbered #1, #2 and #3, and the list then shows 12 as #3 at the top. The
    // numbers are positions in this user's list, not the ids.
    val ordered = rows.orEmpty().sortedBy { it.id }

    // Full-screen confirmation built from the current form state; taps outside and back are
    // ignored while a send is running.
    if (preview) {
        Dialog(
            onDismissRequest = { if (!sending) preview = false },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = Color.White
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .imePadding()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text("Confirm request", color = RequestTeal, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    // Takes the remaining height through weight, so the summary scrolls while the
                    // buttons stay at the bottom.
                    Surface(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = Color(0xFFF3FBFC),
                        border = BorderStroke(1.dp, Color(0xFFA9DDE0))
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .verticalScroll(rememberScrollState())
                                .padding(16.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            Text(bookName, color = Color(0xFF222638), fontSize = 20.sp, fontWeight = FontWeight.Bold)
                            // Optional items are guarded here, and RequestLine also skips blank
                            // values. Each item keeps a fixed number and a hidden one is simply
                            // skipped: with no translator the summary reads 1, 3, 4 and so on.
                            if (authorName.isNotBlank()) RequestLine(
                                1,
                                Icons.Default.Person,
                                stringResource(R.string.pdfreq_author_req),
                                authorName
                            )
                            if (translator.isNotBlank()) RequestLine(
                                2,
                                Icons.Default.Translate,
                                stringResource(R.string.pdfreq_translator),
                                translator
                            )
                            RequestLine(3, Icons.Default.Language, stringResource(R.string.pdfreq_lang_req), pdfLangLabel(context, language))
                            RequestLine(4, Icons.Default.Category, stringResource(R.string.pdfreq_subject_req), subject)
                            // The set is joined the same way as for sending, so the preview shows
                            // the same list the server will receive.
                            RequestLine(5, Icons.Default.CheckCircle, stringResource(R.string.pdfreq_mazhab), pdfMazhabListLabel(context, picked.joinToString(", ")))
                            RequestLine(6, Icons.Default.Link, stringResource(R.string.pdfreq_link_req), pdfLink)
                            if (publisher.isNotBlank()) RequestLine(
                                7,
                                Icons.Default.Store,
                                stringResource(R.string.pdfreq_publisher),
                                publisher
                            )
                            if (extra.isNotBlank()) {
                                RequestLine(8, Icons.Default.Info, stringResource(R.string.pdfreq_extra), extra)
                            }
                        }
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        OutlinedButton(
                            onClick = { preview = false },
                            enabled = !sending,
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp),
                            shape = RoundedCornerShape(10.dp)
                        ) { Text(stringResource(R.string.action_cancel)) }
                        // sending is set before the coroutine launches, so the button is disabled
                        // from the next frame and a second tap cannot start another send.
                        Button(
                            onClick = {
                                sending = true
                                scope.launch {
                                    // Sends on the IO dispatcher; ok is true only when the
                                    // server's JSON has ok set to true.
                                    val ok = withContext(Dispatchers.IO) {
                                        sendBookRequest(
                                            id = editingId,
                                            email = email,
                                            bookName = bookName,
                                            authorName = authorName,
                                            translator = translator,
                                            bookLang = language,
                                            subject = subject,
                                            mazhabs = picked.joinToString(", "),
                                            pdfLink = pdfLink,
                                            publisher = publisher,
                                            extra = extra
                                        )
                                    }
                                    // The dialog closes on both outcomes. On failure the form
                                    // keeps its contents so the user can retry.
                                    sending = false
                                    preview = false
                                    if (!ok) {
                                        Toast.makeText(
                                            context,
                                            context.getString(R.string.pdfreq_wrong),
                                            Toast.LENGTH_LONG
                                        ).show()
                                    } else {
                                        Toast.makeText(context, context.getString(R.string.pdfreq_sent), Toast.LENGTH_LONG).show()
                                        // On success the form is reset, which also leaves edit
                                        // mode, and the list is shown and reloaded so the new or
                                        // updated request appears.
                                        clearForm()
                                        showForm = false
                                        loadResults()
                                    }
                                }
                            },
                            enabled = !sending,
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp),
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = RequestTeal)
                        ) {
                            if (sending) CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                            else Text(stringResource(R.string.pdfreq_send))
                        }
                    }
                }
            }
        }
    }

    // While the list is showing, back returns to the form instead of leaving. The Products chip
    // appears only on the form and reloads the list each time it is tapped.
    Scaffold(
        topBar = {
            AppTopBar(
                title = stringResource(if (showForm) R.string.pdfreq_title else R.string.products_title),
                onBack = { if (!showForm) showForm = true else onBack() },
                actions = {
                    if (showForm) {
                        Box(
                            modifier = Modifier
                                .padding(end = 8.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(Color.White)
                                .clickable { showForm = false; loadResults() }
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                            contentAlignment = Alignment.Center
                        ) { Text("Products", color = RequestTeal, fontWeight = FontWeight.Bold, fontSize = 12.sp) }
                    }
                }
            )
        },
        containerColor = Color(0xFFF4F7F6),
        contentWindowInsets = WindowInsets(0)
    ) { padding ->
        if (showForm) {
            // Form: each numbered card holds one field, edited in place through the state
            // variables above.
            Column(
                modifier = Modifier
                    .padding(padding)
                    .navigationBarsPadding()
                    .imePadding()
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                AppText(if (editingId != null) stringResource(R.string.pdfreq_edit) else stringResource(R.string.pdfreq_new), color = RequestTeal, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                AppText(stringResource(R.string.pdfreq_intro), color = Color(0xFF5D6B63))
                // The editing note appears only while a pending request is loaded into the form.
                if (editingId != null) AppText(stringResource(R.string.pdfreq_editing_note), color = RequestTeal, fontWeight = FontWeight.Bold)
                RequestPoint(1, Icons.Default.MenuBook, stringResource(R.string.pdfreq_book_req)) {
                    RequestField(bookName) { bookName = it }
                }
                RequestPoint(2, Icons.Default.Person, stringResource(R.string.pdfreq_author_req)) {
                    RequestField(authorName) { authorName = it }
                }
                RequestPoint(3, Icons.Default.Translate, stringResource(R.string.pdfreq_translator)) {
                    RequestField(translator) { translator = it }
                }
                RequestPoint(4, Icons.Default.Language, stringResource(R.string.pdfreq_lang_req)) {
                    // Radio buttons over the language keys allow one selection; the label shown is
                    // localized while the key itself is what gets stored.
                    languageKeys.forEach { key ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(selected = language == key, onClick = { language = key })
                            AppText(pdfLangLabel(context, key))
                        }
                    }
                }
                RequestPoint(5, Icons.Default.Category, stringResource(R.string.pdfreq_subject_req)) {
                    RequestField(subject) { subject = it }
                }
                // Fixed text only; this item has no state and sends no value.
                RequestPoint(6, Icons.Default.Mosque, stringResource(R.string.profile_religion)) { AppText("উত্তর হবে শুধু ইসলাম", color = Color(0xFF626867), fontWeight = FontWeight.Bold) }
                RequestPoint(7, Icons.Default.Groups, stringResource(R.string.pdfreq_mazhab)) {
                    mazhabKeys.forEach { key ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Toggling adds or removes the key from the set, so the same key
                            // cannot appear twice.
                            Checkbox(
                                checked = key in picked,
                                onCheckedChange = { picked = if (it) picked + key else picked - key }
                            )
                            AppText(pdfMazhabLabel(context, key))
                        }
                    }
                }
                RequestPoint(8, Icons.Default.Link, stringResource(R.string.pdfreq_link_req)) {
                    RequestField(pdfLink) { pdfLink = it }
                }
                RequestPoint(9, Icons.Default.Store, stringResource(R.string.pdfreq_publisher)) {
                    RequestField(publisher) { publisher = it }
                }
                RequestPoint(10, Icons.Default.Notes, stringResource(R.string.pdfreq_extra)) {
                    // false makes this the only multi-line field, at least three lines tall.
                    RequestField(extra, false) { extra = it }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = agreed, onCheckedChange = { agreed = it })
                    AppText(stringResource(R.string.pdfreq_declare))
                }
                // Checks run in order: first the four required fields, where a value of only
                // spaces counts as missing, then the declaration. The preview opens only when both
                // pass. Translator, publisher, extra text and mazhabs may be left empty.
                Button(
                    onClick = {
                        when {
                            bookName.isBlank() || authorName.isBlank() || subject.isBlank() || pdfLink.isBlank() ->
                                Toast.makeText(context, context.getString(R.string.pdfreq_need_fields), Toast.LENGTH_SHORT).show()
                            !agreed -> Toast.makeText(context, context.getString(R.string.pdfreq_need_check), Toast.LENGTH_SHORT).show()
                            else -> preview = true
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = RequestTeal)
                ) {
                    Text(stringResource(R.string.pdfreq_action))
                }
                Spacer(Modifier.height(12.dp))
            }
        } else {
            Column(
                modifier = Modifier
                    .padding(padding)
                    .navigationBarsPadding()
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Branch order matters: a null rows means the first load is still pending.
                // loadFailed is checked before emptiness because a failed load also sets an empty
                // list.
                when {
                    rows == null -> CircularProgressIndicator(color = RequestTeal)
                    loadFailed -> AppText(stringResource(R.string.pdfreq_wrong), modifier = Modifier.padding(top = 24.dp), color = Color(0xFF5D6B63))
                    rows.orEmpty().isEmpty() -> AppText(stringResource(R.string.pdfreq_empty), modifier = Modifier.padding(top = 24.dp), color = Color(0xFF5D6B63))
                    // Numbered oldest first by id, listed newest first
                    else -> ordered.mapIndexed { index, row -> index + 1 to row }.reversed().forEach { (number, row) ->
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(14.dp),
                            color = Color.White,
                            shadowElevation = 1.dp
                        ) {
                            Column(
                                modifier = Modifier.padding(16.dp),
                                verticalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                Row(verticalAlignment = Alignment.Top) {
                                    Text(
                                        text = row.bookName,
                                        modifier = Modifier.weight(1f),
                                        color = Color(0xFF242A25),
                                        fontSize = 17.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                    // Status badge: the status color at 12% alpha forms the
                                    // background behind text in the full color.
                                    Surface(
                                        shape = RoundedCornerShape(5.dp),
                                        color = statusColor(row.status).copy(alpha = 0.12f)
                                    ) {
                                        Text(
                                            text = statusLabel(context, row.status),
                                            modifier = Modifier.padding(horizontal = 7.dp, vertical = 4.dp),
                                            color = statusColor(row.status),
                                            fontSize = 10.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                }
                                AppText("Request ID: #$number", color = RequestTeal, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                // This extra line appears only for the exact status string
                                // approved.
                                if (row.status == "approved") {
                                    AppText(
                                        "এই PDF টি আপনার লাইব্রেরিতে যোগ করা হয়েছে।",
                                        color = Color(0xFF155A22),
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                                // RequestValue hides blank values itself, so an empty optional
                                // field leaves a gap in the numbering rather than shifting the
                                // numbers.
                                RequestValue(1, Icons.Default.Book, stringResource(R.string.pdfreq_book_req), row.bookName)
                                RequestValue(2, Icons.Default.Person, stringResource(R.string.pdfreq_author_req), row.authorName)
                                if (row.translatorName.isNotBlank()) RequestValue(
                                    3,
                                    Icons.Default.Translate,
                                    stringResource(R.string.pdfreq_translator),
                                    row.translatorName
                                )
                                RequestValue(4, Icons.Default.Language, stringResource(R.string.pdfreq_lang_req), pdfLangLabel(context, row.bookLang))
                                RequestValue(5, Icons.Default.Category, stringResource(R.string.pdfreq_subject_req), row.subjectName)
                                RequestValue(
                                    6,
                                    Icons.Default.CheckCircle,
                                    stringResource(R.string.pdfreq_mazhab),
                                    pdfMazhabListLabel(context, row.mazhabs)
                                )
                                RequestValue(7, Icons.Default.Link, stringResource(R.string.pdfreq_link_req), row.pdfLink)
                                RequestValue(8, Icons.Default.Store, stringResource(R.string.pdfreq_publisher), row.publisher)
                                RequestValue(9, Icons.Default.Info, stringResource(R.string.pdfreq_extra), row.extraInfo)
                                if (row.rejectReason.isNotBlank()) RequestValue(
                                    10,
                                    Icons.Default.Info,
                                    stringResource(R.string.pdfreq_reject_reason),
                                    row.rejectReason
                                )
                                // Only pending requests can be edited. editRow sets editingId, so
                                // the next send updates this row instead of creating another.
                                if (row.status == "pending") {
                                    Row(horizontalArrangement = Arrangement.Center, modifier = Modifier.fillMaxWidth()) {
                                        OutlinedButton(
                                            onClick = { editRow(row) }
                                        ) { Text(stringResource(R.string.pdfreq_edit)) }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Card for one form item: a circled icon and a numbered title formatted through profile_numbered,
 * followed by the caller's content inside the card's Column, so the content can use ColumnScope
 * modifiers.
 */
@Composable
private fun RequestPoint(
    number: Int,
    icon: ImageVector,
    title: String,
    content: @Composable ColumnScope.() -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Color.White,
        shadowElevation = 1.dp
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .background(Color(0xFFE5F6F5), CircleShape),
                    contentAlignment = Alignment.Center
                ) { Icon(icon, null, modifier = Modifier.size(18.dp), tint = RequestTeal) }
                Spacer(Modifier.width(10.dp))
                AppText(stringResource(R.string.profile_numbered, number, title), color = Color(0xFF1A1A1A), fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(8.dp))
            content()
        }
    }
}

/**
 * Labeled value card for the list. It returns before emitting anything when value is blank, so
 * callers can pass optional fields directly.
 */
@Composable
fun RequestValue(number: Int, icon: ImageVector, title: String, value: String) {
    if (value.isBlank()) return
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = Color(0xFFF7FBFA)
    ) {
        Row(modifier = Modifier.padding(10.dp), verticalAlignment = Alignment.Top) {
            Icon(icon, null, modifier = Modifier.padding(top = 2.dp).size(18.dp), tint = RequestTeal)
            Spacer(Modifier.width(8.dp))
            Column(modifier = Modifier.weight(1f)) {
                AppText(stringResource(R.string.profile_numbered, number, title), color = Color(0xFF1A1A1A), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                AppText(value, color = Color(0xFF3E4A45), fontSize = 14.sp, lineHeight = 20.sp)
            }
        }
    }
}

/**
 * Smaller version of RequestValue without a card, used in the preview summary, with the same blank
 * check.
 */
@Composable
fun RequestLine(number: Int, icon: ImageVector, title: String, value: String) {
    if (value.isBlank()) return
    Row(verticalAlignment = Alignment.Top) {
        Icon(icon, null, modifier = Modifier.padding(top = 2.dp).size(16.dp), tint = RequestTeal)
        Spacer(Modifier.width(8.dp))
        Column(modifier = Modifier.weight(1f)) {
            AppText(stringResource(R.string.profile_numbered, number, title), color = Color(0xFF1A1A1A), fontSize = 13.sp, fontWeight = FontWeight.Bold)
            AppText(value, color = Color(0xFF3E4A45), fontSize = 13.sp, lineHeight = 18.sp)
        }
    }
}

/**
 * single sets both singleLine and minLines: true gives a one-line field, false a wrapping field at
 * least three lines high.
 */
@Composable
fun RequestField(value: String, single: Boolean = true, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        singleLine = single,
        minLines = if (single) 1 else 3,
        shape = RoundedCornerShape(8.dp)
    )
}

/**
 * Maps the server's status string to a label. Any status not matched, including pending or an
 * empty string, gets the pending label.
 */
fun statusLabel(context: Context, status: String): String = when (status) {
    "review" -> context.getString(R.string.pdfreq_status_review)
    "approved" -> context.getString(R.string.pdfreq_status_approved)
    "rejected" -> context.getString(R.string.action_cancel)
    else -> context.getString(R.string.pdfreq_status_pending)
}

/**
 * Badge color for each status, with grey for anything unmatched.
 */
fun statusColor(status: String): Color = when (status) {
    "review" -> Color(0xFFEF6C00)
    "approved" -> Color(0xFF2E7D32)
    "rejected" -> Color(0xFFC62828)
    else -> Color(0xFF616161)
}

/**
 * Builds a form-encoded body and posts it, returning true only when the reply parses and its ok
 * field is true.
 */
private fun sendBookRequest(
    id: Int?,
    email: String,
    bookName: String,
    authorName: String,
    translator: String,
    bookLang: String,
    subject: String,
    mazhabs: String,
    pdfLink: String,
    publisher: String,
    extra: String
): Boolean {
    val link = pdfLink.trim().let {
        if (it.startsWith("http://", true) || it.startsWith("https://", true)) it else "https://$it"
    }
    // Every key is always sent, and id is an empty string for a new request. URLEncoder uses form
    // encoding, so a space becomes + and the ", " separator in mazhabs becomes %2C+.
    val body = listOf(
        "action" to if (id != null) "updateBookRequest" else "submitBookRequest",
        "id" to (id?.toString() ?: ""),
        "email" to email,
        "bookName" to bookName,
        "authorName" to authorName,
        "translatorName" to translator,
        "bookLang" to bookLang,
        "subjectName" to subject,
        "mazhabs" to mazhabs,
        "pdfLink" to link,
        "publisher" to publisher,
        "extraInfo" to extra,
        "confirmed" to "1"
    ).joinToString("&") { (k, v) ->
        "${URLEncoder.encode(k, "UTF-8")}=${URLEncoder.encode(v, "UTF-8")}"
    }
    // A null from postApi, a missing ok, or ok set to false all give false.
    return postApi(body)?.optBoolean("ok") == true
}

/**
 * Lists the user's requests. A null from postApi becomes an exception through error, which
 * loadResults catches as a failed load. A reply without a data array counts as success with no
 * rows.
 */
fun fetchBookRequests(email: String): List<BookRequestRow> {
    val body = "action=listBookRequests&email=${URLEncoder.encode(email, "UTF-8")}"
    val json = postApi(body) ?: error("Request list unavailable")
    val arr = json.optJSONArray("data") ?: return emptyList()
    return buildList {
        // Entries that are not objects are skipped. Through the opt accessors, missing fields read
        // as empty strings and a missing id reads as 0.
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            add(
                BookRequestRow(
                    id = o.optInt("id"),
                    bookName = o.optString("bookName"),
                    authorName = o.optString("authorName"),
                    translatorName = o.optString("translatorName"),
                    bookLang = o.optString("bookLang"),
                    subjectName = o.optString("subjectName"),
                    mazhabs = o.optString("mazhabs"),
                    pdfLink = o.optString("pdfLink"),
                    publisher = o.optString("publisher"),
                    extraInfo = o.optString("extraInfo"),
                    status = o.optString("status"),
                    rejectReason = o.optString("rejectReason"),
                    createdAt = o.optString("createdAt")
                )
            )
        }
    }
}

// Returns null on a non-2xx response or any I/O or parse failure
private fun postApi(body: String): JSONObject? {
    // Each call opens a new connection with a 15-second connect timeout and a 20-second read
    // timeout. doOutput must be set before outputStream is used for the body to be written as POST
    // content.
    val connection = (URL("https://library.example/student_api/api.php").openConnection() as HttpURLConnection).apply {
        requestMethod = "POST"
        connectTimeout = 15_000
        readTimeout = 20_000
        doOutput = true
        setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
    }
    return try {
        // Writes the body as UTF-8, matching the charset in the Content-Type header; responseCode
        // then waits for the reply.
        connection.outputStream.use { it.write(body.toByteArray()) }
        // Only a 2xx reply is read; other codes return null without reading the error body. The
        // reply must be a JSON object, because the JSONObject constructor throws on anything else.
        if (connection.responseCode in 200..299) {
            JSONObject(connection.inputStream.use { it.readBytes() }.decodeToString())
        } else null
    } catch (e: Exception) {
        null
    } finally {
        // Runs on every path, including after the return value is built, so the connection is
        // released after each call.
        connection.disconnect()
    }
}
