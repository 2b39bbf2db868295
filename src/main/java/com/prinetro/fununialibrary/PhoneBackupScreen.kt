/*
 * Shows the phone-backup page: a checklist of the parts listed by PhoneBackup.partIds, an upload
 * button and a restore button. The ticked set lives in composable state and is written back
 * through PhoneBackup.rememberParts on every change, so the saved choice seeds the list the next
 * time the page opens. Both buttons set busy, which disables them and shows a spinner. Each runs
 * its PhoneBackup call on the IO dispatcher inside the screen's coroutine scope, then turns the
 * result into a Bengali note under the list.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Dark green shared by the top bar, the result note, the spinner and the upload button.
 */
private val BackupGreen = Color(0xFF2E7D32)

/** Bengali names of the parts a reader can pick for the phone backup ([PhoneBackup.partIds]). */
private val backupPartNames = mapOf(
    "hand" to "হাতের লেখা", "box" to "বক্স দাগ", "text" to "লেখা", "comment" to "মন্তব্য",
    "bookmark" to "বুকমার্ক", "audio_link" to "অডিও লিংক", "video_link" to "ভিডিও লিংক",
    "image_link" to "ছবির লিংক", "book_link" to "বইয়ের লিংক", "read_time" to "পড়ার সময়",
    "settings" to "সেটিংস", "routine" to "রুটিন", "history" to "পড়ার ইতিহাস", "downloads" to "ডাউনলোড",
    "documents" to "আমার ডকুমেন্ট", "page_visibility" to "পাতা দেখানো", "page_order" to "পাতার ক্রম",
    "folder_dir" to "মিডিয়া ফোল্ডার", "routine_slice" to "রুটিনের ভাগ", "students" to "ছাত্র",
    "mentors" to "উস্তাদ", "routine_alarm" to "রুটিন অ্যালার্ম", "wishlist" to "পছন্দের তালিকা",
    "best_period" to "সেরা পাঠকের সময়", "author_period" to "লেখকের সময়", "toolbar_place" to "টুলবারের জায়গা",
    "page_snap" to "পাতা স্ন্যাপ",
)

/** Phone backup page (route "phone_backup"): pick the parts, upload them to the server, or restore. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhoneBackupScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The ticked set starts from the parts saved earlier and is read once, on first composition;
    // remember keeps later edits across recompositions.
    var selected by remember { mutableStateOf(PhoneBackup.chosenParts(context)) }
    var busy by remember { mutableStateOf(false) }
    // Null hides the result note. Each button clears it before starting, so an old result is not
    // shown beside a new spinner.
    var note by remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { AppText("ফোন ব্যাকআপ", color = Color.White) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = null, tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = BackupGreen),
            )
        },
    ) { inner ->
        Column(
            Modifier.padding(inner).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            AppText("যে অংশগুলো সার্ভারে রাখবেন তা বেছে নিন। বাদ দেওয়া অংশের সার্ভারের কপি যেমন আছে থাকবে।", color = Color.Gray)
            Spacer(Modifier.height(8.dp))
            // One row per id in PhoneBackup.partIds, in that order; an id with no entry in
            // backupPartNames is shown as the raw id.
            PhoneBackup.partIds.forEach { part ->
                val on = part in selected
                Row(
                    Modifier.fillMaxWidth().clickable {
                        // The whole row toggles the part, and the new set is stored at once, so
                        // the choice persists even when no upload follows.
                        selected = if (on) selected - part else selected + part
                        PhoneBackup.rememberParts(context, selected)
                    },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // onCheckedChange is null, so taps are handled only by the row's clickable and
                    // the box is not a second toggle.
                    Checkbox(checked = on, onCheckedChange = null)
                    AppText(backupPartNames[part] ?: part)
                }
            }
            Spacer(Modifier.height(12.dp))
            note?.let { AppText(it, color = BackupGreen) }
            if (busy) CircularProgressIndicator(color = BackupGreen)
            Button(
                onClick = {
                    busy = true
                    note = null
                    scope.launch {
                        // Uploads the set as it is ticked at tap time. The when below covers each
                        // UploadResult case and turns Saved's byte count into a readable size
                        // through PhoneBackup.formatSize.
                        val result = withContext(Dispatchers.IO) { PhoneBackup.uploadSelected(context, selected) }
                        note = when (result) {
                            is PhoneBackup.UploadResult.Saved -> "ব্যাকআপ রাখা হয়েছে (${PhoneBackup.formatSize(result.bytes)})"
                            PhoneBackup.UploadResult.NeedLogin -> context.getString(R.string.profile_login_required)
                            PhoneBackup.UploadResult.NoneSelected -> "কোনো অংশ বাছাই করা হয়নি"
                            PhoneBackup.UploadResult.Moved -> "এই অ্যাকাউন্ট অন্য ফোনে চালু হয়েছে"
                            PhoneBackup.UploadResult.Failed -> "ব্যাকআপ রাখা যায়নি"
                        }
                        // busy is cleared only after the note is set, so both buttons stay
                        // disabled for the whole call.
                        busy = false
                    }
                },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = BackupGreen),
            ) { Text("ব্যাকআপ রাখুন") }
            // Restore shares busy and note with the upload button, so only one of the two calls
            // runs at a time from this page.
            OutlinedButton(
                onClick = {
                    busy = true
                    note = null
                    scope.launch {
                        // The restore is called with force = true; its Boolean result chooses
                        // between the restored note and the nothing-to-restore note.
                        val restored = withContext(Dispatchers.IO) { PhoneBackup.restoreIfNeeded(context, force = true) }
                        note = if (restored) "ব্যাকআপ ফিরিয়ে আনা হয়েছে" else "ফিরিয়ে আনার মতো ব্যাকআপ পাওয়া যায়নি"
                        busy = false
                    }
                },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("ব্যাকআপ ফিরিয়ে আনুন") }
        }
    }
}
