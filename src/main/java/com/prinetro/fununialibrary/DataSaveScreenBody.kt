/*
 * Builds the data save and restore screen as a Compose body that keeps no state of its own: every
 * value it shows or changes sits in a MutableState holder passed in by the caller, so any write by
 * a button or a helper triggers recomposition. The user picks drive or phone as the target, a date
 * range, an account, a folder and the kinds to save. The save button runs onSaveClick, which
 * checks these inputs and then launches runSave in the given scope. The restore button runs
 * onRestoreClick, which resets the open* progress fields and launches runRestore. Progress from
 * runRestore goes through report, which throttles updates and posts paintOpen to the main thread.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import java.text.SimpleDateFormat
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every constructor value is a caller-owned holder or object, so two instances built from the same
 * holders would share and overwrite each other's state. The copy* holders are handed only to the
 * save path and the open* holders only to the restore path. saveHalt is not read here; it is
 * passed on to runSave unchanged.
 */
internal class DataSaveScreenBody(
    private val context: Context,
    private val scope: CoroutineScope,
    private val saveHalt: AtomicBoolean,
    private val onDrive: MutableState<Boolean>,
    private val showFromPicker: MutableState<Boolean>,
    private val dateLabel: SimpleDateFormat,
    private val fromMillis: MutableState<Long>,
    private val showToPicker: MutableState<Boolean>,
    private val toMillis: MutableState<Long>,
    private val accountPicker: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val driveMail: MutableState<String>,
    private val token: MutableState<String?>,
    private val driveSaves: MutableState<List<DriveRemoteFile>>,
    private val selected: MutableState<String?>,
    private val note: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val copying: MutableState<Boolean>,
    private val folderPicker: ManagedActivityResultLauncher<Uri?, Uri?>,
    private val folderLabel: MutableState<String?>,
    private val kinds: MutableState<List<SaveKindRow>>,
    private val pendingKinds: MutableState<Set<String>?>,
    private val saveNames: MutableState<Set<String>>,
    private val saveNameText: MutableState<String>,
    private val showSaveChoice: MutableState<Boolean>,
    private val copyDetails: MutableState<Boolean>,
    private val copyStarted: MutableState<Long>,
    private val copySeen: MutableState<Long>,
    private val copyPercent: MutableState<Int>,
    private val copyTitle: MutableState<String>,
    private val copySummary: MutableState<String>,
    private val copyName: MutableState<String>,
    private val copySpeed: MutableState<String>,
    private val copyTime: MutableState<String>,
    private val copyLeft: MutableState<String>,
    private val doneMessage: MutableState<String>,
    private val phoneSaves: MutableState<List<PhoneVaultFile>>,
    private val pendingDelete: MutableState<SaveFileRow?>,
    private val restoreWaiting: MutableState<Boolean>,
    private val openDetails: MutableState<Boolean>,
    private val openStage: MutableState<String>,
    private val openPercent: MutableState<Int>,
    private val openTitle: MutableState<String>,
    private val openSummary: MutableState<String>,
    private val openName: MutableState<String>,
    private val openSpeed: MutableState<String>,
    private val openTime: MutableState<String>,
    private val openLeft: MutableState<String>,
    private val openStarted: MutableState<Long>,
    private val openSeen: MutableState<Long>,
    private val restorePlain: MutableState<File?>,
    private val restoreTitle: MutableState<String>,
    private val restoreHint: MutableState<String>,
    private val restoreRows: MutableState<List<SaveKindRow>>,
    private val restoreOpen: MutableState<Boolean>,
) {
    // Calling the instance like a function with the scaffold padding renders the screen; because
    // all state lives in the holders, values survive as long as the caller keeps those holders.
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Padding is applied twice: first the scaffold insets, then, after verticalScroll, a 16 dp
        // inner margin. As a result the whole column scrolls inside the insets.
        Column(modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())
                .padding(16.dp)) {
            Text("ডাটা সংরক্ষণ ও রিস্টোর", color = Color(0xFF0E7A45), fontWeight = FontWeight.SemiBold)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Both radio buttons read and write the single onDrive flag. Flipping it also
                // changes the save button label and switches which list fileRows is built from.
                RadioButton(selected = onDrive.value, onClick = { onDrive.value = true })
                Text("ফাইল-ডাটা ড্রাইভে সংরক্ষণ ও ড্রাইভ থেকে রিস্টোর")
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                RadioButton(selected = !onDrive.value, onClick = { onDrive.value = false })
                Text("ফাইল-ডাটা ফোনে সংরক্ষণ ও ফোন থেকে রিস্টোর")
            }
            Text("শুরু ও শেষ তারিখ পিডিএফ, অডিও, ভিডিও, ইমেজ ও প\u09a1\u09bcার ইতিহাসে লাগে। বুক লিংক ও আঁকার আলাদা তারিখ নেই, তাই সেগুলো সব দেখা\u09af\u09bc।",
                    color = Color(0xFF5C6F64), fontSize = 14.sp)
            Spacer(modifier = Modifier.height(10.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // These buttons only raise the showFromPicker and showToPicker flags; nothing in
                // this file changes fromMillis or toMillis.
                OutlinedButton(onClick = { showFromPicker.value = true },
                        modifier = Modifier.weight(1.0f), shape = RoundedCornerShape(10.dp)) {
                    // DateFormat.format accepts a Number and treats it as epoch milliseconds, so
                    // the Long is formatted directly without building a Date.
                    Text("শুরুর: ${dateLabel.format(fromMillis.value)}")
                }
                OutlinedButton(onClick = { showToPicker.value = true },
                        modifier = Modifier.weight(1.0f), shape = RoundedCornerShape(10.dp)) {
                    Text("শেষ: ${dateLabel.format(toMillis.value)}")
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp),
                    color = Color.White, border = BorderStroke(1.dp, Color(0xFFE6E1D6))) {
                Column(modifier = Modifier.padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("ড্রাইভ রিস্টোর", fontWeight = FontWeight.SemiBold)
                    // shownMail produces the address shown here. The same function gates saving in
                    // onSaveClick and supplies the mail string to runRestore.
                    Text(shownMail(driveMail, context),
                            fontWeight = FontWeight.SemiBold, maxLines = 1,
                            overflow = TextOverflow.Ellipsis)
                    // Disabled while busy or copying is true, the same condition used by the save
                    // and restore buttons.
                    Button(enabled = !busy.value && !copying.value, onClick = {
                        accountPicker.launch(drivePickIntent())
                    }) {
                        // The label depends only on whether driveMail is empty, while the line
                        // below depends on token. A chosen mail with a null token therefore shows
                        // the change label together with the prompt to pick an email.
                        Text(if (driveMail.value.isEmpty()) "ইমেইল বাছুন" else "ইমেইল বদলান")
                    }
                    if (token.value != null) {
                        Text("ইমেইল ঠিকই আছে।")
                    } else {
                        Text("আগে ইমেইল বাছুন। অনুমতি চাইলে অবশ্যই Allow চাপ দিন।")
                    }
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp),
                    color = Color.White, border = BorderStroke(1.dp, Color(0xFFE6E1D6))) {
                Column(modifier = Modifier.padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("সেভ করার ফোল্ডার", fontWeight = FontWeight.SemiBold)
                    // A null folderLabel shows a placeholder. Long folder labels are cut to three
                    // lines.
                    Text(folderLabel.value ?: "ফোল্ডার বাছেননি",
                            fontWeight = FontWeight.SemiBold, maxLines = 3,
                            overflow = TextOverflow.Ellipsis)
                    // The picker is launched with a null input, and its result is delivered to the
                    // callback registered with the launcher. Unlike the other action buttons, this
                    // one has no enabled condition.
                    Button(onClick = { folderPicker.launch(null) }) {
                        Text("ফোল্ডার বাছুন")
                    }
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp),
                    color = Color.White, border = BorderStroke(1.dp, Color(0xFFE6E1D6))) {
                Column(modifier = Modifier.padding(14.dp)) {
                    Text("কী সেভ হবে")
                    // Each index gets one row. A checkbox change copies the list, replaces that
                    // index with a copied row and assigns the new list. Assigning a new list is
                    // what makes MutableState notify; changing a row inside the old list would not
                    // recompose. For example, unchecking index 1 of three rows produces a new
                    // three-row list where only index 1 differs.
                    kinds.value.forEachIndexed { index, row ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(checked = row.selected, onCheckedChange = { checked ->
                                val mutable = kinds.value.toMutableList()
                                mutable[index] = row.copy(selected = checked)
                                kinds.value = mutable
                            })
                            Text(row.label)
                        }
                    }
                }
            }
            Text(stringResource(R.string.data_save_hint), modifier = Modifier.padding(top = 10.dp),
                    color = Color(0xFF3D4F46), fontSize = 14.sp)
            Text("কম ডাটা আগের বেশি ডাটা মুছবে না।", modifier = Modifier.padding(top = 8.dp), color = Color(0xFF5E7268), fontSize = 13.sp)
            Spacer(modifier = Modifier.height(16.dp))
            // Recomputed on every recomposition, so the save button turns back on as soon as busy
            // and copying are both false.
            val enabled = !busy.value && !copying.value
            // The holders themselves are passed, not their values, so onSaveClick can read the
            // current inputs and write the note or progress back.
            Button(enabled = enabled, onClick = {
                onSaveClick(context, scope, fromMillis, toMillis, note, kinds, driveMail, onDrive, token,
                        pendingKinds, saveNames, saveNameText, showSaveChoice, saveHalt, copying, copyDetails,
                        copyStarted, copySeen, copyPercent, copyTitle, copySummary, copyName, copySpeed, copyTime,
                        copyLeft, doneMessage, driveSaves, selected, phoneSaves)
            }, modifier = Modifier.fillMaxWidth()) {
                Text(if (onDrive.value) "ড্রাইভে সেভ করুন" else "ফোনে সেভ করুন")
            }
            Spacer(modifier = Modifier.height(18.dp))
            Text("সেভ ফাইল", fontWeight = FontWeight.SemiBold, fontSize = 16.sp,
                    color = Color(0xFF0E7A45))
            Spacer(modifier = Modifier.height(8.dp))
            // Rebuilt on every recomposition from whichever list onDrive selects. Drive rows use
            // the file id as key and pass it again as the last argument, while phone rows use the
            // uri string as key and also pass the uri. Switching targets leaves selected.value
            // unchanged, so an old key matches no row in the new list.
            val fileRows = if (onDrive.value) {
                driveSaves.value.map { file ->
                    SaveFileRow(file.id, file.name, driveMillis(file.modifiedTime), file.size, file.id)
                }
            } else {
                phoneSaves.value.map { file ->
                    SaveFileRow(file.uri.toString(), file.name, file.modified, file.size, uri = file.uri)
                }
            }
            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp),
                    color = Color.White, border = BorderStroke(1.dp, Color(0xFFE6E1D6))) {
                // An empty list shows one message line, worded for the current target, instead of
                // rows.
                if (fileRows.isEmpty()) {
                    Text(if (onDrive.value) "ড্রাইভে এখনও কোন সেভ নেই।" else "ফোনে এখনও কোন ফাইল-ডাটা সেভ নেই।",
                            modifier = Modifier.fillMaxWidth().padding(18.dp))
                } else {
                    Column(modifier = Modifier.padding(vertical = 4.dp)) {
                        // Tapping anywhere on the row or on its radio button stores the same key.
                        // Only the row whose key equals selected.value shows as checked.
                        fileRows.forEach { row ->
                            Row(modifier = Modifier.fillMaxWidth().clickable {
                                        selected.value = row.key
                                    }.padding(horizontal = 14.dp, vertical = 10.dp),
                                    verticalAlignment = Alignment.CenterVertically) {
                                RadioButton(selected = selected.value == row.key, onClick = {
                                    selected.value = row.key
                                })
                                Text(row.name, maxLines = 1, overflow = TextOverflow.Ellipsis,
                                        modifier = Modifier.weight(1.0f))
                                // This only stores the row in pendingDelete; no file is removed
                                // here. The button is not disabled while busy or copying.
                                Button(onClick = { pendingDelete.value = row }, shape = RoundedCornerShape(10.dp)) {
                                    Text("মুছুন")
                                }
                            }
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            val enabled2 = !busy.value && !copying.value
            // fileRows is passed so that onRestoreClick can find the display name for the selected
            // key.
            Button(enabled = enabled2, onClick = {
                onRestoreClick(fileRows, scope, selected, note, driveMail, context, restoreWaiting, openDetails,
                        openStage, openPercent, openTitle, openSummary, openName, openSpeed, openTime, openLeft,
                        openStarted, openSeen, onDrive, token, restorePlain, restoreTitle, restoreHint, restoreRows,
                        restoreOpen)
            }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1B6B43))) {
                Text("রিস্টোর")
            }
            // note is the shared message line. Every early return in onSaveClick and
            // onRestoreClick writes to it, and a blank value hides it.
            if (note.value.isNotBlank()) {
                Text(note.value, modifier = Modifier.padding(top = 12.dp), color = Color(0xFF1B6B43))
            }
        }
    }

    // The helpers take every holder as a parameter because companion members cannot reach the
    // instance's constructor fields.
    companion object {
        /**
         * The checks run in this order: date range, kinds, mail, folder. The first one that fails
         * writes note and returns, and in that case nothing is launched.
         */
        private fun onSaveClick(context: Context, scope: CoroutineScope, fromMillis: MutableState<Long>,
                toMillis: MutableState<Long>, note: MutableState<String>, kinds: MutableState<List<SaveKindRow>>,
                driveMail: MutableState<String>, onDrive: MutableState<Boolean>, token: MutableState<String?>,
                pendingKinds: MutableState<Set<String>?>, saveNames: MutableState<Set<String>>,
                saveNameText: MutableState<String>, showSaveChoice: MutableState<Boolean>, saveHalt: AtomicBoolean,
                copying: MutableState<Boolean>, copyDetails: MutableState<Boolean>, copyStarted: MutableState<Long>,
                copySeen: MutableState<Long>, copyPercent: MutableState<Int>, copyTitle: MutableState<String>,
                copySummary: MutableState<String>, copyName: MutableState<String>, copySpeed: MutableState<String>,
                copyTime: MutableState<String>, copyLeft: MutableState<String>, doneMessage: MutableState<String>,
                driveSaves: MutableState<List<DriveRemoteFile>>, selected: MutableState<String?>,
                phoneSaves: MutableState<List<PhoneVaultFile>>) {
            // Equal dates pass; only a start later than the end is rejected. For example, from =
            // day 5 and to = day 4 is rejected, while both set to day 5 is allowed.
            if (fromMillis.value > toMillis.value) {
                note.value = "শুরু তারিখ শেষ তারিখের আগে দিন।"
                return
            }
            // Collects the ids of the checked rows into a set, so repeated ids count once. The
            // emptiness check that follows uses this set.
            val picked = kinds.value.filter { it.selected }.map { it.id }.toSet()
            if (picked.isEmpty()) {
                note.value = "কী সেভ হবে, অন্তত একটি ধরন বাছুন।"
                return
            }
            // The only test is whether the shown mail contains an at sign. Because it comes before
            // the onDrive check, phone saves need a mail too.
            if (!shownMail(driveMail, context).contains("@")) {
                note.value = context.getString(R.string.data_save_need_login)
                return
            }
            // Saving to the phone needs a chosen folder first
            if (!onDrive.value && PhoneDataFolder.uri(context) == null) {
                note.value = "আগে ফোনের ফোল্ডার বাছুন।"
                return
            }
            // runSave is called inside launch so it can suspend. The same scope is also passed to
            // it as an argument.
            scope.launch {
                runSave(picked, context, onDrive, token, pendingKinds, saveNames, saveNameText, showSaveChoice,
                        saveHalt, scope, copying, copyDetails, copyStarted, copySeen, copyPercent, copyTitle,
                        copySummary, copyName, copySpeed, copyTime, copyLeft, note, fromMillis, toMillis, driveMail,
                        doneMessage, driveSaves, selected, phoneSaves)
            }
        }

        /**
         * Returns early with a note only when nothing is selected. Otherwise it resets every open*
         * progress holder to its starting text and values before launching runRestore, so the
         * progress view starts fresh.
         */
        private fun onRestoreClick(fileRows: List<SaveFileRow>, scope: CoroutineScope, selected: MutableState<String?>,
                note: MutableState<String>, driveMail: MutableState<String>, context: Context,
                restoreWaiting: MutableState<Boolean>, openDetails: MutableState<Boolean>,
                openStage: MutableState<String>, openPercent: MutableState<Int>, openTitle: MutableState<String>,
                openSummary: MutableState<String>, openName: MutableState<String>, openSpeed: MutableState<String>,
                openTime: MutableState<String>, openLeft: MutableState<String>, openStarted: MutableState<Long>,
                openSeen: MutableState<Long>, onDrive: MutableState<Boolean>, token: MutableState<String?>,
                restorePlain: MutableState<File?>, restoreTitle: MutableState<String>,
                restoreHint: MutableState<String>, restoreRows: MutableState<List<SaveKindRow>>,
                restoreOpen: MutableState<Boolean>) {
            val selId = selected.value
            if (selId == null) {
                note.value = "কোন সেভ সিলেক্ট করুন।"
                return
            }
            // If the selected key belongs to the other target's list, no row matches and the
            // generic fallback label is used.
            val label = fileRows.firstOrNull { it.key == selId }?.name ?: "রিস্টোর"
            // Read once as a plain string at click time; runRestore also receives the driveMail
            // holder itself.
            val currentMail = shownMail(driveMail, context)
            // Set on the main thread before launch, so it is already true on the next
            // recomposition.
            restoreWaiting.value = true
            note.value = "ভল্ট খোলা হচ্ছে। অপেক্ষা করুন।"
            openDetails.value = true
            openStage.value = ""
            openPercent.value = 0
            openTitle.value = "০% সম্পন্ন"
            openSummary.value = "ভল্ট আনা হচ্ছে"
            openName.value = "নাম: ভল্ট আনা হচ্ছে"
            openSpeed.value = "গতি: —"
            openTime.value = "বাকি সম\u09af\u09bc: হিসাব হচ্ছে"
            openLeft.value = "বাকি: —"
            // openStarted uses wall-clock time and openSeen starts at zero; both are passed to
            // paintOpen through report. The throttle in report uses a separate uptime clock.
            openStarted.value = System.currentTimeMillis()
            openSeen.value = 0L
            // report posts every accepted update through this handler, so paintOpen runs on the
            // main thread whatever thread the progress callback is called from.
            val main = Handler(Looper.getMainLooper())
            // These boxes persist across all callbacks of one restore. lastAt starts at 0 and
            // lastStage at an empty string, so the first update passes the time test as soon as
            // uptime is at least 80 ms.
            val lastAt = Ref.LongRef()
            val lastStage = Ref.ObjectRef<String>()
            lastStage.element = ""
            scope.launch {
                // The trailing lambda is the progress callback. It forwards stage, what, done and
                // total to report together with the shared boxes and holders.
                runRestore(currentMail, label, selId, context, onDrive, token, restoreWaiting, note, driveMail,
                        restorePlain, restoreTitle, restoreHint, restoreRows, restoreOpen) { stage, what, done, total ->
                    report(lastStage, lastAt, main, openStage, openStarted, openSeen, openPercent, openTitle,
                            openSummary, openName, openLeft, openSpeed, openTime, stage, what, done, total)
                }
            }
        }

        // Progress updates are throttled to one per 80 ms per stage; the final one always goes through
        fun report(lastStage: Ref.ObjectRef<String>, lastAt: Ref.LongRef, main: Handler, openStage: MutableState<String>, openStarted: MutableState<Long>, openSeen: MutableState<Long>, openPercent: MutableState<Int>, openTitle: MutableState<String>, openSummary: MutableState<String>, openName: MutableState<String>, openLeft: MutableState<String>, openSpeed: MutableState<String>, openTime: MutableState<String>, stage: String, what: String, done: Long, total: Long) {
            // uptimeMillis never goes backwards and ignores wall-clock changes, which keeps the 80
            // ms gap reliable.
            val now = SystemClock.uptimeMillis()
            // A total of zero or less never counts as finished. Such updates pass only on a stage
            // change or after the time gap. With done = 500 and total = 500, the update is
            // finished.
            val finished = total > 0L && done >= total
            // In the same stage, calls at 0, 30 and 90 ms after the last accepted update are
            // handled like this: 30 is dropped because 30 < 80, and 90 passes. A different stage
            // name passes at once. Dropped updates are discarded, not queued.
            if (stage != lastStage.element || now - lastAt.element >= 80L || finished) {
                // Both boxes change only when an update is accepted, so the 80 ms window is
                // measured from the last posted update.
                lastStage.element = stage
                lastAt.element = now
                // Runs later on the main looper using the values captured in this call, not values
                // from later calls.
                main.post { paintOpen(openStage, openStarted, openSeen, openPercent, openTitle, openSummary, openName, openLeft, openSpeed, openTime, stage, what, done, total) }
            }
        }
    }
}
