package com.prinetro.fununialibrary

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import org.json.JSONObject

private val BookGreen = Color(0xFF1B6B43)
/**
 * The first value of each pair is the code matched against bookType and saved. The second is only
 * the chip label.
 */
private val bookTypes = listOf("textbook" to "Textbook", "notebook" to "Notebook")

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
    // For a new book (edit is null) every text field starts empty. For an edit, a missing key also
    // reads as an empty string through optString.
    var lang by remember { mutableStateOf(edit?.optString("bookLang").orEmpty()) }
    var type by remember { mutableStateOf(edit?.optString("bookType").orEmpty()) }
    var nameBn by remember { mutableStateOf(edit?.optString("bookTitle_bn").orEmpty()) }
    var nameAr by remember { mutableStateOf(edit?.optString("bookTitle_ar").orEmpty()) }
    var nameEn by remember { mutableStateOf(edit?.optString("bookTitle_en").orEmpty()) }
    var pdf by remember { mutableStateOf(edit?.optString("bookUrl").orEmpty()) }
    var preview by remember { mutableStateOf(edit?.optString("previewUrl").orEmpty()) }
    var cover by remember { mutableStateOf(edit?.optString("book_image_link").orEmpty()) }
    // With an edit record the preset is ignored, and a missing writerId reads as 0 through optInt;
    // presetWriter applies only to a new book.
    var writerId by remember { mutableIntStateOf(edit?.optInt("writerId") ?: presetWriter) }
    var publisherId by remember { mutableIntStateOf(edit?.optInt("publisherId") ?: presetPublisher) }
    var ownerId by remember { mutableIntStateOf(edit?.optInt("ownerId") ?: presetOwner) }
    var ownerShare by remember { mutableStateOf(edit?.optString("ownerShare").orEmpty()) }
    var libraryShare by remember { mutableStateOf(edit?.optString("libraryShare").orEmpty()) }
    // This is true only when ownerFree is exactly 1. A missing key, any other number, or no edit
    // record at all starts the book as not free.
    var free by remember { mutableStateOf(edit?.optInt("ownerFree") == 1) }
    var categories by remember { mutableStateOf(edit.jsonIntSet("appCategoryIds")) }
    var busy by remember { mutableStateOf(false) }
    // Keyed on meta, so these lists are rebuilt only when a different meta is supplied.
    val writers = remember(meta) { jsonPairs(meta, "writers") }
    val publishers = remember(meta) { jsonPairs(meta, "publishers") }
    val owners = remember(meta) { jsonPairs(meta, "owners") }
    val categoryRows = remember(meta) { jsonPairs(meta, "categories") }
    // A new book with a single available choice gets it preselected
    LaunchedEffect(owners) { if (edit == null && ownerId == 0 && owners.size == 1) ownerId = owners.first().first }
    // The zero check stops this from overriding a caller preset or a choice the user has already
    // made.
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
            // A new book starts with lang empty, so no chip shows as selected until one is tapped.
            // The chip's code, not its label, is what gets saved.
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
        // With ContentOrRtl, direction follows the text and falls back to right-to-left when there
        // is no strong letter, for example when the field is empty.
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
        Text("মোট মূল্য: ${shareTotal(ownerShare, libraryShare)}", color = BookGreen, fontWeight = FontWeight.Bold)
        Text("ফ্রি", color = BookGreen, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The two chips work as one toggle, so exactly one is always selected.
            FilterChip(selected = !free, onClick = { free = false }, label = { Text("No") })
            FilterChip(selected = free, onClick = { free = true }, label = { Text("Yes") })
        }
        Text("অ্যাপ ক্যাটাগরি", color = BookGreen, fontWeight = FontWeight.Bold)
        if (categoryRows.isEmpty()) Text("ক্যাটাগরি নেই", color = Color(0xFF5D6B63))
        categoryRows.forEach { (id, name) ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // A new set is assigned instead of the old one being changed, so the state sees
                // the change and redraws. Adding an id that is already present, or removing one
                // that is absent, leaves the set as it was.
                Checkbox(checked = categories.contains(id), onCheckedChange = { categories = if (it) categories + id else categories - id })
                Text(name)
            }
        }
        Text("দেখার অনুমতি", color = BookGreen, fontWeight = FontWeight.Bold)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // This checkbox is always checked and taps change nothing. It is not passed to
            // saveBook.
            Checkbox(checked = true, onCheckedChange = {})
            Text("পাবলিক")
        }
        Button(
            onClick = { saveBook(context, edit, scope, lang, type, nameBn, nameAr, nameEn, ownerShare, libraryShare, busy, onSaved, email, pdf, preview, cover, writerId, publisherId, ownerId, free, categories) },
            modifier = Modifier.fillMaxWidth().height(52.dp),
            enabled = !busy,
            colors = ButtonDefaults.buttonColors(containerColor = BookGreen)
        ) {
            Text(if (busy) "সেভ হচ্ছে..." else "সেভ করুন", color = Color.White, fontWeight = FontWeight.Bold)
        }
    }
}
