/*
 * Shows the publishers tied to one email and, when formOpen is set, a form to create or edit one,
 * with both going to the server through publisherCall. PublisherSelfPage loads the list on an IO
 * dispatcher each time email, a reload counter or formOpen changes, and skips the load while the
 * form is open. After a save, the form's callback either passes the new id up or bumps the counter
 * so the list loads again. PublisherSelfForm keeps a separate string per field for each of Bangla,
 * Arabic and English, shows only the selected language and routes typing through setLang. Before
 * sending, publisherMissing checks the language blocks and the image, and publisherSelfSave then
 * posts everything as a multipart form whose reply JSON is cut out of the raw body.
 */
package com.prinetro.fununialibrary

import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/* Publisher self page: lists the publishers of this email, or shows the form when it is open.
   Every language block is either completely filled or blank; at least one full block is required. */
private val PublisherGreen = Color(0xFF1B6B43)

/**
 * fresh and the edited row's publisherId together key the form, so a change to either drops the
 * form's remembered fields and rebuilds them from edit. A use button is added to each row only
 * when onSelect is non-null. onFirstSaved is called only for a create made while the list was
 * empty.
 */
@Composable
fun PublisherSelfPage(
    email: String,
    formOpen: Boolean,
    edit: JSONObject?,
    fresh: Int,
    onEdit: (JSONObject) -> Unit,
    onSaved: () -> Unit,
    onSelect: ((JSONObject) -> Unit)? = null,
    onFirstSaved: ((Int) -> Unit)? = null
) {
    val context = LocalContext.current
    // This is also null when the call failed or the reply had no data array, so a failed load
    // keeps showing the loading text instead of an error.
    var rows by remember { mutableStateOf<JSONArray?>(null) } // null = loading
    // Set from the reply's moved flag; when true, the page shows only the notice about the account
    // being active on another phone.
    var moved by remember { mutableStateOf(false) }
    // Its only job is to be a key of the loading effect, so increasing it forces a reload even
    // when email and formOpen are unchanged.
    var loadTick by remember { mutableIntStateOf(0) }
    var wasEmpty by remember { mutableStateOf(false) }
    // Captured at the moment the form opens, because rows is not refreshed while the form is open.
    // If the form opens before the first load finishes, rows is still null and counts as empty.
    LaunchedEffect(formOpen) {
        if (formOpen) {
            wasEmpty = rows == null || rows?.length() == 0
        }
    }
    // Keyed on formOpen so that closing the form triggers a fresh load. When a key changes,
    // Compose cancels the running load and starts a new one.
    LaunchedEffect(email, loadTick, formOpen) {
        if (formOpen) return@LaunchedEffect
        // publisherSelfList blocks on the network, so it must run off the main thread.
        val json = withContext(Dispatchers.IO) { publisherSelfList(email, sessionToken(context)) }
        // moved is true only when a reply arrived and it carries moved=true; a failed call resets
        // it to false.
        moved = json != null && json.optBoolean("moved")
        rows = json?.optJSONArray("data")
    }
    if (formOpen) {
        // The key makes the form a new composition for each edited id or fresh value, so text
        // typed for one publisher never carries over to another.
        key(fresh, edit?.optInt("publisherId") ?: 0) {
            PublisherSelfForm(
                email = email, edit = edit, onSaved = { savedId ->
                    // Only a first save made while the list was empty hands the new id on;
                    // any other save reloads the list.
                    if (wasEmpty && edit == null && onFirstSaved != null) {
                        onFirstSaved(savedId)
                    } else {
                        loadTick++
                        onSaved()
                    }
                }
            )
        }
        // Returning here stops the list from drawing under the form.
        return
    }
    if (moved) {
        Text(
            "এই অ্যাকাউন্ট অন্য ফোনে চালু হয়েছে", color = Color(0xFF5D6B63), fontWeight = FontWeight.Bold
        )
        return
    }
    // Copying the delegated state into a local val lets the null checks below smart-cast it.
    val data = rows
    if (data == null) {
        Text("পাবলিশার আনা হচ্ছে...", color = Color(0xFF5D6B63))
        return
    }
    if (data.length() == 0) {
        Text("এখনো কোনো পাবলিশার নেই।", color = Color(0xFF5D6B63))
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Rows are read by index from the JSONArray. getJSONObject throws if an element is not an
        // object.
        for (i in 0 until data.length()) {
            val row = data.getJSONObject(i)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(Color.White)
                    .padding(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.width(72.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("পাবলিশার আইডি", fontSize = 10.sp, color = Color(0xFF5D6B63))
                    Text(
                        "${row.optInt("publisherId")}",
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        color = PublisherGreen
                    )
                }
                Spacer(Modifier.width(8.dp))
                // optString gives an empty string for a missing key, so rows without an image skip
                // the thumbnail, but both spacers still stay.
                val imgUrl = row.optString("publisher_image_link")
                if (imgUrl.isNotBlank()) {
                    AsyncImage(
                        model = ApiConstants.getImageUrl(imgUrl), contentDescription = "পাবলিশার", modifier = Modifier
                            .size(56.dp)
                            .clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop
                    )
                }
                Spacer(Modifier.width(8.dp))
                Text(
                    publisherTitle(row), modifier = Modifier.weight(1f), fontSize = 15.sp, fontWeight = FontWeight.Bold
                )
                // The raw row is handed back; it comes back to this page as edit, and its keys
                // seed the form fields.
                TextButton(onClick = { onEdit(row) }) {
                    Text("সম্পাদনা")
                }
                if (onSelect != null) {
                    TextButton(onClick = { onSelect(row) }) {
                        Text("এই পাবলিশার ব্যবহার করুন")
                    }
                }
            }
        }
    }
}

/**
 * Every field is read from edit only on first composition through remember, so a later change to
 * edit does not refill the form unless the caller's key changes. onSaved receives the id of the
 * publisher that was saved.
 */
@Composable
private fun PublisherSelfForm(
    email: String,
    edit: JSONObject?,
    onSaved: (Int) -> Unit  // saved publisherId
) {
    StopFormAutofill()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // lang only picks which language slot is shown and edited; all three sets are kept in state
    // and all are sent on save.
    var lang by remember { mutableIntStateOf(0) } // 0 = Bangla, 1 = Arabic, 2 = English
    // A missing key gives an empty string, so a new form (edit is null) and a record lacking a
    // field both start blank.
    var nameBn by remember { mutableStateOf(edit?.optString("publisherName_bn") ?: "") }
    var nameAr by remember { mutableStateOf(edit?.optString("publisherName_ar") ?: "") }
    var nameEn by remember { mutableStateOf(edit?.optString("publisherName_en") ?: "") }
    var countryBn by remember { mutableStateOf(edit?.optString("country_bn") ?: "") }
    var countryAr by remember { mutableStateOf(edit?.optString("country_ar") ?: "") }
    var countryEn by remember { mutableStateOf(edit?.optString("country_en") ?: "") }
    var cityBn by remember { mutableStateOf(edit?.optString("city_bn") ?: "") }
    var cityAr by remember { mutableStateOf(edit?.optString("city_ar") ?: "") }
    var cityEn by remember { mutableStateOf(edit?.optString("city_en") ?: "") }
    var introBn by remember { mutableStateOf(edit?.optString("intro_bn") ?: "") }
    var introAr by remember { mutableStateOf(edit?.optString("intro_ar") ?: "") }
    var introEn by remember { mutableStateOf(edit?.optString("intro_en") ?: "") }

    var website by remember { mutableStateOf(edit?.optString("website") ?: "") }
    var mail by remember {
        mutableStateOf(edit?.optString("email") ?: "")
    }
    var phone by remember {
        mutableStateOf(edit?.optString("phone") ?: "")
    }
    var address by remember {
        mutableStateOf(edit?.optString("address") ?: "")
    }
    // photo, photoName and photoBitmap are set together only after a successful pick. A null photo
    // means the existing server image is kept.
    var photo by remember { mutableStateOf<ByteArray?>(null) }
    var photoName by remember { mutableStateOf("") }
    var photoBitmap by remember { mutableStateOf<Bitmap?>(null) }
    var photoBusy by remember { mutableStateOf(false) }
    var sizePopup by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }

    // GetContent gives a null uri when the user cancels, and nothing changes. photoBusy is raised
    // before preparation starts so the pick button and save both wait for it.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        photoBusy = true
        scope.launch {
            prepareProfilePicUpload(
                context,
                uri,
                MediaStoreEngine.ImagePreset.RED,
                clearWatermark = true
            ) { upload ->
                photoBusy = false
                if (upload == null) {
                    Toast.makeText(context, "ছবি ব্যবহার করা যায়নি", Toast.LENGTH_SHORT).show()
                    return@prepareProfilePicUpload
                }
                photo = upload.bytes
                photoName = upload.filename
                photoBitmap = upload.preview
                // The quality dialog opens whenever ruleExplain is non-null; its text is not used
                // here.
                sizePopup = upload.ruleExplain != null
            }
        }
    }
    // These lists are rebuilt on every recomposition from the current state and indexed by lang.
    // lang is only ever 0, 1 or 2, so the index is always valid.
    val names = listOf(nameBn, nameAr, nameEn)
    val countries = listOf(countryBn, countryAr, countryEn)
    val cities = listOf(cityBn, cityAr, cityEn)
    val intros = listOf(introBn, introAr, introEn)
    // Only Arabic (lang 1) gets ContentOrRtl, so its text lays out right to left; the other
    // languages use the default style.
    val rtl = if (lang == 1) TextStyle(textDirection = TextDirection.ContentOrRtl) else TextStyle.Default
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            "যেকোনো একটি ভাষা পূরণ করলেই হবে। যে ভাষা পূরণ করবেন, তার প্রতিটি ঘর দিতে হবে।",
            fontSize = 13.sp,
            color = Color(0xFF5D6B63)
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            FilterChip(selected = lang == 0, onClick = { lang = 0 }, label = { Text("বাংলা") })
            FilterChip(selected = lang == 1, onClick = { lang = 1 }, label = { Text("আরবি") })
            FilterChip(selected = lang == 2, onClick = { lang = 2 }, label = { Text("ইংরেজি") })
        }
        // For example, with lang 1 and input "x", setLang passes (nameBn, "x", nameEn), so only
        // nameAr changes.
        OutlinedTextField(
            value = names[lang], onValueChange = {
                setLang(lang, it, nameBn, nameAr, nameEn) { a, b, c ->
                    nameBn = a
                    nameAr = b
                    nameEn = c
                }
            }, modifier = Modifier.fillMaxWidth(), label = { Text("নাম") }, textStyle = rtl, singleLine = true
        )
        OutlinedTextField(
            value = countries[lang], onValueChange = {
                setLang(lang, it, countryBn, countryAr, countryEn) { a, b, c ->
                    countryBn = a
                    countryAr = b
                    countryEn = c
                }
            }, modifier = Modifier.fillMaxWidth(), label = { Text("দেশ") }, textStyle = rtl, singleLine = true
        )
        OutlinedTextField(
            value = cities[lang], onValueChange = {
                setLang(lang, it, cityBn, cityAr, cityEn) { a, b, c ->
                    cityBn = a
                    cityAr = b
                    cityEn = c
                }
            }, modifier = Modifier.fillMaxWidth(), label = { Text("শহর") }, textStyle = rtl, singleLine = true
        )
        OutlinedTextField(
            value = intros[lang], onValueChange = {
                setLang(lang, it, introBn, introAr, introEn) { a, b, c ->
                    introBn = a
                    introAr = b
                    introEn = c
                }
            }, modifier = Modifier.fillMaxWidth(), label = { Text("সংক্ষিপ্ত পরিচিতি") }, textStyle = rtl, minLines = 3
        )
        Text("যোগাযোগ", fontWeight = FontWeight.Bold, color = PublisherGreen)
        OutlinedTextField(
            value = website, onValueChange = { website = it }, modifier = Modifier.fillMaxWidth(), label = { Text("ওয়েবসাইট") }, singleLine = true
        )
        // The keyboard type is plain Text rather than Email; the value is trimmed only when it is
        // sent.
        OutlinedTextField(
            value = mail, onValueChange = { mail = it }, modifier = Modifier.fillMaxWidth(), label = { Text("ইমেইল") }, keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text
            ), singleLine = true
        )
        OutlinedTextField(
            value = phone, onValueChange = { phone = it }, modifier = Modifier.fillMaxWidth(), label = { Text("ফোন (যেমন +৮৮০১৭১২৩৪৫৬৭৮)") }, keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Phone
            ), singleLine = true
        )
        OutlinedTextField(
            value = address, onValueChange = { address = it }, modifier = Modifier.fillMaxWidth(), label = { Text("ঠিকানা") }, minLines = 2
        )
        TextButton(
            onClick = {
                if (!photoBusy) {
                    picker.launch("image/*")
                }
            }) {
            // The label says "change" when a new photo is held or edit already has an image link,
            // and says "pick" only when neither exists.
            Text(
                if (photoBusy) "ছবি প্রস্তুত হচ্ছে..."
                else if (photo != null) "ইমেজ বদলান"
                else if (edit?.optString("publisher_image_link").isNullOrBlank()) "পাবলিশারের ইমেজ বাছুন"
                else "ইমেজ বদলান"
            )
        }
        // A freshly picked preview takes precedence over the stored server image.
        if (photoBitmap != null) {
            Image(
                bitmap = photoBitmap!!.asImageBitmap(), contentDescription = "পাবলিশারের ছবি", modifier = Modifier
                    .size(140.dp)
                    .clip(RoundedCornerShape(12.dp)), contentScale = ContentScale.Crop
            )
        } else {
            val oldImg = edit?.optString("publisher_image_link") ?: ""
            if (oldImg.isNotBlank()) {
                AsyncImage(
                    model = ApiConstants.getImageUrl(oldImg), contentDescription = "পাবলিশারের ছবি", modifier = Modifier
                        .size(140.dp)
                        .clip(RoundedCornerShape(12.dp)), contentScale = ContentScale.Crop
                )
            }
        }
        if (sizePopup) {
            AlertDialog(
                onDismissRequest = { sizePopup = false },
                text = { Text("নির্ধারিত মাপ অনুযায়ী ছবিটা উল্লেখযোগ্য ভাবে কমাতে হয়েছে, তাই ছবির গুণমান কিছুটা কমেছে। ছবিটি নিঃসন্দেহে উচ্চমানের রাখতে একটি চমৎকার ইমেজ আপলোড করার সর্বোচ্চ চেষ্টা করুন।") },
                confirmButton = { TextButton(onClick = { sizePopup = false }) { Text("ঠিক আছে") } }
            )
        }
        // A missing-fields message is shown even when the form is busy. If nothing is missing but
        // an image is still being prepared, the tap does nothing.
        Button(
            onClick = {
                val missing = publisherMissing(
                    nameBn, nameAr, nameEn,
                    countryBn, countryAr, countryEn,
                    cityBn, cityAr, cityEn,
                    introBn, introAr, introEn,
                    photo == null && edit?.optString("publisher_image_link").isNullOrBlank()
                )
                if (missing.isEmpty() && !busy && !photoBusy) {
                    busy = true
                    // An id of 0 means create; it is still sent to the server as publisherId "0".
                    val id = edit?.optInt("publisherId") ?: 0
                    scope.launch {
                        // Contact fields are trimmed before sending, but language fields are sent
                        // exactly as typed.
                        val fields = mapOf(
                            "publisherName_bn" to nameBn,
                            "publisherName_ar" to nameAr,
                            "publisherName_en" to nameEn,
                            "country_bn" to countryBn,
                            "country_ar" to countryAr,
                            "country_en" to countryEn,
                            "city_bn" to cityBn,
                            "city_ar" to cityAr,
                            "city_en" to cityEn,
                            "intro_bn" to introBn,
                            "intro_ar" to introAr,
                            "intro_en" to introEn,
                            "website" to website.trim(),
                            "email" to mail.trim(),
                            "phone" to phone.trim(),
                            "address" to address.trim()
                        )
                        val result = withContext(Dispatchers.IO) {
                            publisherSelfSave(email, sessionToken(context), id, fields, photo, photoName)
                        }
                        // busy is cleared before the result is checked, so the button re-enables
                        // after both success and failure.
                        busy = false
                        if (result != null && result.optBoolean("ok")) {
                            // An update keeps the known id. A create takes the server's
                            // publisherId, and optInt gives 0 if the reply lacks it.
                            val newId = if (id > 0) id else result.optInt("publisherId")
                            val msg = if (id > 0) "পাবলিশারের তথ্য বদলানো হয়েছে" else "পাবলিশার তৈরি হয়েছে"
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                            onSaved(newId)
                        } else {
                            // A server error text is shown as given. A null result (network or
                            // parse failure) or a blank error falls back to the generic connection
                            // message.
                            val err = result?.optString("error") ?: ""
                            Toast.makeText(context, if (err.isNotBlank()) err else "কানেকশন সমস্যা, আবার চেষ্টা করুন", Toast.LENGTH_SHORT).show()
                        }
                    }
                    // This leaves the click lambda so the message check below is not reached for a
                    // request already sent.
                    return@Button
                }
                if (missing.isNotEmpty()) {
                    Toast.makeText(context, missing, Toast.LENGTH_SHORT).show()
                }
            }, enabled = !busy, modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            colors = ButtonDefaults.buttonColors(containerColor = PublisherGreen)
        ) {
            Text(
                if (busy) "সেভ হচ্ছে..." else "সেভ করুন",
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

// Puts the typed value into the slot of the chosen language and hands all three back.
private fun setLang(
    index: Int, value: String, bn: String, ar: String, en: String, apply: (String, String, String) -> Unit
) {
    // Any index other than 0 or 1 writes English. The caller then writes all three states, two of
    // them with their old values.
    when (index) {
        0 -> apply(value, ar, en)
        1 -> apply(bn, value, en)
        else -> apply(bn, ar, value)
    }
}

/**
 * Returns the first non-blank name in the order Bangla, Arabic, English, or a "no name" label. For
 * example, bn "" and ar "x" give "x".
 */
private fun publisherTitle(row: JSONObject): String {
    val bn = row.optString("publisherName_bn")
    if (bn.isNotBlank()) {
        return bn
    }
    val ar = row.optString("publisherName_ar")
    if (ar.isNotBlank()) {
        return ar
    }
    val en = row.optString("publisherName_en")
    return en.ifBlank { "নাম নেই" }
}

// Empty when the form may be saved, otherwise the message to show.
private fun publisherMissing(
    nameBn: String, nameAr: String, nameEn: String,
    countryBn: String, countryAr: String, countryEn: String,
    cityBn: String, cityAr: String, cityEn: String,
    introBn: String, introAr: String, introEn: String,
    needPhoto: Boolean
): String {
    // The order of packs sets which language's message wins when several are half filled.
    val packs = listOf(
        "বাংলা" to listOf(nameBn, countryBn, cityBn, introBn),
        "আরবি" to listOf(nameAr, countryAr, cityAr, introAr),
        "ইংরেজি" to listOf(nameEn, countryEn, cityEn, introEn)
    )
    for ((label, values) in packs) {
        // For example, Bangla name and country filled but city blank gives started true and full
        // false, so the Bangla message is returned. All-blank blocks pass this check.
        val started = values.any { it.isNotBlank() }
        val full = values.all { it.isNotBlank() }
        if (started && !full) {
            return "$label এর সব ঘর পূরণ করুন"
        }
    }
    // This covers the case where every block is blank, so at least one complete language is
    // required.
    if (packs.none { pack -> pack.second.all { it.isNotBlank() } }) {
        return "একটি ভাষার সব ঘর পূরণ করুন"
    }
    // The image is checked last, so text problems are reported before a missing image.
    if (needPhoto) {
        return "পাবলিশারের ছবি দিন"
    }
    return ""
}

/**
 * The list call sends no extra fields and no image.
 */
fun publisherSelfList(email: String, token: String): JSONObject? =
    publisherCall(email, token, "publisherSelfList", emptyMap(), null, "")

/**
 * The map plus operator returns a new map in which publisherId replaces any same key in fields.
 */
fun publisherSelfSave(
    email: String, token: String, id: Int, fields: Map<String, String>, image: ByteArray?, imageName: String
): JSONObject? = publisherCall(
    email, token, "publisherSelfSave", fields + ("publisherId" to id.toString()), image, imageName
)

/* Posts the fields and one optional image as a multipart form to the student API;
   returns the JSON object found in the response, or null on failure. */
fun publisherCall(
    email: String, token: String, action: String, fields: Map<String, String>, image: ByteArray?, imageName: String, imageField: String = "publisher_image"
): JSONObject? {
    // Without an '@' no request is made and null is returned, which callers treat as a failure.
    if (!email.contains("@")) return null
    val form = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("action", action)
        .addFormDataPart("email", email.trim().lowercase())
        .addFormDataPart("sessionToken", token)
    fields.forEach { (k, v) ->
        form.addFormDataPart(k, v)
    }
    // An image is attached only when both the bytes and a non-blank name exist. The MIME type is
    // png only for a name ending in lowercase ".png"; any other name is sent as jpeg.
    if (image != null && imageName.isNotBlank()) {
        val mime = (if (imageName.endsWith(".png")) "image/png" else "image/jpeg").toMediaType()
        form.addFormDataPart(
            imageField, imageName, image.toRequestBody(mime)
        )
    }
    // The action name goes both in the query string and in the form body.
    val request = Request.Builder().url("https://api.example/student_api/api.php?action=$action").post(form.build()).build()
    val response = try {
        // A new OkHttpClient is built for each call, and execute blocks, so callers run this on
        // Dispatchers.IO. Any exception during the call gives null.
        OkHttpClient().newCall(request).execute()
    } catch (_: Exception) {
        return null
    }
    return try {
        // use closes the response whether parsing succeeds or throws.
        response.use {
            val raw = it.body?.string() ?: ""
            // The text from the first '{' to the last '}' is parsed, so noise around the JSON is
            // tolerated; for example, notice{"ok":true} parses as {"ok":true}. The HTTP status is
            // not checked, and invalid JSON is caught as null.
            val first = raw.indexOf('{')
            val last = raw.lastIndexOf('}')
            if (first < 0 || last < first) null else JSONObject(raw.substring(first, last + 1))
        }
    } catch (_: Exception) {
        null
    }
}
