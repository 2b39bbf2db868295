/*
 * Lets a user identified by an email file, list, edit and delete complaints on a Compose screen
 * that talks to a JSON endpoint through form-encoded POSTs. ComplaintScreen keeps all UI state in
 * remembered variables. The form collects a kind key, a book name and a detail, and a preview
 * dialog confirms the entry before sendComplaint runs on the IO dispatcher. A successful send
 * clears the form, switches to the list and reloads it through fetchComplaints. sendComplaint,
 * deleteComplaint and fetchComplaints all go through complaintPost, which yields a parsed
 * JSONObject or null. Stored kind and status strings are turned into localized labels and colors
 * only for display.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Report
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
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
 * Accent color shared by the app bar, icons, buttons, the spinner and the headings on this screen.
 */
val ComplaintTeal = Color(0xFF00A9A3)

/**
 * These literal keys, not their labels, are what the form sends as kind and what editRow matches
 * against. The list order sets the dropdown order, and the first key is the default kind. Changing
 * a key's text means rows saved under the old text show their raw kind and fall back to the first
 * key when edited.
 */
private val complaintKindKeys = listOf(
    "বই খুলছে না",
    "ডাউনলোড হচ্ছে না",
    "ভুল বই",
    "বই দেখা যাচ্ছে না",
    "পিডিএফ আবেদন",
    "বুকমার্ক",
    "\u09aa\u09a1\u09bc\u09be\u09b0 \u09b0\u09c1\u099f\u09bf\u09a8",
    "\u0996\u09c1\u0981\u099c\u09c7 \u09aa\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u099a\u09cd\u099b\u09c7 \u09a8\u09be",
    "প্রোফাইল ও লগইন",
    "অন্যান্য"
)

/**
 * Translates a stored kind key into its string resource. Any key not listed is returned unchanged,
 * so unknown kinds from the server still show as their raw text.
 */
fun complaintKindLabel(context: Context, key: String): String {
    return when (key) {
        "বই খুলছে না" -> context.getString(R.string.complain_kind_open)
        "ডাউনলোড হচ্ছে না" -> context.getString(R.string.complain_kind_download)
        "ভুল বই" -> context.getString(R.string.complain_kind_wrong)
        "বই দেখা যাচ্ছে না" -> context.getString(R.string.complain_kind_missing)
        "পিডিএফ আবেদন" -> context.getString(R.string.complain_kind_pdf)
        "বুকমার্ক" -> context.getString(R.string.complain_kind_bookmark)
        "\u09aa\u09a1\u09bc\u09be\u09b0 \u09b0\u09c1\u099f\u09bf\u09a8" -> context.getString(R.string.complain_kind_routine)
        "\u0996\u09c1\u0981\u099c\u09c7 \u09aa\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u099a\u09cd\u099b\u09c7 \u09a8\u09be" -> context.getString(R.string.complain_kind_search)
        "প্রোফাইল ও লগইন" -> context.getString(R.string.complain_kind_profile)
        "অন্যান্য" -> context.getString(R.string.complain_kind_other)
        else -> key
    }
}

/**
 * Counts a blank status as pending, which matches complaintStatusLabel and complaintStatusColor
 * sending every unknown status to their pending branch.
 */
fun complaintIsPending(status: String): Boolean =
    status.equals("pending", ignoreCase = true) || status.isBlank()

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ComplaintScreen(email: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts true, so the screen opens on the new-complaint form while the list loads in the
    // background.
    var showForm by remember { mutableStateOf(true) }
    var kind by remember { mutableStateOf(complaintKindKeys.first()) }
    var bookName by remember { mutableStateOf("") }
    var detail by remember { mutableStateOf("") }
    // A single flag shared by the submit and delete dialogs. While a request is in flight it
    // disables their buttons and ignores dismiss requests.
    var sending by remember { mutableStateOf(false) }
    var showPreview by remember { mutableStateOf(false) }
    // Non-null puts the form in update mode. That changes the headings and button text, and makes
    // sendComplaint send updateComplaint with this id instead of submitComplaint.
    var editingId by remember { mutableStateOf<Int?>(null) }
    // Holds the row waiting for delete confirmation. Any non-null value shows the AlertDialog
    // below.
    var pendingDelete by remember { mutableStateOf<ComplaintRow?>(null) }
    // Null means a load is in progress and shows the spinner. This keeps it separate from a loaded
    // empty list, which shows the empty message.
    var rows by remember { mutableStateOf<List<ComplaintRow>?>(null) }
    // Set on every load together with rows, so a failed fetch shows the error text instead of the
    // empty-list message even though rows becomes an empty list.
    var loadFailed by remember { mutableStateOf(false) }

    // Resets only the form fields and edit mode. Callers decide separately whether the form stays
    // visible.
    fun clearForm() {
        editingId = null
        kind = complaintKindKeys.first()
        bookName = ""
        detail = ""
    }

    fun editRow(row: ComplaintRow) {
        editingId = row.id
        // A blank or unrecognized stored kind becomes the first key, so the dropdown always holds
        // a value from complaintKindKeys.
        kind = row.kind.ifBlank { complaintKindKeys.first() }.takeIf { it in complaintKindKeys } ?: complaintKindKeys.first()
        bookName = row.bookName
        detail = row.detail
        showForm = true
    }

    // Runs fetchComplaints on IO inside runCatching, so network failures and the error() for a
    // null response all end as loadFailed = true with an empty list. It never sets rows to null
    // itself: callers that want the spinner clear rows first. Overlapping calls are not cancelled,
    // and whichever finishes last sets the shown state.
    fun loadResults() {
        scope.launch {
            val result = withContext(Dispatchers.IO) { runCatching { fetchComplaints(email) } }
            loadFailed = result.isFailure
            rows = result.getOrDefault(emptyList())
        }
    }

    // Keyed on email, so the list loads once on first composition and again whenever a different
    // email is passed in.
    LaunchedEffect(email) {
        loadResults()
    }
    // Sorted ascending by id on every recomposition, which is what the list numbering relies on.
    // For ids 7, 3, 9 the sorted order is 3, 7, 9, numbered 1, 2, 3. The list then shows 9 as #3,
    // 7 as #2 and 3 as #1.
    val sortedRows = rows.orEmpty().sortedBy { it.id }
    if (showPreview) {
        // The dialog cannot be dismissed while sending. With the platform default width turned
        // off, the Surface fills the screen width minus its 18dp side padding.
        Dialog(
            onDismissRequest = { if (!sending) showPreview = false },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 18.dp),
                shape = RoundedCornerShape(20.dp),
                color = Color.White
            ) {
                Column(
                    modifier = Modifier.padding(22.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(Icons.Filled.Check, null, tint = ComplaintTeal, modifier = Modifier.size(54.dp))
                    AppText(
                        stringResource(if (editingId != null) R.string.complain_confirm_update else R.string.complain_confirm_submit),
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Start,
                        modifier = Modifier.fillMaxWidth()
                    )
                    // Each ComplaintLine hides itself for a blank value. The book line substitutes
                    // the "none" text so it always appears, and detail is never blank here because
                    // the preview button requires it.
                    ComplaintLine(1, Icons.Filled.Report, stringResource(R.string.complain_subject), complaintKindLabel(context, kind))
                    ComplaintLine(2, Icons.Filled.MenuBook, stringResource(R.string.complain_book), bookName.ifBlank { stringResource(R.string.complain_book_none) })
                    ComplaintLine(3, Icons.Filled.Notes, stringResource(R.string.complain_detail), detail)
                    AppText(
                        stringResource(R.string.complain_preview_note),
                        color = Color(0xFF5D6B63),
                        textAlign = TextAlign.Start,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        OutlinedButton(
                            onClick = { showPreview = false },
                            enabled = !sending,
                            border = BorderStroke(1.dp, Color(0xFFEF6C00)),
                            shape = RoundedCornerShape(10.dp)
                        ) {
                            Text(stringResource(R.string.no), color = Color(0xFFEF6C00))
                        }
                        // sending is set before the coroutine starts, so a second tap finds the
                        // button already disabled.
                        Button(
                            onClick = {
                                sending = true
                                scope.launch {
                                    val ok = withContext(Dispatchers.IO) {
                                        // Values are trimmed only for sending while the form keeps
                                        // the typed text. kind is sent as the raw key, not its
                                        // label.
                                        sendComplaint(editingId, email, kind, bookName.trim(), detail.trim())
                                    }
                                    // Cleared before the result check, so after a failure the
                                    // dialog stays open with its buttons enabled for a retry.
                                    sending = false
                                    if (ok) {
                                        showPreview = false
                                        clearForm()
                                        showForm = false
                                        // Clearing rows before the reload shows the spinner
                                        // instead of the stale list.
                                        rows = null
                                        loadResults()
                                        Toast.makeText(context, context.getString(R.string.complain_success), Toast.LENGTH_SHORT).show()
                                    } else {
                                        Toast.makeText(context, context.getString(R.string.complain_error), Toast.LENGTH_SHORT).show()
                                    }
                                }
                            },
                            enabled = !sending,
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = ComplaintTeal, disabledContainerColor = ComplaintTeal)
                        ) {
                            Text(
                                stringResource(if (editingId != null) R.string.complain_confirm_update else R.string.complain_confirm_submit_button),
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        }
    }
    // The confirmation dialog is tied to the captured row, so the id used for deletion cannot
    // change while the request runs.
    pendingDelete?.let { item ->
        AlertDialog(
            onDismissRequest = { if (!sending) pendingDelete = null },
            title = { AppText(stringResource(R.string.complain_delete_title)) },
            text = { AppText(stringResource(R.string.complain_delete_confirm)) },
            confirmButton = {
                TextButton(
                    enabled = !sending,
                    onClick = {
                        sending = true
                        scope.launch {
                            val ok = withContext(Dispatchers.IO) {
                                // Runs on IO with the row's id and the screen's email. The result
                                // is true only when the server replied with ok set to true.
                                deleteComplaint(email, item.id)
                            }
                            sending = false
                            if (ok) {
                                pendingDelete = null
                                // If the deleted row is the one being edited, clearing resets
                                // editingId, so the next submit goes out as a new complaint rather
                                // than an update of a removed id.
                                if (editingId == item.id) {
                                    clearForm()
                                }
                                // rows is not cleared here, so the old list stays visible until
                                // the reload replaces it.
                                loadResults()
                                Toast.makeText(context, context.getString(R.string.complain_deleted), Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(context, context.getString(R.string.complain_error), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                ) {
                    AppText(stringResource(R.string.yes), color = Color(0xFFDC2626), fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete = null }, enabled = !sending) {
                    AppText(stringResource(R.string.no))
                }
            }
        )
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column(verticalArrangement = Arrangement.Center) {
                        AppText(stringResource(R.string.complain_title), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        AppText(stringResource(R.string.complain_subtitle), fontSize = 11.sp, color = Color.White.copy(alpha = .72f))
                    }
                },
                navigationIcon = {
                    if (showForm && rows != null) {
                        // While the form is open and a list has loaded, back returns to the list.
                        IconButton(onClick = { showForm = false }) { Icon(Icons.Filled.ArrowBack, "Back", tint = Color.White) }
                    } else {
                        // Otherwise back leaves the screen, including while the list is still
                        // loading.
                        IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, "Back", tint = Color.White) }
                    }
                },
                actions = {
                    IconButton(onClick = {
                        rows = null
                        loadResults()
                    }) {
                        Icon(Icons.Filled.Refresh, null, tint = Color.White)
                    }
                    IconButton(onClick = {
                        clearForm()
                        showForm = true
                    }) {
                        Icon(Icons.Filled.Add, null, tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = ComplaintTeal, titleContentColor = Color.White)
            )
        },
        containerColor = Color(0xFFF4F7F6),
        contentWindowInsets = WindowInsets(0)
    ) { padding ->
        if (showForm) {
            // imePadding keeps the fields and the preview button above the soft keyboard while
            // typing.
            Column(
                Modifier
                    .padding(padding)
                    .navigationBarsPadding()
                    .imePadding()
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                AppText(
                    stringResource(if (editingId != null) R.string.complain_edit else R.string.complain_new),
                    color = ComplaintTeal,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
                AppText(
                    stringResource(if (editingId != null) R.string.complain_editing_note else R.string.complain_intro),
                    color = Color(0xFF5D6B63)
                )
                ComplaintPoint(1, Icons.Filled.Report, stringResource(R.string.complain_subject_req)) {
                    // The dropdown holds the raw key. valueText and labelText turn the current
                    // value and each option into localized labels.
                    CompactDropdown(kind, { kind = it }, complaintKindKeys, Modifier.fillMaxWidth(), valueText = complaintKindLabel(context, kind), labelText = { complaintKindLabel(context, it) })
                }
                ComplaintPoint(2, Icons.Filled.MenuBook, stringResource(R.string.complain_book)) {
                    ComplaintField(bookName) { bookName = it }
                }
                ComplaintPoint(3, Icons.Filled.Notes, stringResource(R.string.complain_detail_req)) {
                    // Passing false makes the detail field multi-line with at least four visible
                    // lines.
                    ComplaintField(detail, false) { detail = it }
                }
                Button(
                    onClick = {
                        if (detail.isBlank()) {
                            Toast.makeText(context, context.getString(R.string.complain_need_detail), Toast.LENGTH_SHORT).show()
                        } else {
                            showPreview = true
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = ComplaintTeal)
                ) {
                    AppText(stringResource(R.string.complain_preview), fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.height(12.dp))
            }
        } else {
            Column(
                Modifier
                    .padding(padding)
                    .navigationBarsPadding()
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Loading is checked first, then failure, then empty. A failed fetch leaves rows
                // non-null and empty, so the failure check must come before the empty check.
                if (rows == null) {
                    CircularProgressIndicator(color = ComplaintTeal)
                } else if (loadFailed) {
                    AppText(stringResource(R.string.complain_error), modifier = Modifier.padding(top = 24.dp), color = Color(0xFF5D6B63))
                } else if (sortedRows.isEmpty()) {
                    AppText(stringResource(R.string.complain_empty), modifier = Modifier.padding(top = 24.dp), color = Color(0xFF5D6B63))
                } else {
                    // Numbered oldest first, listed newest first.
                    sortedRows.mapIndexed { index, item -> index + 1 to item }.reversed().forEach { (number, item) ->
                        Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), color = Color.White, shadowElevation = 1.dp) {
                            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Box(
                                        modifier = Modifier
                                            .size(26.dp)
                                            .background(Color(0xFFE5F6F5), CircleShape),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Icon(Icons.Filled.Report, null, tint = ComplaintTeal, modifier = Modifier.size(14.dp))
                                    }
                                    Spacer(Modifier.width(7.dp))
                                    AppText(complaintKindLabel(context, item.kind), fontWeight = FontWeight.Bold)
                                    Spacer(Modifier.width(10.dp))
                                    Surface(
                                        shape = RoundedCornerShape(18.dp),
                                        color = complaintStatusColor(item.status).copy(alpha = .13f)
                                    ) {
                                        // The status pill shows the row's display number and its
                                        // status label through the shared numbered format, tinted
                                        // by the status color.
                                        AppText(
                                            stringResource(R.string.profile_numbered, number, complaintStatusLabel(context, item.status)),
                                            color = complaintStatusColor(item.status),
                                            fontSize = 10.sp,
                                            fontWeight = FontWeight.Bold,
                                            modifier = Modifier.padding(horizontal = 9.dp, vertical = 3.dp)
                                        )
                                    }
                                    Spacer(Modifier.weight(1f))
                                    // Loads this row into the form and switches to it. The list
                                    // stays loaded, so back returns to it.
                                    IconButton(
                                        onClick = { editRow(item) },
                                        modifier = Modifier.size(34.dp)
                                    ) {
                                        Icon(Icons.Filled.Edit, null, tint = ComplaintTeal, modifier = Modifier.size(18.dp))
                                    }
                                    // Only records the row. Deletion waits for the confirmation
                                    // dialog.
                                    IconButton(
                                        onClick = { pendingDelete = item },
                                        modifier = Modifier.size(34.dp)
                                    ) {
                                        Icon(Icons.Filled.Delete, null, tint = Color(0xFFDC2626), modifier = Modifier.size(18.dp))
                                    }
                                }
                                // ComplaintValue skips blank values, so a missing book name or
                                // admin note leaves no empty box.
                                ComplaintValue(1, Icons.Filled.Report, stringResource(R.string.complain_subject), complaintKindLabel(context, item.kind))
                                ComplaintValue(2, Icons.Filled.MenuBook, stringResource(R.string.complain_book), item.bookName)
                                ComplaintValue(3, Icons.Filled.Notes, stringResource(R.string.complain_detail), item.detail)
                                ComplaintValue(4, Icons.Filled.Check, stringResource(R.string.complain_admin_note), item.adminNote)
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ComplaintPoint(number: Int, icon: ImageVector, title: String, content: @Composable ColumnScope.() -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Color.White,
        shadowElevation = 1.dp
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .background(Color(0xFFE5F6F5), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(icon, null, tint = ComplaintTeal, modifier = Modifier.size(18.dp))
                }
                Spacer(Modifier.width(10.dp))
                AppText(stringResource(R.string.profile_numbered, number, title), color = Color(0xFF1A1A1A), fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(8.dp))
            content()
        }
    }
}

@Composable
fun ComplaintValue(number: Int, icon: ImageVector, title: String, value: String) {
    if (value.isBlank()) return
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = Color(0xFFF7FBFA)
    ) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.Top) {
            Icon(icon, null, tint = ComplaintTeal, modifier = Modifier.padding(top = 2.dp).size(18.dp))
            Spacer(Modifier.width(8.dp))
            Column(Modifier.weight(1f)) {
                AppText(stringResource(R.string.profile_numbered, number, title), color = Color(0xFF1A1A1A), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                AppText(value, fontSize = 14.sp, lineHeight = 20.sp, color = Color(0xFF3E4A45))
            }
        }
    }
}

@Composable
fun ComplaintLine(number: Int, icon: ImageVector, title: String, value: String) {
    if (value.isBlank()) return
    Row(verticalAlignment = Alignment.Top) {
        Icon(icon, null, tint = ComplaintTeal, modifier = Modifier.padding(top = 2.dp).size(16.dp))
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            AppText(stringResource(R.string.profile_numbered, number, title), color = Color(0xFF1A1A1A), fontSize = 13.sp, fontWeight = FontWeight.Bold)
            AppText(value, fontSize = 13.sp, lineHeight = 18.sp, color = Color(0xFF3E4A45))
        }
    }
}

@Composable
fun ComplaintField(value: String, single: Boolean = true, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        singleLine = single,
        minLines = if (single) 1 else 4,
        shape = RoundedCornerShape(8.dp)
    )
}

/**
 * Compares case-insensitively, so "Seen" and "FIXED" match. Any other value, including blank or
 * "pending", gets the pending label.
 */
fun complaintStatusLabel(context: Context, status: String): String = when (status.lowercase()) {
    "seen" -> context.getString(R.string.complain_status_seen)
    "fixed" -> context.getString(R.string.complain_status_fixed)
    else -> context.getString(R.string.complain_status_pending)
}

/**
 * Uses the same mapping as complaintStatusLabel, so a status's color and its label always agree.
 */
fun complaintStatusColor(status: String): Color = when (status.lowercase()) {
    "seen" -> Color(0xFFEF6C00)
    "fixed" -> Color(0xFF2E7D32)
    else -> Color(0xFF616161)
}

/**
 * A non-null id selects updateComplaint and a null id sends submitComplaint with an empty id
 * field. Each key and value is URL-encoded as UTF-8 and joined with ampersands. It returns true
 * only if the response parsed and its ok field is true. An HTTP error, a network error or
 * unreadable JSON all give false.
 */
fun sendComplaint(id: Int?, email: String, kind: String, bookName: String, detail: String): Boolean {
    val body = listOf(
        "action" to if (id != null) "updateComplaint" else "submitComplaint",
        "id" to (id?.toString() ?: ""),
        "email" to email,
        "kind" to kind,
        "bookName" to bookName,
        "detail" to detail
    ).joinToString("&") { (key, value) ->
        URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8")
    }
    val response = complaintPost(body)
    return response?.optBoolean("ok") == true
}

/**
 * Builds its body the same way as sendComplaint but sends only the action, the email and the id.
 * It returns true only when the parsed response has ok set to true.
 */
private fun deleteComplaint(email: String, id: Int): Boolean {
    val body = listOf(
        "action" to "deleteComplaint",
        "email" to email,
        "id" to id.toString()
    ).joinToString("&") { (key, value) ->
        URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8")
    }
    val response = complaintPost(body)
    return response?.optBoolean("ok") == true
}

fun fetchComplaints(email: String): List<ComplaintRow> {
    // A null response throws here, and loadResults' runCatching turns that into loadFailed.
    val response = complaintPost("action=listComplaints&email=" + URLEncoder.encode(email, "UTF-8")) ?: error("Complaint list unavailable")
    // A reply without a data array counts as success with no complaints, not as a failure.
    val data = response.optJSONArray("data") ?: return emptyList()
    val items = mutableListOf<ComplaintRow>()
    for (index in 0 until data.length()) {
        // Entries that are not JSON objects are skipped. Missing fields become 0 for id and empty
        // strings for the rest, through optInt and optString.
        val item = data.optJSONObject(index) ?: continue
        items += ComplaintRow(
            id = item.optInt("id"),
            kind = item.optString("kind"),
            bookName = item.optString("bookName"),
            detail = item.optString("detail"),
            status = item.optString("status"),
            adminNote = item.optString("adminNote"),
            createdAt = item.optString("createdAt")
        )
    }
    return items
}

/**
 * Makes a single POST and returns the parsed JSON body, or null on any failure. Callers therefore
 * cannot tell a network error from a bad status or a malformed reply.
 */
private fun complaintPost(body: String): JSONObject? {
    val connection = (URL("https://shop.example/student_api/api.php").openConnection() as HttpURLConnection).apply {
        requestMethod = "POST"
        // Connecting may take up to 15 seconds and each read up to 20 seconds before a timeout
        // exception, which is caught below.
        connectTimeout = 15000
        readTimeout = 20000
        doOutput = true
        setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
    }
    return try {
        // Writing the body opens the connection and sends the request. The use block closes the
        // stream afterwards.
        connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        val code = connection.responseCode
        // Any status outside 200 to 299 gives null without reading the body. A body that is not a
        // JSON object throws, and the catch also turns that into null.
        if (code !in 200..299) null else JSONObject(connection.inputStream.use { it.readBytes() }.toString(Charsets.UTF_8))
    } catch (_: Exception) {
        null
    } finally {
        // Runs on every path, so the connection is released whether the call succeeded, returned
        // null or threw.
        connection.disconnect()
    }
}

/** Opens the complaint form on [row] for editing (a row's edit button). */
internal fun editRow(
    editingId: androidx.compose.runtime.MutableState<Int?>,
    kind: androidx.compose.runtime.MutableState<String>,
    bookName: androidx.compose.runtime.MutableState<String>,
    detail: androidx.compose.runtime.MutableState<String>,
    showForm: androidx.compose.runtime.MutableState<Boolean>,
    row: ComplaintRow,
) {
    // Sets the same state as the local editRow inside ComplaintScreen, but through MutableState
    // holders passed in by the caller.
    editingId.value = row.id
    // A blank kind is not among the keys either, so it also falls back to the first key.
    kind.value = row.kind.takeIf { it in complaintKindKeys } ?: complaintKindKeys.first()
    bookName.value = row.bookName
    detail.value = row.detail
    // Setting showForm last switches to the form only after its fields already hold the row's
    // values.
    showForm.value = true
}
