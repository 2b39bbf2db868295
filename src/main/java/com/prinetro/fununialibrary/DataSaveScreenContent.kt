/*
 * Renders the body of a restore dialog: a title, a table of save kinds that the user can tick or
 * untick, an optional red hint, and cancel and run buttons. The class owns no state of its own;
 * every value it reads or writes lives in a MutableState, AtomicBoolean or scope handed in by the
 * caller. Ticking a row swaps the whole row list for an edited copy. Running the restore first
 * checks the selection, then resets each progress field to its starting text, and finally launches
 * restoreAndReport on the shared scope with most of the same holders, so progress can keep
 * updating after this dialog closes.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DataSaveScreenContent(
    private val restoreTitle: MutableState<String>,
    private val restoreRows: MutableState<List<SaveKindRow>>,
    private val restoreHint: MutableState<String>,
    private val saveHalt: AtomicBoolean,
    private val scope: CoroutineScope,
    private val context: Context,
    private val restorePlain: MutableState<File?>,
    private val restoreOpen: MutableState<Boolean>,
    private val copying: MutableState<Boolean>,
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
    private val note: MutableState<String>,
    private val copyStage: MutableState<String>,
    private val driveMail: MutableState<String>,
    private val onDrive: MutableState<Boolean>,
    private val doneMessage: MutableState<String>
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // Vertical scrolling keeps the hint and the buttons reachable when the row list is taller
        // than the dialog.
        Column(
            modifier = Modifier
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = restoreTitle.value,
                color = Color(0xFF163228),
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = "সব সিলেক্ট আছে। যা ফেরত চান না তার টিক তুলুন।",
                modifier = Modifier.padding(top = 8.dp, bottom = 10.dp),
                color = Color(0xFF5C6F64),
                fontSize = 13.sp
            )
            // The header and the rows sit inside one horizontally scrolling column, so they scroll
            // sideways together and their columns stay lined up.
            Column(
                modifier = Modifier.horizontalScroll(rememberScrollState())
            ) {
                SaveKindHeader()
                HorizontalDivider(color = Color(0xFFE6E1D6))
                // The displayed number is the row's position plus one, for example 1, 2, 3. It is
                // not the row's id.
                restoreRows.value.forEachIndexed { i, row ->
                    SaveKindLine(
                        number = i + 1,
                        row = row,
                        onChange = { v ->
                            restoreRows.value = restoreRows.value.map {
                                // Every row whose id matches gets the new selected value. If two
                                // rows shared an id, one click would flip both.
                                if (it.id == row.id) it.copy(selected = v) else it
                            }
                        }
                    )
                }
            }
            // The hint stays hidden until the run button sets it after a failed selection check.
            if (restoreHint.value.isNotBlank()) {
                Text(
                    text = restoreHint.value,
                    modifier = Modifier.padding(top = 8.dp),
                    color = Color(0xFFC62828),
                    fontSize = 13.sp
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 14.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Cancel deletes the plain file before clearing its reference. After this, a run
                // cannot start, because plain would be null. The Boolean result of delete is
                // ignored.
                TextButton(
                    onClick = {
                        restorePlain.value?.delete()
                        restorePlain.value = null
                        restoreOpen.value = false
                    }
                ) {
                    Text(text = "বাতিল")
                }
                Spacer(modifier = Modifier.width(8.dp))
                Button(
                    onClick = {
                        val ids = restoreRows.value
                            .filter { it.selected }
                            .map { it.id }
                            .toSet()
                        val plain = restorePlain.value
                        if (ids.isEmpty() || plain == null) {
                            restoreHint.value = "অন্তত একটি ধরন বাছুন।"
                        } else {
                            // The dialog closes before the progress fields are reset, so from here
                            // on the progress UI is the visible state.
                            restoreOpen.value = false
                            // Clears the halt flag, so that a stop requested during an earlier run
                            // cannot end this one at once.
                            saveHalt.set(false)
                            copying.value = true
                            copyDetails.value = true
                            // Stamps the start time and zeroes the seen counter, giving
                            // restoreAndReport a fresh baseline for this run.
                            copyStarted.value = System.currentTimeMillis()
                            copySeen.value = 0L
                            copyPercent.value = 0
                            copyTitle.value = "\u09e6% সম্পন্ন"
                            copySummary.value = "ভল্টের ফাইল প\u09a1\u09bcা হচ্ছে"
                            copyName.value = "নাম: ভল্টের ফাইল প\u09a1\u09bcা হচ্ছে"
                            copySpeed.value = "গতি: —"
                            copyTime.value = "বাকি সম\u09af\u09bc: হিসাব হচ্ছে"
                            // Nothing has been read yet, so the whole length of the plain file is
                            // shown as remaining. A 5,000,000-byte file appears as
                            // banglaSize(5000000).
                            copyLeft.value = "বাকি: ${banglaSize(plain.length())}"
                            note.value = "রিস্টোর হচ্ছে..."
                            // The click handler returns at once. All further progress updates
                            // happen inside the launched coroutine on the caller's scope.
                            scope.launch {
                                // The restorePlain holder is passed along with plain, which lets
                                // the restore step see or change the file reference that cancel
                                // would otherwise clear.
                                restoreAndReport(
                                    context = context,
                                    plain = plain,
                                    picked = ids,
                                    scope = scope,
                                    copyStage = copyStage,
                                    copyStarted = copyStarted,
                                    copySeen = copySeen,
                                    copyTitle = copyTitle,
                                    copyPercent = copyPercent,
                                    copyName = copyName,
                                    copySummary = copySummary,
                                    copyLeft = copyLeft,
                                    copySpeed = copySpeed,
                                    copyTime = copyTime,
                                    saveHalt = saveHalt,
                                    driveMail = driveMail,
                                    copying = copying,
                                    restorePlain = restorePlain,
                                    onDrive = onDrive,
                                    note = note,
                                    doneMessage = doneMessage
                                )
                            }
                        }
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF1B6B43)
                    )
                ) {
                    Text(text = "রিস্টোর চালাও")
                }
            }
        }
    }
}
