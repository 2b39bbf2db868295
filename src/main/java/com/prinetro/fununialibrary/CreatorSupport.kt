package com.prinetro.fununialibrary

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.ByteArrayOutputStream

/* Shared pieces of the creator self-service pages (owner, publisher, writer, book). */

/** The signed-in account's session token, which every creator call sends. */
fun sessionToken(context: Context): String = AccountSession.token(context)

/** Keeps the system's autofill off the creator forms while they are shown. */
@Composable
fun StopFormAutofill() {
    val view = LocalView.current
    DisposableEffect(view) {
        val before = view.importantForAutofill
        view.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        onDispose { view.importantForAutofill = before }
    }
}

/** Largest photo sent as picked; a bigger one is refused (owner) or made smaller (profile pictures). */
private const val PHOTO_MAX_BYTES = 1_000_000

/** Reads a picked photo: JPG or PNG only, at most [PHOTO_MAX_BYTES]. Blocking. */
fun prepareOwnerPhoto(context: Context, uri: Uri): OwnerPhotoPick {
    val type = context.contentResolver.getType(uri).orEmpty()
    val name = uri.lastPathSegment.orEmpty().substringAfterLast('/')
    val png = type == "image/png" || name.lowercase().endsWith(".png")
    val jpg = type == "image/jpeg" || name.lowercase().let { it.endsWith(".jpg") || it.endsWith(".jpeg") }
    if (!png && !jpg) return OwnerPhotoPick.Bad
    val bytes = runCatching { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
        ?: return OwnerPhotoPick.Bad
    if (bytes.size > PHOTO_MAX_BYTES) return OwnerPhotoPick.TooBig
    return OwnerPhotoPick.Ready(bytes, if (png) "photo.png" else "photo.jpg")
}

/** Prepares a picked photo and reports it through the form's setters; every outcome ends busy. */
suspend fun loadPickedPhoto(
    context: Context,
    uri: Uri,
    setBusy: (Boolean) -> Unit,
    setPhoto: (ByteArray?) -> Unit,
    setName: (String) -> Unit,
    setPreview: (Bitmap?) -> Unit,
    setSizePopup: (Boolean) -> Unit,
) {
    val picked = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { prepareOwnerPhoto(context, uri) }
    setBusy(false)
    when (picked) {
        is OwnerPhotoPick.Ready -> {
            setPhoto(picked.bytes)
            setName(picked.name)
            setPreview(BitmapFactory.decodeByteArray(picked.bytes, 0, picked.bytes.size))
        }
        OwnerPhotoPick.TooBig -> setSizePopup(true)
        OwnerPhotoPick.Bad -> Toast.makeText(context, "ছবি JPG বা PNG দিন", Toast.LENGTH_SHORT).show()
    }
}

/** Picture preparation for uploads. */
object MediaStoreEngine {
    enum class ImagePreset { RED }

    /** A prepared picture; [ruleExplain] says why it was changed (made smaller), null when sent as picked. */
    class Upload(val bytes: ByteArray, val filename: String, val preview: Bitmap?, val ruleExplain: String?)
}

/** Prepares a profile picture: sent as picked when small enough, else re-encoded smaller as JPEG. */
suspend fun prepareProfilePicUpload(
    context: Context,
    uri: Uri,
    preset: MediaStoreEngine.ImagePreset,
    clearWatermark: Boolean,
    onReady: (MediaStoreEngine.Upload?) -> Unit,
) {
    val upload = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        val bytes = runCatching { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
        val bitmap = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        when {
            bytes == null || bitmap == null -> null
            bytes.size <= PHOTO_MAX_BYTES -> MediaStoreEngine.Upload(bytes, if (context.contentResolver.getType(uri) == "image/png") "photo.png" else "photo.jpg", bitmap, null)
            else -> {
                val out = ByteArrayOutputStream()
                val scale = minOf(1f, 1200f / maxOf(bitmap.width, bitmap.height))
                Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
                    .compress(Bitmap.CompressFormat.JPEG, 80, out)
                MediaStoreEngine.Upload(out.toByteArray(), "photo.jpg", bitmap, "ছবিটি বড় ছিল, ছোট করে পাঠানো হবে")
            }
        }
    }
    onReady(upload)
}

/** The text shown for a failed creator request. */
fun sendErrorMessage(context: Context, error: Throwable): String =
    if (error is java.io.IOException) "সার্ভারে পৌঁছানো যায়নি। ইন্টারনেট দেখুন।" else "সংরক্ষণ করা যায়নি: ${error.message.orEmpty()}"

/** The account's writers (writerSelfList). */
fun loadWriterSelf(email: String, context: Context): JSONObject? = writerSelfListJson(email, context)

/** The account's books with the publishers, writers, owners and categories to pick from (bookSelfList). */
fun bookSelfJson(email: String, context: Context): JSONObject? = bookSelfList(email, sessionToken(context))

/** The rights-holders (owners) of the signed-in account. */
object OwnerApi {
    fun loadJson(email: String, context: Context): JSONObject? =
        publisherCall(email, sessionToken(context), "ownerList", emptyMap(), null, "")
}

/** The books the account has linked, and actions on them. */
object BookApi {
    fun loadJson(email: String, context: Context): JSONObject? = bookSelfJson(email, context)

    fun call(action: String, email: String, context: Context, extra: Map<String, String> = emptyMap()): JSONObject =
        publisherCall(email, sessionToken(context), action, extra, null, "") ?: JSONObject()
}

/** Joins the signed-in account as a rights-holder (owner) with its payout details and an optional photo. */
fun ownerJoinPost(context: Context, fields: Map<String, String>, photo: ByteArray?, photoName: String): JSONObject? {
    val email = ProfileManager(context).getProfile().first.orEmpty()
    return publisherCall(email, sessionToken(context), "ownerJoin", fields, photo, photoName, "owner_image")
}

/** Whether [mail] already is a rights-holder (owner). */
fun ownerCheckPost(mail: String, token: String): JSONObject? =
    publisherCall(mail, token, "ownerCheck", emptyMap(), null, "")

/**
 * The rights-holder join form: name, mobile and address, and a payout by mobile banking or by bank
 * (one of them complete), with an optional photo. A saved owner's id goes to [onDone]; a mobile
 * already joined shows a notice, from which [onSkipped] goes on without joining.
 */
@Composable
fun OwnerJoinForm(email: String, editing: Boolean, onDone: (Int) -> Unit, onSkipped: () -> Unit) {
    StopFormAutofill()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf("") }
    val mobile = remember { mutableStateOf("") }
    val address = remember { mutableStateOf("") }
    val payMethod = remember { mutableStateOf("") }
    val payName = remember { mutableStateOf("") }
    val payNo = remember { mutableStateOf("") }
    val payKind = remember { mutableStateOf("") }
    val bankName = remember { mutableStateOf("") }
    val bankNo = remember { mutableStateOf("") }
    val bank = remember { mutableStateOf("") }
    val branch = remember { mutableStateOf("") }
    val photo = remember { mutableStateOf<ByteArray?>(null) }
    val photoName = remember { mutableStateOf("") }
    val photoBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val photoBusy = remember { mutableStateOf(false) }
    val sizePopup = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val phase = remember { mutableStateOf("") }
    val popup = remember { mutableStateOf(false) }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        photoBusy.value = true
        scope.launch { OwnerPhotoPickHandler(context, uri, photoBusy, photo, photoName, photoBitmap, sizePopup).compute() }
    }
    val fields = listOf(
        "মালিকের নাম *" to name, "মোবাইল *" to mobile, "ঠিকানা *" to address,
        "মোবাইল ব্যাংকিং (বিকাশ/নগদ/রকেট)" to payMethod, "অ্যাকাউন্টের নাম" to payName, "অ্যাকাউন্ট নম্বর" to payNo, "ধরন (পার্সোনাল/এজেন্ট)" to payKind,
        "ব্যাংক অ্যাকাউন্টের নাম" to bankName, "ব্যাংক অ্যাকাউন্ট নম্বর" to bankNo, "ব্যাংকের নাম" to bank, "শাখা" to branch,
    )
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(if (editing) "মালিকের তথ্য" else "নতুন মালিক (স্বত্বাধিকারী) হিসেবে যুক্ত হোন")
        fields.forEach { (label, state) ->
            OutlinedTextField(state.value, { state.value = it }, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)
        }
        TextButton(onClick = { if (!photoBusy.value) picker.launch("image/*") }) {
            Text(if (photo.value == null) "ছবি দিন (ঐচ্ছিক)" else "ছবি: ${photoName.value}")
        }
        Button(onClick = {
            if (busy.value) return@Button
            val mobileReady = payMethod.value.isNotBlank() && payName.value.isNotBlank() && payNo.value.isNotBlank()
            val bankReady = bankName.value.isNotBlank() && bankNo.value.isNotBlank() && bank.value.isNotBlank()
            val err = when {
                !email.contains("@") -> "আগে লগইন করুন"
                name.value.isBlank() -> "মালিকের নাম দিন"
                mobile.value.isBlank() -> "মোবাইল নম্বর দিন"
                address.value.isBlank() -> "ঠিকানা দিন"
                !mobileReady && !bankReady -> "টাকা পাওয়ার একটি মাধ্যম পূরণ করুন"
                else -> ""
            }
            if (err.isNotEmpty()) {
                Toast.makeText(context, err, Toast.LENGTH_SHORT).show()
                return@Button
            }
            busy.value = true
            scope.launch {
                OwnerJoinSubmit(
                    context, onDone, mobileReady, bankReady, name, mobile, address, payMethod, payName, payNo, payKind,
                    bankName, bankNo, bank, branch, photo, photoName, busy, phase, popup,
                ).compute()
            }
        }, modifier = Modifier.fillMaxWidth(), enabled = !busy.value) { Text(if (busy.value) "পাঠানো হচ্ছে..." else "মালিক যুক্ত করুন") }
        TextButton(onClick = onSkipped) { Text("এখন না, পরের ধাপে যান") }
    }
    if (sizePopup.value) {
        AlertDialog(onDismissRequest = { sizePopup.value = false }, confirmButton = { TextButton({ sizePopup.value = false }) { Text("ঠিক আছে") } },
            text = { Text("ছবিটি অনেক বড়। ১ এমবির ছোট ছবি দিন।") })
    }
    if (popup.value && phase.value == "owner") {
        AlertDialog(onDismissRequest = { popup.value = false },
            confirmButton = { TextButton({ popup.value = false; onSkipped() }) { Text("পরের ধাপে যান") } },
            dismissButton = { TextButton({ popup.value = false }) { Text("বাতিল") } },
            text = { Text("এই অ্যাকাউন্ট বা মোবাইলে আগে থেকেই মালিক যুক্ত আছে।") })
    }
}

/** A royalty action of the signed-in owner (ownerRoyalty, ownerWithdraw) with [fields]; null when unreachable. */
fun royaltyPost(context: Context, action: String, vararg fields: Pair<String, String>): JSONObject? {
    val email = ProfileManager(context).getProfile().first.orEmpty()
    return publisherCall(email, sessionToken(context), action, fields.toMap(), null, "")
}

/** Reloads the owner's royalty figures into [pack]. */
fun ownerRoyaltyScreenReload(
    scope: kotlinx.coroutines.CoroutineScope,
    context: Context,
    pack: androidx.compose.runtime.MutableState<JSONObject?>,
    channel: androidx.compose.runtime.MutableState<String>,
) {
    scope.launch {
        pack.value = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { royaltyPost(context, "ownerRoyalty") }
    }
}
